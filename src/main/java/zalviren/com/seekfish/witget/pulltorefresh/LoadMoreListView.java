/*
 * mIsLoadingMore and the footer row go on and off together. onScrollStateChanged sets the flag and
 * adds the footer before calling the listener, and onLoadMoreComplete clears both, so only one
 * load runs at a time.
 */
package zalviren.com.seekfish.witget.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 滑到最后一行停下时调用 onLoadMore，加载中在底部显示"正在加载..."，
 * 加载结束由使用方调用 onLoadMoreComplete。
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mIsLoadingMore;
    private TextView mFooterView;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mFooterView = new TextView(context);
        mFooterView.setText("正在加载...");
        mFooterView.setTextColor(Color.WHITE);
        mFooterView.setGravity(Gravity.CENTER);
        // 12 dp in pixels, truncated; for example, 36 px at a density of 3.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mFooterView.setPadding(padding, padding, padding, padding);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /**
     * Must be called after every load, including one that fails or brings nothing, or no later
     * load will start.
     */
    public void onLoadMoreComplete() {
        mIsLoadingMore = false;
        removeFooterView(mFooterView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the change to idle is checked, so a fling that ends at the bottom triggers one
        // load, and an empty list never triggers one.
        if (scrollState == SCROLL_STATE_IDLE && mOnLoadMoreListener != null && !mIsLoadingMore
                && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            mIsLoadingMore = true;
            // 不可点的底部行，点它不会触发 onItemClick
            addFooterView(mFooterView, null, false);
            // Scrolls to the new last row, which is the footer, so the loading text comes into
            // view.
            setSelection(getCount() - 1);
            mOnLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
