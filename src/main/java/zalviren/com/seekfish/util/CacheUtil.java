/*
 * Measures and empties the app's internal and external cache folders by walking each folder tree
 * recursively. A folder that is null or missing counts as empty and is skipped.
 */
package zalviren.com.seekfish.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache folders (internal and external cache).
 */
public class CacheUtil {

    /**
     * The size of both cache folders as text, e.g. "0K", "12.50K", "3.20M".
     */
    public static String getCacheSize(Context context) {
        // Both sizes are summed in bytes before formatting.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    public static void cleanAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        long size = 0;
        if (file != null && file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    // A directory adds the size of its contents and a file adds its length in
                    // bytes; directory entries themselves add nothing.
                    size += f.isDirectory() ? getFolderSize(f) : f.length();
                }
            }
        }
        return size;
    }

    /**
     * Deletes what is inside dir; dir itself stays.
     */
    private static void deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Contents are removed first, because File.delete removes a directory only
                    // when it is empty.
                    if (f.isDirectory()) {
                        deleteDir(f);
                    }
                    f.delete();
                }
            }
        }
    }

    private static String formatSize(long size) {
        double kb = size / 1024d;
        // Steps are 1024-based: 500 bytes give "0K", 1536 bytes give "1.50K" and 5242880 bytes
        // give "5.00M". The decimal sign follows the default locale.
        if (kb < 1) {
            return "0K";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return String.format(Locale.getDefault(), "%.2fK", kb);
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return String.format(Locale.getDefault(), "%.2fM", mb);
        }
        return String.format(Locale.getDefault(), "%.2fG", gb);
    }
}
