package zalviren.com.seekfish.util;

import android.content.Context;

/**
 * Screen measures and ending the process.
 */
public class SdkUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The screen width in pixels.
     */
    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Kills the app's process (after a crash, once the crash report screen was started).
     */
    public static void exit() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
