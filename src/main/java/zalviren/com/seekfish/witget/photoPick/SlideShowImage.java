/*
 * Draws its image through one matrix built from two parts. mBaseMatrix fits and centres the
 * drawable in the view, and mSuppMatrix holds the user's pinch, double-tap and drag changes on
 * top. Every change goes through applyMatrix, which clamps the result to the view's edges and
 * refreshes the two side flags. onTouchEvent feeds every event to both detectors, so a drag moves
 * the image only once the scale is above 1.01.
 */
package zalviren.com.seekfish.witget.photoPick;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 大图浏览的一页：双指缩放、双击放大/还原、放大后拖动。
 * 没有放大时 pagerCanScroll() 为 true，ViewPager 可以翻页；放大后图片拖到左边界 onLeftSide、
 * 右边界 onRightSide 为 true，GalleryViewPager 据此决定是否翻页。
 */
public class SlideShowImage extends RecyclingImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * 图片已拖到左边界（手指向右滑可以交给 ViewPager）
     */
    public boolean onLeftSide = true;
    /**
     * 图片已拖到右边界（手指向左滑可以交给 ViewPager）
     */
    public boolean onRightSide = true;

    /**
     * 居中适配屏幕的矩阵
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * 用户的缩放和拖动
     */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Rebuilt from the other two matrices in each applyMatrix call, so this matrix object is
     * reused rather than created per touch event.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public SlideShowImage(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // 缩放限制在 1 到 MAX_SCALE 之间
                if (scale * factor < 1f) {
                    // For example, at scale 1.5 a pinch factor of 0.5 would give 0.75, so the
                    // factor becomes 1/1.5 and the scale lands exactly on 1; at scale 3 a factor
                    // of 2 likewise becomes 4/3, stopping at 4.
                    factor = 1f / scale;
                } else if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                }
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!pagerCanScroll()) {
                    // Scroll distances are the previous position minus the current one, so they
                    // are negated to move the image with the finger.
                    mSuppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When unzoomed, a double tap zooms 2x around the tap point; when zoomed, it drops
                // all user changes at once.
                if (pagerCanScroll()) {
                    mSuppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                    applyMatrix();
                } else {
                    resetScale();
                }
                return true;
            }
        });
    }

    /**
     * 没有放大时 ViewPager 可以翻页
     */
    public boolean pagerCanScroll() {
        // A scale up to 1.01 still counts as unzoomed, so a value a little above 1 after pinching
        // back to the minimum still lets the pager turn.
        return getScale() <= 1.01f;
    }

    /**
     * 还原为未缩放
     */
    public void resetScale() {
        mSuppMatrix.reset();
        applyMatrix();
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // Only mSuppMatrix is read, so 1 means the fitted size whatever the drawable's pixel size.
        // X stands for both axes because every scale here is applied equally to X and Y.
        return mValues[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable or a new view size makes the old fit stale, so the base matrix is rebuilt
        // and any zoom is dropped.
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    /**
     * 图片居中、按比例放进控件
     */
    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        // Before layout the size is 0; onSizeChanged calls this again once the size is known.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        // CENTER scales by the smaller of the two ratios. For example, a 2000x1000 image in a
        // 1000x1600 view is scaled by 0.5 to 1000x500 and placed 550 px from the top.
        mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        mSuppMatrix.reset();
        applyMatrix();
    }

    /**
     * 限制拖动范围（图片比控件小的方向居中），更新边界标记，显示
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            mDrawMatrix.set(mBaseMatrix);
            // postConcat applies the user's changes after the fit, so pinch focus points and drag
            // distances act in view pixels.
            mDrawMatrix.postConcat(mSuppMatrix);
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mDrawMatrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            int width = getWidth();
            int height = getHeight();
            // A side no larger than the view is centred; a larger side is pushed back so no gap
            // shows at either edge. For example, with a width of 1000 and an image spanning
            // 100..2100, dx is -100, which puts the left edge at 0.
            if (rect.width() <= width) {
                dx = (width - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < width) {
                dx = width - rect.right;
            }
            if (rect.height() <= height) {
                dy = (height - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < height) {
                dy = height - rect.bottom;
            }
            // The correction also goes into mSuppMatrix, so the next gesture starts from the
            // clamped position.
            mSuppMatrix.postTranslate(dx, dy);
            mDrawMatrix.postTranslate(dx, dy);
            // One pixel of slack keeps the flags true when an edge sits a fraction off the border.
            // An image narrower than the view is centred, so both flags are true.
            onLeftSide = rect.left + dx >= -1;
            onRightSide = rect.right + dx <= width + 1;
            setImageMatrix(mDrawMatrix);
        }
    }
}
