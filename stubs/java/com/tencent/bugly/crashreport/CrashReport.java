// Stand-in for Tencent Bugly (CrashReport): records the init call in the log; sends nothing anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "stand-in initCrashReport appId=" + appId + " debug=" + isDebug + " (nothing is sent)");
    }
}
