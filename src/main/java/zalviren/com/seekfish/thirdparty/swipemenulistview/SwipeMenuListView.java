/*
 * Lets each list row slide left to show its menu buttons. MenuAdapter wraps every row the caller's
 * adapter builds in a SwipeMenuLayout, which puts the buttons to the right of the content and
 * shifts both left by an offset. A gesture starts in onInterceptTouchEvent, where onDown records
 * the start point and the row under it. startSwipe then classifies the drag; once it is
 * horizontal, onTouchEvent turns the finger's travel into an offset and snaps the row open or shut
 * on release. mTouchView, mStartOffset and mDirection belong to the current gesture, while
 * mOpenView carries over between gestures so that the next down elsewhere can close it.
 */
package zalviren.com.seekfish.thirdparty.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * 可侧滑的 ListView：一行向左滑露出这一行的菜单按钮（由 SwipeMenuCreator 建），
 * 点按钮回调 OnMenuItemClickListener(行号, 菜单, 按钮序号)，然后菜单收起。
 * 滑过菜单宽度一半松手就停在打开，否则收起；按到别的行时打开的行收起。
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    /**
     * The platform's distance in pixels a finger must move before it counts as a drag; both
     * constructors read it.
     */
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * 这次触摸的方向：0 还没定，1 横向侧滑，2 其它（列表自己处理）
     */
    private int mDirection;
    /**
     * The touched row's offset at the down, so a drag on an already open row continues from the
     * menu width instead of jumping back to 0.
     */
    private int mStartOffset;
    /**
     * The row under the finger at the last down; null when the down hit no SwipeMenuLayout.
     */
    private SwipeMenuLayout mTouchView;
    /**
     * The row left open by the last release; the next down on another row closes it, and so does a
     * tap on one of its buttons.
     */
    private SwipeMenuLayout mOpenView;

    public SwipeMenuListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every row the list asks for now goes through MenuAdapter.getView, which wraps it.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The list sees each down here before any child does, so the start point and row are
        // recorded even when a child such as a button takes the touch.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDirection == 0 && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // When no child took the down, later moves come straight here without the
                // intercept check, so the direction must be decided here too.
                if (mDirection == 0) {
                    startSwipe(ev);
                }
                if (mDirection == 1) {
                    // Dragging left makes mDownX - x positive. For example, a closed row moved 80
                    // px left gets setOffset(80), while moving right of the down point gives a
                    // negative value that setOffset clamps to 0.
                    mTouchView.setOffset(mStartOffset + (int) (mDownX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDirection == 1) {
                    mDirection = 0;
                    // With a 200 px menu, a release at offset 101 opens fully to 200, while 100
                    // closes, because the test is strictly greater than 200 / 2.
                    if (mTouchView.getOffset() > mTouchView.getMenuWidth() / 2) {
                        mTouchView.setOffset(mTouchView.getMenuWidth());
                        mOpenView = mTouchView;
                    } else {
                        mTouchView.setOffset(0);
                    }
                    // Consuming the up keeps ListView from treating the end of a swipe as an item
                    // click.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDirection = 0;
        // pointToPosition gives an adapter position, or -1 off the rows. Subtracting the first
        // visible position turns it into a child index, and getChildAt gives null for an index out
        // of range.
        int position = pointToPosition((int) mDownX, (int) mDownY);
        View view = getChildAt(position - getFirstVisiblePosition());
        mTouchView = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
        // A down anywhere but the open row closes that row at once, whether or not the gesture
        // becomes a swipe. A down on the open row keeps it open, so it can be dragged shut or its
        // button tapped.
        if (mOpenView != null && mOpenView != mTouchView) {
            mOpenView.setOffset(0);
            mOpenView = null;
        }
        mStartOffset = mTouchView != null ? mTouchView.getOffset() : 0;
    }

    /**
     * 定方向；横向超过 touchSlop 且这一行有菜单时开始侧滑，返回 true
     */
    private boolean startSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // A swipe needs dx past the slop and larger than dy. With a slop of 8, dx 20 and dy 5
        // start a swipe, while dx 20 and dy 25 give direction 2. While both distances stay within
        // the slop, the direction stays 0 and the next move checks again.
        if (dx > mTouchSlop && dx > dy && mTouchView != null && mTouchView.getMenuWidth() > 0) {
            mDirection = 1;
            // 列表取消这次按下，不会再当成点击
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        } else if (dx > mTouchSlop || dy > mTouchSlop) {
            mDirection = 2;
        }
        return false;
    }

    /**
     * 外层 ViewPager 问能否横向滑动：按住的行还能打开（向左滑）或收起（向右滑）时回答能，
     * ViewPager 就不翻页。
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (mTouchView != null && mTouchView.getMenuWidth() > 0) {
            // For a closed row (offset 0) with a 150 px menu, direction 1 answers true and -1
            // answers false. Rows without a menu fall back to the list's own answer.
            return direction > 0 ? mTouchView.getOffset() < mTouchView.getMenuWidth() : mTouchView.getOffset() > 0;
        }
        return super.canScrollHorizontally(direction);
    }

    private void onMenuItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
        if (mOnMenuItemClickListener != null) {
            // getPosition is the position last set in getView, so it names the row the layout
            // shows now, even after recycling.
            mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), menu, index);
        }
        // The row closes after the listener returns; mOpenView is cleared only when it is this
        // row.
        layout.setOffset(0);
        if (mOpenView == layout) {
            mOpenView = null;
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * 把使用方的每一行包进 SwipeMenuLayout，其余都交给使用方的 adapter
     */
    private class MenuAdapter extends BaseAdapter {

        private ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is always a view this adapter returned, so the cast holds; null means
            // there is nothing to recycle.
            SwipeMenuLayout layout = (SwipeMenuLayout) convertView;
            // The caller's adapter is offered the old content view to reuse. If it returns a
            // different view, a new layout is built, because a SwipeMenuLayout keeps the same
            // content view for its whole life.
            View content = mAdapter.getView(position, layout == null ? null : layout.getContentView(), parent);
            if (layout == null || content != layout.getContentView()) {
                // Only a newly built layout asks the creator for a menu; a recycled layout keeps
                // the menu it was built with.
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(getContext(), content, menu);
            }
            // The position is set on every bind, so button clicks report the row the layout shows
            // now rather than the one it was built for.
            layout.setPosition(position);
            // 数据变了或行被复用时菜单收起
            layout.setOffset(0);
            return layout;
        }

        @Override
        public int getItemViewType(int position) {
            // View types pass through, so ListView hands back a layout only for a row of the same
            // type, whose content the caller can reuse.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the caller's adapter, so its notifyDataSetChanged refreshes
            // this list.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }

    /**
     * 一行：使用方的行占满宽度，菜单按钮排在它右边，offset 是两者一起左移的距离
     */
    private class SwipeMenuLayout extends FrameLayout {

        private View mContentView;
        private LinearLayout mMenuView;
        /**
         * The sum of the item widths, fixed when the layout is built; mOffset never goes above it.
         */
        private int mMenuWidth;
        /**
         * How far content and menu are moved left: 0 when closed, mMenuWidth when fully open.
         */
        private int mOffset;
        private int mPosition;

        SwipeMenuLayout(Context context, View contentView, final SwipeMenu menu) {
            super(context);
            mContentView = contentView;
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextSize(item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                button.setBackground(item.getBackground());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(SwipeMenuLayout.this, menu, index);
                    }
                });
                // Each button gets its item's width and the row's full height.
                mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                mMenuWidth += item.getWidth();
            }
            // The content's width is forced to match the row; only the height from its own layout
            // params is kept.
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    params != null ? params.height : LayoutParams.WRAP_CONTENT));
            addView(mMenuView);
        }

        View getContentView() {
            return mContentView;
        }

        int getMenuWidth() {
            return mMenuWidth;
        }

        int getOffset() {
            return mOffset;
        }

        int getPosition() {
            return mPosition;
        }

        void setPosition(int position) {
            mPosition = position;
        }

        /**
         * 左移 offset（0 到菜单宽度之间）
         */
        void setOffset(int offset) {
            // With a 200 px menu, 250 becomes 200 and -30 becomes 0.
            offset = Math.max(0, Math.min(offset, mMenuWidth));
            // Shifting the children by the change moves them without a new layout pass; for
            // example, going from 0 to 60 gives a delta of -60, moving both 60 px left. onLayout
            // also places them by mOffset, so a later layout keeps the same position.
            int delta = mOffset - offset;
            mOffset = offset;
            mContentView.offsetLeftAndRight(delta);
            mMenuView.offsetLeftAndRight(delta);
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The content is measured with the row's own specs, then the menu is forced to exactly
            // its summed width and the content's height, so the buttons fill the row's height.
            measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
            int height = mContentView.getMeasuredHeight();
            mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = getMeasuredWidth();
            int height = mContentView.getMeasuredHeight();
            // With width 1080, a 200 px menu and offset 200, the content spans -200 to 880 and the
            // menu spans 880 to 1080.
            mContentView.layout(-mOffset, 0, mContentView.getMeasuredWidth() - mOffset, height);
            mMenuView.layout(width - mOffset, 0, width - mOffset + mMenuWidth, height);
        }
    }
}
