package zalviren.com.seekfish.utils;

import android.content.Context;

public class OneKeyShareUtil {

    /**
     * The body is empty, so calling this has no effect.
     */
    public static void showShare(Context context) {
    }
}
