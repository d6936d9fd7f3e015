/*
 * Crop editor screen started by PhotoBottomDialog. It takes an image path and options through
 * intent extras, shows a sampled bitmap in a CropImageView, and lets the user rotate it. On OK it
 * saves the crop and returns the saved File under IMAGE_URI; on cancel it returns RESULT_CANCELED.
 * The OVERRIDE_FILE extra decides whether the crop replaces the source file or goes to a new file.
 */
package zalviren.com.seekfish.witget.photoPick;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseActivity;
import zalviren.com.seekfish.thirdparty.cropper.CropImageView;
import zalviren.com.seekfish.util.FileUtil;
import zalviren.com.seekfish.util.ImageUtil;
import zalviren.com.seekfish.util.SdkUtil;
import zalviren.com.seekfish.util.ToastUtil;

import java.io.File;
import java.util.UUID;

public class PhotoEditorActivity extends BaseActivity {
	
	private static final String TAG = "PhotoEditorActivity";
    /***
     * 圖片的路徑
     **/
    public static final String IMAGE_URI = "image_uri";
    /**
     * 覆蓋原始文件
     */
    public static final String OVERRIDE_FILE = "OverrideFile";
    /***
     * 修剪框高宽固定
     **/
    public static final String FIXED_ASPECT_RATIO = "FIXED_ASPECT_RATIO";
    /***
     * 修剪框宽
     ***/
    public static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";

    /***
     * 修剪框高
     ***/
    public static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
    /**
     * Source image path taken from the IMAGE_URI extra; the same key carries a File back in the
     * result.
     */
    private String mImageFile;

    /***
     * 默認的宽高
     ***/
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 100;
    /***
     * 默認旋转角度
     ***/
    private static final int ROTATE_NINETY_DEGREES = 90;
    /*****编辑圖片对象**/
    private CropImageView cropImageView;

    /**
     * Each extra falls back to its field's initial value (no override, fixed ratio, 100:100). An
     * empty path shows a toast and finishes before any layout is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mImageFile = intent.getStringExtra(IMAGE_URI);
        // 是否覆蓋原始文件
        mOverrideFile = intent.getBooleanExtra(OVERRIDE_FILE, mOverrideFile);
        // 修剪框高宽是否固定
        mFixedAspectRatio = intent.getBooleanExtra(FIXED_ASPECT_RATIO, mFixedAspectRatio);
        // 修剪框宽高
        mAspectRatioX = intent.getIntExtra(ASPECT_RATIO_X, mAspectRatioX);
        mAspectRatioY = intent.getIntExtra(ASPECT_RATIO_Y, mAspectRatioY);

        if (TextUtils.isEmpty(mImageFile)) {
            ToastUtil.showToast(this, "图片不存在");//Image does't exist
            finish();
        } else {
            setContentView(R.layout.photo_editor_activity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only until the image is shown: decoding again on a later resume would undo the turns
        // already made.
        if (cropImageView == null) {
            initView();
        }
    }

    /**
     * The bitmap is decoded sampled to the window width. An OutOfMemoryError leaves cropImageView
     * null, so rotate does nothing and OK saves no crop.
     */
    @SuppressLint("NewApi")
    private void initView() {
        try {
            // 显示圖片
            Bitmap sampledBitmap = ImageUtil.decodeSampledBitmapFromFile(mImageFile,
                    SdkUtil.getWindowWidth(getApplicationContext()));
            cropImageView = (CropImageView) findViewById(R.id.cropImageView);
            cropImageView.setFixedAspectRatio(mFixedAspectRatio);
            // With a fixed ratio, the crop frame has the given width:height (by default 100:100,
            // square).
            cropImageView.setAspectRatio(mAspectRatioX, mAspectRatioY);
            cropImageView.setGuidelines(1);
            cropImageView.setImageBitmap(sampledBitmap);
        } catch (OutOfMemoryError e) {
            // 记录一下
            e.printStackTrace();
            ToastUtil.showToast(this, "图片加载失败");
        }

        // 旋转圖片
        findViewById(R.id.rotateBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cropImageView != null) {
                    cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
                }
            }
        });

        // 关闭界面
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        // 保存所有的变更，關閉界面
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                File imageFile = null;
                // Overriding writes to the source path. Otherwise the name is a random UUID plus
                // the source extension, so "/a/b.jpg" gives "<uuid>.jpg" in the directory FileUtil
                // chooses. A path with no '.' gives no destination file.
                if (mOverrideFile) {
                    // 覆蓋原始文件
                    imageFile = new File(mImageFile);
                } else {
                    if (mImageFile.lastIndexOf('.') != -1) {
                        imageFile = FileUtil.getNewFile(getApplicationContext(),
                                UUID.randomUUID().toString() + mImageFile.substring(mImageFile.lastIndexOf('.')));
                    }
                }
                // No extra is added when there is no destination, no view, no cropped bitmap or a
                // failed save; the caller then receives a null file.
                if (imageFile != null && cropImageView != null) {
                    Bitmap croppedImage = cropImageView.getCroppedImage();
                    if (croppedImage != null) {
                        if (ImageUtil.saveBitmapToFile(croppedImage, imageFile.getAbsolutePath())) {
                            intent.putExtra(IMAGE_URI, imageFile);
                        }
                    }
                }
                // RESULT_OK is set even when nothing was saved, so the caller's PHOTO_CROP branch
                // still runs.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /***
     * 是否覆蓋原始文件
     ***/
    private boolean mOverrideFile = false;
    /***
     * 修剪框高宽是否固定
     ***/
    private boolean mFixedAspectRatio = true;

    /*** 保证修剪圖片宽度值 **/
    private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
    /*** 保证修剪圖片高度值 **/
    private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;
}
