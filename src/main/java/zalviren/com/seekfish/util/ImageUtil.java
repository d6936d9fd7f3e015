package zalviren.com.seekfish.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import zalviren.com.seekfish.MainApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image helpers: universal-image-loader display, decoding and saving bitmaps, and the camera and
 * album intents of the photo picker.
 */
public class ImageUtil {

    /**
     * The longest side a picture keeps when it is compressed for upload.
     */
    private static final int MAX_UPLOAD_SIDE = 1280;

    /**
     * Display options that show resId while loading, for an empty uri and on failure (0: none).
     */
    public static DisplayImageOptions getOpt(int resId) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(resId)
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * uri: http(s)://... or file://...
     */
    public static void displayImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView);
    }

    /**
     * With cache true the image is kept in the memory and disk caches; resId is shown while
     * loading and on failure (0: none).
     */
    public static void displayImage(String uri, ImageView imageView, boolean cache, int resId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(getOpt(resId))
                .cacheInMemory(cache)
                .cacheOnDisk(cache)
                .build();
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    /**
     * Decodes the file scaled down by a power of two so its width stays near reqWidth.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap as JPEG; false when the file can't be written.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scales the picture down so its longest side is at most 1280 pixels and saves it as a new
     * JPEG in the app's cache; returns the new file's path.
     */
    public static String compressImageByPixel(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / inSampleSize > MAX_UPLOAD_SIDE) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        File file = FileUtil.getNewFile(MainApp.getAppContext(), "compress_" + System.currentTimeMillis() + ".jpg");
        saveBitmapToFile(bitmap, file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * The camera intent; the photo is written to a new file in the external cache, given as
     * MediaStore.EXTRA_OUTPUT (a file:// uri). Null when there is no external cache.
     */
    public static Intent getImageCaptureIntent(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            return null;
        }
        File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /**
     * The album intent: pick one image.
     */
    public static Intent getImagePickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * The picked image (the result's data uri) copied into a new file in the app's cache; null
     * when it can't be read.
     */
    public static File getBitmapFileFromIntent(Context context, Intent data) {
        Uri uri = data.getData();
        File file = FileUtil.getNewFile(context, "pick_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
