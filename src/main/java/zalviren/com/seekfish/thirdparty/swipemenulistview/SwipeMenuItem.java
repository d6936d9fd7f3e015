/*
 * Holds how one menu button looks: its title, background, text size, text color and width.
 * SwipeMenuListView reads these when it builds a row, turns each item into a button and adds the
 * widths up to get the menu's width.
 */
package zalviren.com.seekfish.thirdparty.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单里的一个按钮
 */
public class SwipeMenuItem {

    private String title;
    private Drawable background;
    private int titleSize;
    private int titleColor;
    /**
     * A width of 0 adds nothing to the menu width, and a row whose items add up to 0 never starts
     * a swipe.
     */
    private int width;

    public SwipeMenuItem(Context context) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * 字号，单位 sp
     */
    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * 宽度，单位 px
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
