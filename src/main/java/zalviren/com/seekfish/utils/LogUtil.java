/*
 * Logs through android.util.Log and shows toasts using an application context stored by init; init
 * must run before any msg call or crash path, because both read that context. When e gets a
 * throwable and die is set, which is the default when a throwable is passed, it calls
 * MainApp.finishAllActivity. It then opens the crash report screen with the message and stack
 * trace, and finally calls SdkUtil.exit.
 */
package zalviren.com.seekfish.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import zalviren.com.seekfish.MainApp;
import zalviren.com.seekfish.exception.CrashReportDialogActivity;
import zalviren.com.seekfish.util.SdkUtil;
import zalviren.com.seekfish.util.StringUtil;

public class LogUtil {

	private static Context mApp;

	public static void init(Context app) {
		mApp = app;
	}

	public static void e(String TAG, String msg) {
		e(TAG, msg, null);
	}

	public static void e(String TAG, String msg, Throwable th) {
		e(TAG, msg, th, true);
	}

	public static void e(final String TAG, final String msg,
			final Throwable th, final boolean die) {
		Log.e(TAG, msg, th);
		if (th != null && die){
			// The shutdown runs on a new thread, so e returns at once after the log line is
			// written.
			new Thread() {
				@Override
				public void run() {
							MainApp.finishAllActivity();
							Intent dialogIntent = new Intent(mApp,
									CrashReportDialogActivity.class); // 跳转一个弹窗交互Activity
							dialogIntent.putExtra("msg", msg);
							dialogIntent.putExtra("trace",
									StringUtil.getStackTrace(th));
							// NEW_TASK is needed because the activity is started from a
							// non-Activity context.
							dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mApp.startActivity(dialogIntent);
							SdkUtil.exit();

				}
			}.start();
		}
	}

	public static void d(String TAG, String msg) {
		d(TAG, msg, null);
	}

	public static void d(String TAG, String msg, Throwable th) {
			Log.d(TAG, msg, th);
	}

	public static void msg(String TAG, int msg, Throwable th) {
		msg(TAG, mApp.getString(msg), th);
	}

	public static void msg(String TAG, String msg) {
		msg(TAG, msg, null);
	}

	public static void msg(String TAG, String msg, Throwable th) {
		if (th != null) {
			th.printStackTrace();
		}
		Toast.makeText(mApp, msg, Toast.LENGTH_SHORT).show();
	}
    public static void i(String TAG, String methodName, String string) {
            Log.i(TAG, methodName + ":" + string);
    }
}
