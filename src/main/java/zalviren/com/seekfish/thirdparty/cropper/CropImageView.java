/*
 * Draws a crop frame over its bitmap and cuts that frame out on request. getCropRect is the only
 * source of the frame, in bitmap pixels; onDraw maps it through the image matrix to shade the area
 * outside it and to draw the thirds and the border, and getCroppedImage cuts the same rectangle
 * from the bitmap, so the frame shown and the image returned match. The setters only store a value
 * and redraw.
 */
package zalviren.com.seekfish.thirdparty.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 裁剪图片：图片居中显示，中间画出裁剪框（固定比例时是居中的最大 X:Y 框，不固定时是整张图），
 * getCroppedImage 返回框内的图。
 */
public class CropImageView extends ImageView {

    /**
     * Only setImageBitmap updates this field, so an image set any other way leaves the frame and
     * the crop based on the older bitmap, or on none.
     */
    private Bitmap mBitmap;
    private boolean mFixAspectRatio = true;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    /**
     * 0 不画参考线，其它值画三等分线
     */
    private int mGuidelines;

    private final Paint mBorderPaint = new Paint();
    private final Paint mShadePaint = new Paint();
    private final Paint mGuidelinePaint = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(3);
        mShadePaint.setColor(Color.parseColor("#99000000"));
        mGuidelinePaint.setColor(Color.parseColor("#AAFFFFFF"));
        mGuidelinePaint.setStrokeWidth(1);
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspectRatio = fixAspectRatio;
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        invalidate();
    }

    public void setGuidelines(int guidelines) {
        mGuidelines = guidelines;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmap = bm;
        super.setImageBitmap(bm);
    }

    /**
     * 顺时针旋转图片
     */
    public void rotateImage(int degrees) {
        if (mBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The rotated copy goes through setImageBitmap, so mBitmap, and with it the crop frame,
        // follows the new size; true turns on filtering.
        setImageBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true));
    }

    /**
     * 裁剪框内的图，没有图时为 null
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        Rect crop = getCropRect();
        // Cut from the full-size bitmap, not the scaled view, so the result keeps the source
        // resolution.
        return Bitmap.createBitmap(mBitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    /**
     * 裁剪框，图片像素坐标
     */
    private Rect getCropRect() {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        if (!mFixAspectRatio) {
            return new Rect(0, 0, width, height);
        }
        // Fits the ratio to the width first, then to the height if that is too tall. Example: a
        // 400x300 image at 1:1 gives 400x400, which is too tall, so the frame becomes 300x300 at
        // left 50, top 0.
        int cropWidth = width;
        // Integer division rounds down, so the frame can be a pixel short of the exact ratio.
        int cropHeight = width * mAspectRatioY / mAspectRatioX;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * mAspectRatioX / mAspectRatioY;
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        // 图片和裁剪框换算到控件坐标
        RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        RectF frame = new RectF(getCropRect());
        // Works on a copy so that adding the padding does not change the view's own matrix; the
        // drawable is drawn inside the padding, so the frame has to be shifted the same way.
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        matrix.mapRect(image);
        matrix.mapRect(frame);
        // 框外的图压暗
        canvas.drawRect(image.left, image.top, image.right, frame.top, mShadePaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, mShadePaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, mShadePaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, mShadePaint);
        if (mGuidelines != 0) {
            float thirdWidth = frame.width() / 3;
            float thirdHeight = frame.height() / 3;
            canvas.drawLine(frame.left + thirdWidth, frame.top, frame.left + thirdWidth, frame.bottom, mGuidelinePaint);
            canvas.drawLine(frame.left + thirdWidth * 2, frame.top, frame.left + thirdWidth * 2, frame.bottom, mGuidelinePaint);
            canvas.drawLine(frame.left, frame.top + thirdHeight, frame.right, frame.top + thirdHeight, mGuidelinePaint);
            canvas.drawLine(frame.left, frame.top + thirdHeight * 2, frame.right, frame.top + thirdHeight * 2, mGuidelinePaint);
        }
        // The border is drawn last so it lies above the shade and the guidelines.
        canvas.drawRect(frame, mBorderPaint);
    }
}
