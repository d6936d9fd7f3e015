/*
 * ImageView that defers ImageUtil.displayImage for mUrl until it has been measured, is attached to
 * a window and has been marked as needing a load. onMeasure, onAttachedToWindow and a posted
 * runnable from setNeedToLoad each try the load, and it runs at most once per mark. Detaching
 * marks the view again, so the image reloads when the view is reattached. Corner radius and the
 * full-size flag are stored for callers to read.
 */
package zalviren.com.seekfish.witget.photoPick;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import zalviren.com.seekfish.util.ImageUtil;

/**
 * 在測量完成並附加到窗口後才加載圖片的ImageView
 */
public class RecyclingImageView extends ImageView {
    public static final int CORNER_FULL_CIRCLE = 360;
    public static final int CORNER_MINI_ROUND = 10;

    private boolean mIsMeasured;
    private boolean mIsAttached;
    /**
     * Set by setNeedToLoad and by detaching; cleared once a load has run.
     */
    private boolean mNeedToLoad;
    private String  mUrl;

    private int     mRadius                 = 0;
    private boolean mShouldLoadFullSizeImage = false;

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mIsMeasured = true;
        loadIfNeeded();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttached = true;
        loadIfNeeded();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAttached = false;
        // The view is marked, not loaded, here; the load happens in onAttachedToWindow after
        // reattachment, since the view is already measured.
        mNeedToLoad = true;
    }

    public boolean isReadyToLoad() {
        return mIsMeasured && mIsAttached;
    }

    public void setNeedToLoad() {
        mNeedToLoad = true;
        // A view already measured and attached gets no further pass to load from.
        postLoad();
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getUrl() {
        return this.mUrl;
    }

    public void setFullCircle() {
        mRadius = CORNER_FULL_CIRCLE;
    }

    public void setRoundCorner() {
        mRadius = CORNER_MINI_ROUND;
    }

    /**
     * 設置圓角值
     * @param radius
     *            圓角值
     */
    public void setRadius(int radius) {
        mRadius = radius;
    }

    public int getRadius() {
        return mRadius;
    }

    /**
     * 是否加載全尺寸圖片
     */
    public void setShouldLoadFullSizeImage(boolean flag) {
        mShouldLoadFullSizeImage = flag;
    }

    public boolean isShouldLoadFullSizeImage() {
        return mShouldLoadFullSizeImage;
    }

    /**
     * 根據全尺寸標志，獲取實際的顯示寬度
     */
    public int getImageLoadingWidth() {
        // Returns 0 when full size is requested, otherwise the measured width, which is 0 before
        // the first measure.
        if (mShouldLoadFullSizeImage) {
            return 0;
        }
        return getMeasuredWidth();
    }

    private void postLoad() {
        post(new Runnable() {
            @Override
            public void run() {
                loadIfNeeded();
            }
        });
    }

    private void loadIfNeeded() {
        // Clearing the flag after a load keeps later measure passes from loading the same URL
        // again until the view is marked anew.
        if (mNeedToLoad  && isReadyToLoad()) {
            ImageUtil.displayImage(mUrl,this);
            mNeedToLoad = false;
        }
    }

}
