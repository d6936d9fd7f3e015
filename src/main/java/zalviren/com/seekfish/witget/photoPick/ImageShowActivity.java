/*
 * Full-screen image viewer. startActivity normalizes a list of remote URLs or local paths and
 * passes them, with the image to open first, in the Intent. onCreate builds a black RelativeLayout
 * holding a GalleryViewPager, whose ImagePagerAdapter creates one SlideShowImage per entry and
 * loads it either remotely or from a file. The adapter keeps the pager's mCurrentView pointed at
 * the visible page, which the pager's touch handling reads. A long press offers to save the shown
 * bitmap as a JPEG to external storage.
 */
package zalviren.com.seekfish.witget.photoPick;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseActivity;
import zalviren.com.seekfish.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageShowActivity extends BaseActivity {

    public static final String KEY_DEFAULT_IMAGE_URL = "default_image";
    public static final String KEY_IMAGE_LIST = "image_list";
    private String mDefaultImage;
    public String[] mImageList;
    private Context mContext;


    /**
     * 开启显示图片界面
     * @param context 设计上下文
     * @param imageList 一组图片地址
     * @param defaulImage 默认显示的图片地址，必须属于imageList
     *
     */
    public static void startActivity(Context context, String[] imageList, String defaulImage){
        // A null context returns quietly, while a null list or default throws.
        if(context == null) return;
        if(imageList == null || defaulImage == null){
            throw new RuntimeException("ImageList or defaultImage can not be null");
        }
        // 去掉网络地址末尾的?image后缀
        defaulImage = getLargeImageUrl(defaulImage);
        // Normalizes the caller's array in place, so after this returns the same array holds the
        // shortened URLs. Both the default and the list go through getLargeImageUrl, so the equals
        // search in onCreate can still match them.
        for(int i=0;i<imageList.length;i++){
            imageList[i] = getLargeImageUrl(imageList[i]);
        }
        Intent intent = new Intent(context,ImageShowActivity.class);
        intent.putExtra(KEY_DEFAULT_IMAGE_URL, defaulImage);
        intent.putExtra(KEY_IMAGE_LIST,imageList);
        context.startActivity(intent);
    }

    /**
     * Only strings that start with http and contain ?image are cut, at the last occurrence: a
     * remote URL ending in a.jpg?image/200 ends in a.jpg afterwards, while a local path is
     * returned unchanged. A string shorter than four characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private static String getLargeImageUrl(String url){
        if("http".equals(url.substring(0,4)) && url.lastIndexOf("?image")!=-1){
            url = url.substring(0,url.lastIndexOf("?image"));
        }
       return url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent lastIntent = getIntent();
        mDefaultImage = lastIntent.getStringExtra(KEY_DEFAULT_IMAGE_URL);
        mImageList = lastIntent.getStringArrayExtra(KEY_IMAGE_LIST);
        RelativeLayout groupView = new RelativeLayout(this);
        groupView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        groupView.setBackgroundResource(R.color.black);
        GalleryViewPager viewPager = new GalleryViewPager(this);
        // Keeps one page built on each side of the current one, so at most three image pages exist
        // at once.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        groupView.addView(viewPager);
        setContentView(groupView);
        mContext = this;
        viewPager.setAdapter(new ImagePagerAdapter());
        // Falls back to the first image when the default is not in the list; with duplicates, the
        // first exact match wins.
        int position = 0;
        for(int i=0,length = mImageList.length;i<length;i++){
            if(mDefaultImage != null && mImageList[i]!=null && mDefaultImage.equals(mImageList[i])){
                position = i;
                break;
            }
        }
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class ImagePagerAdapter extends PagerAdapter {

        protected int mCurrentPosition = -1;
        @Override
        public int getCount() {
            return mImageList.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new view is built each time a page is instantiated; destroyItem removes it again,
            // and isViewFromObject matches because the view itself is returned as the page key.
            SlideShowImage siv = new SlideShowImage(container.getContext());
            siv.setShouldLoadFullSizeImage(true);
            siv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            String imageUrl = mImageList[position];
            if ("http".equals(imageUrl.substring(0, 4))) {
                ImageUtil.displayImage(imageUrl, siv,true,0);
            } else {
                ImageUtil.displayImage("file://" + imageUrl, siv, true, 0);
            }
            // 长按弹出"保存到手机"
            siv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so no click is delivered after it.
                    showBottomDialog((SlideShowImage) v);
                    return true;
                }
            });
            container.addView(siv, 0);
            return siv;
        }

        /**
         * 显示保存到本地的dialog
         * @param siv
         */
        public void showBottomDialog(final SlideShowImage siv){
            // Does nothing until the image has a drawable, so a long press before loading finishes
            // shows no menu.
            if (siv == null || siv.getDrawable() == null){
                return;
            }
            List<String> menu = new ArrayList<>();
            menu.add("保存到手机");
            BottomDialog dialog = new BottomDialog(mContext);
            dialog.setNameList(menu);
            dialog.setMenuSelectListener(new BottomDialog.OnMenuSelect() {
                @Override
                public void onCancelSelect() {

                }

                @Override
                public void onItemMenuSelect(int position) {
                    // The position is the index into menu, matching BottomDialog's button ids;
                    // with a single entry it can only be 0.
                    if (menu.get(position).equals("保存到手机")){
                        Toast.makeText(mContext, "正在保存", Toast.LENGTH_SHORT).show();
                        saveImage2Phone(siv);
                    }
                }
            });
            dialog.show();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {

            // The block below runs only when the page changes. mCurrentPosition starts at -1, so
            // the first call takes it and gives GalleryViewPager the mCurrentView that its touch
            // handlers read.
            super.setPrimaryItem(container, position, object);

            // 获取当前的view，你也可以在这里view进行一些OnClick等相关操作
            if (mCurrentPosition != position) {
                GalleryViewPager pager = ((GalleryViewPager) container);

                // 切换页面时恢复上一张图片的缩放
                if (pager.mCurrentView != null) {
                    // Resets the zoom on the page being left, so returning to that page shows it
                    // unscaled.
                    pager.mCurrentView.resetScale();
                }

                mCurrentPosition = position;
                pager.mCurrentView = (SlideShowImage) object;
            }
        }

        public int getCurrentPosition() {
            return mCurrentPosition;
        }

        /**
         * 保存图片到手机指定文件夹
         *
         * @param imageView
         */
        public void saveImage2Phone(SlideShowImage imageView) {

            // 判断sd卡存在并可用

            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {

                // 创建文件夹

                String dirPath = Environment
                        .getExternalStorageDirectory()
                        .getAbsolutePath()
                        + File.separator
                        + "zingchat"
                        + File.separator
                        + "zingchat"
                        + File.separator;
                // The cast assumes the displayed drawable is a BitmapDrawable; the bitmap saved is
                // what is currently shown, not a reload from its source.
                BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
                Bitmap bitmap = bd.getBitmap();


                // The folder is made before the file is opened; the file name is the current time
                // in milliseconds.
                makeRootDirectory(dirPath);
                String name = System.currentTimeMillis() + ".jpg";
                FileOutputStream outputStream = null;

                File file = new File(dirPath + name);

                try {

                    if (!file.exists()) {

                        file.createNewFile();

                    }

                    outputStream = new FileOutputStream(file);

                    // Quality 100 is the highest JPEG setting; the scan that follows registers the
                    // new file with the media store so gallery apps can list it.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                            outputStream);
                    Toast.makeText(mContext, "保存成功（图库>zingchat）", Toast.LENGTH_SHORT)
                            .show();
                    MediaScannerConnection.scanFile(mContext, new String[]{dirPath + name}, null, null);
                } catch (Exception e) {
                    Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } finally {
                    // Flush and close run whether or not writing failed; the stream stays null if
                    // opening it threw.
                    if (outputStream != null) {
                        try {
                            outputStream.flush();
                            outputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {

                Toast.makeText(mContext, "没有检测到存储卡", Toast.LENGTH_SHORT).show();

            }

        }

        /**
         * 创建文件夹
         */
        public void makeRootDirectory(String filePath) {

            File file = null;

            try {
                file = new File(filePath);
                if (!file.exists()) {
                    // mkdirs also creates any missing parent folders; its result is not checked,
                    // so a failure only shows up when the file is created.
                    file.mkdirs();
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

    }

}
