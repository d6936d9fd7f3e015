package zalviren.com.seekfish.witget.photoPick;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {


    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    // Based on the motion below, determine when
    // the parent should stop intercepting motion events

    // last contains the last place the user tapped the screen
    PointF last;

    /**
     * Returns null for DOWN and for any action other than MOVE or UP. For MOVE and UP it returns
     * {dx, dy} of the first pointer from the last DOWN. For example, down at (100,50) and move to
     * (60,55) gives {-40, 5}.
     */
    private float[] handleMotionEvent(MotionEvent ev) {
        // Masking with 0xff drops the pointer index bits and keeps only the action code.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                last = new PointF(ev.getX(0), ev.getY(0));
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // calculate the new position (x, y)
                PointF current = new PointF(ev.getX(0), ev.getY(0));

                // calculate the difference
                float[] diff = new float[]{
                        current.x - last.x,
                        current.y - last.y
                };
                return diff;
        }
        return null;
    }

    /**
     * Read without a null check in onTouchEvent, so it must be set before touches arrive.
     * ImagePagerAdapter.setPrimaryItem keeps it on the visible page.
     */
    public SlideShowImage mCurrentView;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The logic here is fairly simple. If we're all the way to the right of the picture
        // allow things to keep going to the left
        // all the way to the left? keep going to the right
        // otherwise, I don't want you to fire!
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            // UP always reaches the pager so it can end a drag and settle on a page, even when the
            // checks below return false. The result here is discarded.
            super.onTouchEvent(ev);
        }

        boolean result = false;
        float[] diff = handleMotionEvent(ev);
          /*
         * 当图片存在缩放时，滑动时不会拦截事件给父控件，让父控件切换不了，所以需要判断图片是否处于边界，再决定是否拦截事件
         * （手势监听给mImageView，但是viewpager能切换了也存在图片拉动到边界时，停顿一次的问题）
         * ——pagerCanScroll()：viewpager不存在缩放时，是可以切换图片的
         */
        if (mCurrentView.pagerCanScroll()){
            result = super.onTouchEvent(ev);
        } else {
            // While zoomed, the pager only gets the gesture when the image sits at the edge the
            // finger pulls away from. At the right side that means moving left (dx < 0). At the
            // left side it means moving right (dx > 0).
            if(diff != null && mCurrentView.onRightSide && diff[0] < 0.0){
                result = super.onTouchEvent(ev); // super击穿事件捕捉，确保不管是否切换图片事件都会被捕捉
            } else if(diff != null && mCurrentView.onLeftSide && diff[0] > 0.0){
                result = super.onTouchEvent(ev); // super击穿事件捕捉，确保不管是否切换图片事件都会被捕捉
            } else if(diff == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
                result = super.onTouchEvent(ev);
            }
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /*
            The logic here is fairly simple. If we're all the way to the right of the picture
            allow things to keep going to the left
            all the way to the left? keep going to the right
            otherwise, I don't want you to fire!
         */
        try {
            // Same edge rules as onTouchEvent. Any exception, such as mCurrentView still being
            // null, ends in not intercepting.
            if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                super.onInterceptTouchEvent(ev);
            }

            boolean result = false;
            float[] diff = handleMotionEvent(ev);
                /*
                 * 当图片存在缩放时，滑动时不会拦截事件给父控件，让父控件切换不了，所以需要判断图片是否处于边界，再决定是否拦截事件
                 * （手势监听给mImageView，但是viewpager能切换了也存在图片拉动到边界时，停顿一次的问题）
                 * ——pagerCanScroll()：viewpager不存在缩放时，是可以切换图片的
                 */
            if (mCurrentView.pagerCanScroll()){
                result = super.onInterceptTouchEvent(ev);
            } else {
                if(diff != null && mCurrentView.onRightSide && diff[0] < 0.0){
                    result = super.onInterceptTouchEvent(ev); // super击穿事件捕捉，确保不管是否切换图片事件都会被捕捉
                } else if(diff != null && mCurrentView.onLeftSide && diff[0] > 0.0){
                    result = super.onInterceptTouchEvent(ev); // super击穿事件捕捉，确保不管是否切换图片事件都会被捕捉
                } else if(diff == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
                    result = super.onInterceptTouchEvent(ev);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
