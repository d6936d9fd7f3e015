package zalviren.com.seekfish.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import zalviren.com.seekfish.MainApp;

/**
 * 显示一个Toast提示信息,为了避免重复显示，这里把Toast设计为一个实例，
 * 
 */
public class ToastUtil {

	/**
	 * One shared toast. showToast rewrites its text instead of queueing another toast behind it.
	 */
	private static Toast mToast = null;

	/**
	 * 显示一个Toast对话提示信息，为了避免重复显示，这里把Toast设计为一个实例
	 * 
	 * @param ctx
	 * @param toast
	 */
	public static void showToast(Context ctx, String toast) {
		if (ctx != null) {
			// The toast is kept, so it takes the application context, not an Activity it would
			// outlive. Later calls reuse it even when given a different ctx.
			if (mToast == null) {
				mToast = Toast.makeText(ctx.getApplicationContext(), toast, Toast.LENGTH_SHORT);
			} else {
				mToast.setText(toast);
				mToast.setDuration(Toast.LENGTH_SHORT);
			}
			mToast.show();
		}
	}

	/**
	 * 显示一个Toast对话提示信息，为了避免重复显示，这里把Toast设计为一个实例
	 * 
	 * @param ctx
	 * @param resId
	 */
	public static void showToast(Context ctx, int resId) {
		if (ctx != null) {
			if (mToast == null) {
				mToast = Toast.makeText(ctx.getApplicationContext(), resId, Toast.LENGTH_SHORT);
			} else {
				mToast.setText(resId);
				mToast.setDuration(Toast.LENGTH_SHORT);
			}
			mToast.show();
		}
	}

	/**
	 * 显示一个Toast对话提示信息，为了避免重复显示，这里把Toast设计为一个实例
	 * 
	 * @param resId
	 */
	public static void showToast(int resId) {
		showToast(MainApp.getAppContext(), resId);
	}

	/**
	 * 显示一个Toast对话提示信息，为了避免重复显示，这里把Toast设计为一个实例
	 * 
	 * @param str
	 */
	public static void showToast(String str) {
		showToast(MainApp.getAppContext(), str);
	}

	/**
	 * 自定义视图的Toast
	 * 
	 * @param ctx
	 * @param view
	 */
	public static Toast showViewToast(Context ctx, View view) {
		// View toasts are never stored in mToast, so the other methods neither reuse nor cancel
		// them.
		Toast toast = new Toast(ctx);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();

		return toast;
	}

	/**
	 * 居中显示长时间Toast
	 * 
	 * @param msg
	 */
	public static void showCenterToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			// The centred toast replaces mToast. A following showToast then changes this toast's
			// text and keeps it centred.
			mToast = Toast.makeText(MainApp.getAppContext(), msg, Toast.LENGTH_LONG);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
		}
	}

	/**
	 * 居中显示短时间Toast
	 * 
	 * @param msg
	 */
	public static void showCenterShortToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			mToast = Toast.makeText(MainApp.getAppContext(), msg, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
		}
	}

	/**
	 * 顶部显示短时间Toast
	 * 
	 * @param msg
	 */
	public static void showTopShortToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			// Cancelling first lets the new toast appear at once rather than after the current one
			// ends.
			if(mToast != null) mToast.cancel();
			mToast = Toast.makeText(MainApp.getAppContext(), msg, Toast.LENGTH_SHORT);
			// The y offset is 300 pixels below the top edge.
			mToast.setGravity(Gravity.TOP, 0, 300);
			mToast.show();
		}
	}

    public static void showViewToast(Context ctx, int viewId) {
        View view = View.inflate(ctx, viewId, null);
        showViewToast(ctx, view);
    }


}
