/*
 * Shows a bottom menu for getting a picture and turns the chosen action into an image File
 * delivered to an OnActionListener. The host first opens the menu with showBottomPop, which
 * records the host Fragment or Activity in mActivity. A menu pick then launches the camera, the
 * gallery, the photo viewer or the delete callback. Camera and gallery results come back through
 * the host's onActivityResult, which must be forwarded to onActivityResult here. That method
 * either delivers the file directly or sends it through PhotoEditorActivity, whose PHOTO_CROP
 * result is delivered last. close dismisses the menu and drops the host reference.
 */
package zalviren.com.seekfish.witget.photoPick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import zalviren.com.seekfish.util.ImageUtil;

import java.io.File;

/**
 * 圖片選擇底部彈框(拍照&選擇圖片)
 * <p>
 * 1、實現Activity的onActivityResult方法如下：<br/>
 * <pre>
 * @Override<br/>
 * protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 *     super.onActivityResult(requestCode, resultCode, data);
 *     photoBottomDialog.onActivityResult(requestCode, resultCode, data);
 * }
 * </pre>
 * 2、實現OnActionListener接口，并setOnActionListener()添加監听者<br/>
 * 3、最後close方法中寫下：photoBottomDialog.close();<br/>
 * 以上步驟即可實現從本地選擇或拍照生成圖片<br/>
 */
public class PhotoBottomDialog implements BottomDialog.OnMenuSelect {
    /**
     * Only showPhoto reads this; it stays null with the flag-only constructor, while the other
     * constructors set it from the Activity or the fragment's activity.
     */
    private Context mContext;
    private String photoUrl;

    /**
     * Holds either a support Fragment or an Activity, so getContext and startActivityForResult
     * branch on instanceof; each showBottomPop overwrites it and close sets it to null.
     */
    private Object mActivity;
    /**
     * Menu picks are handled only when this is 0 or 1; for a gallery pick, 0 may route the image
     * through the editor while 1 always delivers it directly.
     */
    private int flag;
    /** 是否对通过拍照选择的图片做编辑裁剪，true为需要编辑，默认需要编辑 **/
    private boolean mCropCameraPhoto = true;

    /**
     * Leaves mContext and mActivity unset; mActivity gets its value when showBottomPop is called.
     */
    public PhotoBottomDialog(int flag) {
        this.flag = flag;
    }

    public PhotoBottomDialog(int flag, Fragment fragment) {
        this.flag = flag;
        this.mContext = fragment.getActivity();
        this.mActivity = fragment;
    }

    public PhotoBottomDialog(int flag, String photoUrl, Activity mContext) {
        this.flag = flag;
        this.photoUrl = photoUrl;
        this.mContext = mContext;
        this.mActivity = mContext;
    }

    /**
     * position and deletePhotoListener are used only by menu item 3, which passes position back to
     * the listener.
     */
    public PhotoBottomDialog(int flag, String photoUrl, Activity mContext, int position, DeletePhotoListener deletePhotoListener) {
        this.flag = flag;
        this.photoUrl = photoUrl;
        this.mContext = mContext;
        this.mActivity = mContext;
        this.position = position;
        this.deletePhotoListener = deletePhotoListener;
    }

    public PhotoBottomDialog(int flag, String photoUrl, Fragment fragment) {
        this.flag = flag;
        this.photoUrl = photoUrl;
        this.mContext = fragment.getActivity();
        this.mActivity = fragment;
    }

    public PhotoBottomDialog(int flag, String photoUrl, Fragment fragment, int position, DeletePhotoListener deletePhotoListener) {
        this.flag = flag;
        this.photoUrl = photoUrl;
        this.mContext = fragment.getActivity();
        this.mActivity = fragment;
        this.position = position;
        this.deletePhotoListener = deletePhotoListener;
    }

    /** 可以指定底部菜单的数目与名称 */
    protected BottomDialog mBottomDialog;

    /** 删除图片时回传的图片位置 **/
    private int position;
    private DeletePhotoListener deletePhotoListener;

    /**
     * 显示底部彈出窗口
     *
     * @param owner 開啓該底部彈出窗口的Fragment
     */
    public void showBottomPop(Fragment owner, String title, String[] items) {
        // The host is recorded before the dialog opens so that later launches, and the results
        // they return, go through this fragment.
        this.mActivity = owner;
        initDialog(owner.getActivity(), title, items);
    }

    /**
     * 显示底部彈出窗口
     *
     * @param owner 開啓該底部彈出窗口的Activity
     */
    public void showBottomPop(Activity owner, String title, String[] items) {
        this.mActivity = owner;
        initDialog(owner, title, items);
    }

