/*
 * Keeps one row's menu buttons in the order they were added; SwipeMenuListView lays them out left
 * to right in that order.
 */
package zalviren.com.seekfish.thirdparty.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单：按顺序排列的按钮
 */
public class SwipeMenu {

    private List<SwipeMenuItem> mItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
