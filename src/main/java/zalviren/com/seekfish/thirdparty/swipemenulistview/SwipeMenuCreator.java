/*
 * Called each time a row layout is built, to fill that row's new, empty SwipeMenu.
 */
package zalviren.com.seekfish.thirdparty.swipemenulistview;

/**
 * 给每一行建菜单
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