    /**
     * 显示底部彈出窗口，允許自定義選單事件
     *
     * @param owner              開啓該底部彈出窗口的Fragment
     * @param onMenuSelectListener 選單選中事件監听者
     */
    public void showBottomPop(Fragment owner, String title, String[] items, BottomDialog.OnMenuSelect onMenuSelectListener) {
        this.mActivity = owner;
        initDialog(owner.getActivity(), title, items, onMenuSelectListener);
    }

    /**
     * 显示底部彈出窗口，允許自定義選單事件
     *
     * @param owner              開啓該底部彈出窗口的Activity
     * @param onMenuSelectListener 選單選中事件監听者
     */
    public void showBottomPop(Activity owner, String title, String[] items, BottomDialog.OnMenuSelect onMenuSelectListener) {
        this.mActivity = owner;
        initDialog(owner, title, items, onMenuSelectListener);
    }

    /** 初始化底部彈出窗口 */
    private void initDialog(Context owner, String title, String[] items) {
        // Registers this object as the menu listener, so picks reach onItemMenuSelect and cancel
        // reaches onCancelSelect.
        mBottomDialog = new BottomDialog(owner);
        mBottomDialog.setMenuSelectListener(this);
        mBottomDialog.setTitle(title);
        mBottomDialog.setMenu(items);
        mBottomDialog.show();
    }

    /** 初始化底部彈出窗口，允許自定義選單事件 */
    private void initDialog(Context owner, String title, String[] items, BottomDialog.OnMenuSelect onMenuSelectListener) {
        mBottomDialog = new BottomDialog(owner);
        // The supplied listener replaces this class's handler, so the built-in camera, album, view
        // and delete dispatch runs only if that listener calls into it.
        mBottomDialog.setMenuSelectListener(onMenuSelectListener);
        mBottomDialog.setTitle(title);
        mBottomDialog.setMenu(items);
        mBottomDialog.show();
    }

    /** 關閉彈出窗口釋放資源 */
    public void close() {
        if (mBottomDialog != null) {
            mBottomDialog.dismiss();
        }
        mBottomDialog = null;
        mActivity = null;
    }

    /** 圖片文件生成的回調 **/
    private OnActionListener mOnActionListener;

    /**
     * 設置圖片文件生成事件监听者
     *
     * @param listener 圖片文件生成事件监听者
     */
    public void setOnActionListener(OnActionListener listener) {
        this.mOnActionListener = listener;
    }

    public interface OnActionListener {
        /** 圖片文件生成事件 */
        void onImageResult(File imageFile);
    }

    /** 相機获取圖片后生成的Uri */
    private Uri mCameraImageUri;

    /** 檢查SD卡是否可用 */
    private boolean isSDAvailable() {
        // Results are handled only while external storage reports MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? true : false;
    }

    public void setCropCameraPhoto(boolean needCrop) {
        this.mCropCameraPhoto = needCrop;
    }

    /**
     * Read only when flag is 0; with flag 1, gallery picks skip the editor whatever this is set
     * to.
     */
    private boolean mCropAlbumPhoto = true;

    /** 设置从相冊中選出的圖片是否需要裁剪 */
    public void setCropAlbumPhoto(boolean needCrop) {
        this.mCropAlbumPhoto = needCrop;
    }

