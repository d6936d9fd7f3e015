/*
 * Builds and shows dialogs: a two-button prompt through MaterialDialog, plain AlertDialog prompts
 * with default or custom labels, fixed-size centred title-less dialogs for a given view or a
 * progress layout, and full-width bottom sheets. Button presses go to the caller's DialogImpl,
 * whose onOk and onCancle are its only callbacks. Methods that return a Dialog return it already
 * shown, so the caller can dismiss it later.
 */
package zalviren.com.seekfish.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.util.SdkUtil;
import zalviren.com.seekfish.util.ValidateUtils;

public class DialogUtil {

	public static void ShowCustomDialog(Context context, String title,String contentStr,final DialogImpl impl) {
        MaterialDialog.Builder builder=new MaterialDialog.Builder(context);
        // White background with light_black title and body; the buttons read 确定 (confirm) and 取消
        // (cancel).
        builder.backgroundColor(ContextCompat.getColor(context,R.color.white)).contentColor(ContextCompat.getColor(context,R.color.light_black));
        builder.titleColor(ContextCompat.getColor(context,R.color.light_black));
        builder.positiveText("确定").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // impl must be non-null by the time a button is pressed; the positive button maps
                // to onOk and the negative button to onCancle.
                impl.onOk();
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                impl.onCancle();
            }
        });
        // Title and body are set only when ValidateUtils.isValidate accepts them; otherwise the
        // dialog omits them.
        if(ValidateUtils.isValidate(title))
            builder.title(title);

        if(ValidateUtils.isValidate(contentStr))
            builder.content(contentStr);

        MaterialDialog dialog= builder.build();
		dialog.show();
	}

	public static Dialog ShowDialogForLayout(Activity context,View content){
		Dialog dialog=new Dialog(context);
		// The window feature must be requested before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.setContentView(content);
		dialogWindow.setGravity(Gravity.CENTER);
		// The size is fixed at 300 by 300 dp, converted to pixels by SdkUtil.dp2px; the edited
		// attributes take effect through setAttributes below.
		lp.width= SdkUtil.dp2px(context,300);
		lp.height= SdkUtil.dp2px(context,300);
		dialogWindow.setAttributes(lp);
		dialog.show();
		return dialog;
	}


	public static Dialog ShowLoadProgress(Activity context){
        // A 100 by 100 dp borderless progress box; the caller keeps the returned dialog to dismiss
        // it when loading ends.
        Dialog dialog=new Dialog(context, R.style.dialog_nobackground_theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        View view = View.inflate(context, R.layout.profress_layout,null);
        dialog.setContentView(view);
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width= SdkUtil.dp2px(context,100);
        lp.height= SdkUtil.dp2px(context,100);
        dialogWindow.setAttributes(lp);
        dialog.show();
        return dialog;
    }


	public static void showDefaultDialog(Context context, String title, String content, final DialogImpl listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		Dialog dia = new Dialog(context, R.style.MaterialDialogSheet);
		builder.setTitle(title);
		builder.setMessage(content);

		// The negative button calls onCancle and the positive button calls onOk; builder.show
		// creates and shows the dialog without returning it to the caller.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onCancle();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onOk();
			}
		});
		builder.show();
	}
	/**
	 * Same as above, but the caller supplies the confirm and cancel labels.
	 */
	public static void showDefaultDialog(Context context, String title, String content,String ok,String cancel, final DialogImpl listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		Dialog dia = new Dialog(context, R.style.MaterialDialogSheet);
		builder.setTitle(title);
		builder.setMessage(content);

		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onCancle();
			}
		});
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onOk();
			}
		});
		builder.show();
	}

    /**
     * 展示有布局底部dialog
     * @param context
     * @param view
     */
    public static Dialog showBottomDialogLayout(Context context,View view){
        Dialog mBottomSheetDialog  =  new Dialog(context, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        // Cancelable, so the back key dismisses the sheet.
        mBottomSheetDialog.setCancelable(true);
        // Full width, height fitted to the view.
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        // Bottom gravity anchors the full-width window to the screen's lower edge.
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
       mBottomSheetDialog.show();
        return mBottomSheetDialog;
    }

    /**
     * 展示有布局底部dialog
     * @param context
     * @param view
     * @param height
     */
    public static Dialog showBottomDialogLayout(Context context,View view,int height){
        Dialog mBottomSheetDialog  =  new Dialog(context, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        // height is in pixels and is passed straight to the window layout.
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,height);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();
        return mBottomSheetDialog;
    }

	/**
	 * Callbacks for the two-button dialogs above; only those button handlers call them, so
	 * dismissing a dialog by other means triggers neither.
	 */
	public interface DialogImpl {
		public void onOk();
		public void onCancle();
	}
}
