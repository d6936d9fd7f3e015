package zalviren.com.seekfish.util;

import android.content.Context;

import java.io.File;

/**
 * Files the app writes for itself.
 */
public class FileUtil {

    /**
     * A file of that name in the app's cache folder (not yet created).
     */
    public static File getNewFile(Context context, String fileName) {
        return new File(context.getCacheDir(), fileName);
    }
}