    /**
     * 要在Fragment(OR Activity)的OnActivityResult方法中調用此方法
     * 需要在fragment(OR Activity)的onActivityResult方法实现：
     * @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
     *           photoBottomDialog.onActivityResult(requestCode, resultCode, data);
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results are dropped without a callback, and so are results that arrive while
        // storage is unmounted. requestCode is matched against this class's codes 1 to 3, so any
        // other request code the host forwards falls to default.
        if (resultCode == Activity.RESULT_OK && isSDAvailable()) {
            // 获取图片
            switch (requestCode) {
                case CAMERA_PHOTO:
                    // The path comes from the EXTRA_OUTPUT URI saved in startCamera, because the
                    // camera result intent is not used here. The file is sent with overrideFile
                    // true, so the crop is written back over the captured file.
                    File file = new File(mCameraImageUri.getPath());
                    if (mCropCameraPhoto) {
                        doPhotoEdit(file, true);
                    } else {
                        if (mOnActionListener != null) {
                            mOnActionListener.onImageResult(file);
                        }
                    }
                    break;
                case CHOOSE_ALBUM:
                    // The gallery file is resolved from the returned intent and sent with
                    // overrideFile false, so the editor writes a new file and leaves the original
                    // in place.
                    File file2 = ImageUtil.getBitmapFileFromIntent(getContext(), data);
                    // For example, flag 0 with album cropping on opens the editor; flag 0 with
                    // cropping off, or flag 1, calls onImageResult at once with file2.
                    if (flag == 0) {
                        if (mCropAlbumPhoto) {
                            // 需要圖片剪裁回調
                            doPhotoEdit(file2, false);
                        } else {
                            // 不需要圖片剪裁回調
                            if (mOnActionListener != null) {
                                mOnActionListener.onImageResult(file2);
                            }
                        }
                    }
                    if (flag == 1 && mOnActionListener != null) {
                        mOnActionListener.onImageResult(file2);
                    }
                    break;
                case PHOTO_CROP:
                    // PHOTO_CROP results come from PhotoEditorActivity, started by doPhotoEdit.
                    readEditedImage(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 編輯圖片
     *
     * @param photo 需要編輯的圖片文件
     */
    protected void doPhotoEdit(File photo, boolean overrideFile) {
        File file = photo;
        // A null or missing file shows a toast, and no callback fires.
        if (file != null && file.exists()) {
            Intent startEditIntent = new Intent(getContext(), PhotoEditorActivity.class);
            // These keys match PhotoEditorActivity.IMAGE_URI and OVERRIDE_FILE; the editor reads
            // the path as a String.
            startEditIntent.putExtra("image_uri", file.getAbsolutePath());
            startEditIntent.putExtra("OverrideFile", overrideFile);
            startActivityForResult(startEditIntent, PHOTO_CROP);
        } else {
            Toast.makeText(getContext(), "无法读取文件", Toast.LENGTH_SHORT).show();
        }
    }

    /** 读取编辑过的圖片 **/
    private void readEditedImage(Intent data) {
        // The editor returns a File, as a Serializable, under the same key. It puts the extra only
        // after a successful save, so otherwise the listener receives null.
        File croppedImage = (File) data.getSerializableExtra("image_uri");

        if (mOnActionListener != null) {
            mOnActionListener.onImageResult(croppedImage);
        }
    }

    /** 使用Fragment或Activity的startActivityForResult方法：startActivityForResult */
    private void startActivityForResult(Intent intent, int request_code) {
        // Launching through the fragment sends the result to the fragment's onActivityResult
        // rather than to its activity's.
        if (mActivity instanceof android.support.v4.app.Fragment) {
            ((android.support.v4.app.Fragment) mActivity).startActivityForResult(intent, request_code);
        } else {
            ((android.app.Activity) mActivity).startActivityForResult(intent, request_code);
        }
    }

    /**
     * 返回上下文 Context
     */
    private Context getContext() {
        if (mActivity instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) mActivity).getActivity();
        } else {
            return ((android.app.Activity) mActivity);
        }
    }

    /** 拍照获取圖片 */
    private final int CAMERA_PHOTO = 1;

    /** 选择圖片库图像 */
    private final int CHOOSE_ALBUM = 2;
    /** 圖片裁剪 */
    private final int PHOTO_CROP = 3;

    /** 启动相機获取圖片 */
    public void startCamera() {
        // When no capture intent is returned, nothing launches. Otherwise the output URI is kept
        // in a field because the CAMERA_PHOTO branch reads the file from it.
        Intent captureIntent = ImageUtil.getImageCaptureIntent(getContext());
        if (captureIntent != null) {
            mCameraImageUri = captureIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            startActivityForResult(captureIntent, CAMERA_PHOTO);
        }
    }

    /** 启动手机相册 */
    public void startSelectPhoto() {
        Intent intent = ImageUtil.getImagePickIntent();
        startActivityForResult(intent, CHOOSE_ALBUM);
    }

    @Override
    public void onItemMenuSelect(int position) {
        mBottomDialog.dismiss();
        if (flag == 0 || flag == 1) {
            switch (position) {
                case 0:
                    startCamera();
                    break;
                case 1:
                    startSelectPhoto();
                    break;
                case 2:
                    showPhoto(photoUrl);
                    break;
                case 3:
                    deletePhotoListener.deletePictureFromDialog(this.position);
                    break;
                default:
                    break;
            }
        }
    }

    public void showPhoto(String path) {
        try {
            // The single path is passed both as the image list and as the current image; any
            // exception is printed and swallowed.
            ImageShowActivity.startActivity(mContext, new String[]{path}, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancelSelect() {
        mBottomDialog.dismiss();
    }

}
