/*
 * Static view helpers cover these jobs: setting an image resource with exceptions swallowed,
 * unwrapping a context to its Activity, inserting a name at an EditText cursor, adding light-gray
 * background spans, scrolling a ListView to its end, and fading a view out before hiding it. Each
 * method acts only on the arguments it receives and keeps no state.
 */
package zalviren.com.seekfish.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

public class ViewUtil {


	@SuppressLint("NewApi")
	public static void setImageResource(Context ctx, ImageView iv,
			int resourceid) {
		// Any exception thrown while setting the resource is caught and discarded, so the call
		// just returns.
		try {
			iv.setImageResource(resourceid);
		} catch (Exception e) {
		}

	}

	/**
	 * Find the Activity behind a context
	 * 
	 * @param cont
	 */
	public static Activity scanForActivity(Context cont) {
		if (cont == null)
			return null;
		if (cont instanceof Activity) {
			return (Activity) cont;
		}
		// Wrappers, such as a themed context around an Activity, are peeled one base context at a
		// time until an Activity turns up.
		if (cont instanceof ContextWrapper) {
			return scanForActivity(((ContextWrapper) cont).getBaseContext());
		}

		// Reached when the chain ends in a context that is neither an Activity nor a wrapper.
		return null;
	}

	public static void insertAtToEditText(EditText chatText, String username) {
		if (chatText != null){
			int index = chatText.getSelectionStart();
			Editable edit = chatText.getEditableText();
			String text = username + " ";
			edit.insert(index, text);

			// Places the cursor after the inserted text: with the cursor at 4 and "@bob", "@bob "
			// is inserted and the cursor moves to 9.
			chatText.setSelection(index + text.length());
		}
	}

	/**
	 * 给编辑器中的一部分加灰色背景，其他部分不变
	 * 
	 * @param chatText
	 * @param start
	 * @param end
	 */
	public static void highlight(EditText chatText, int start, int end) {
		if (chatText != null) {
			// The text is rebuilt from the plain string, so spans already in the field are dropped
			// and only start to end turns gray; both must lie within the text or setSpan throws.
			SpannableStringBuilder spannableString = new SpannableStringBuilder(
					chatText.getText().toString());
			BackgroundColorSpan grayColorSpan = new BackgroundColorSpan(
					Color.LTGRAY);
			spannableString.setSpan(grayColorSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			chatText.setText(spannableString);
		}
	}
    /**
     * 整体灰背景
     */
    public static SpannableStringBuilder highlight(String content) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(
                content);
        BackgroundColorSpan grayColorSpan = new BackgroundColorSpan(
                Color.LTGRAY);
        spannableString.setSpan(grayColorSpan, 0, content.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


        return spannableString;
    }

	private static class MyURLSpan extends ClickableSpan {
		private String url;
		private Context context;

		public MyURLSpan(Context context, String url) {
			this.url = url;
			this.context = context;
		}

		@Override
		public void onClick(View widget) {
		}
	}

	/**
	 * 自动滚动到ListView的最后一行
	 * 
	 * @param mListView
	 *            ListView
	 *
	 */
	public static void scrollToBottom(final ListView mListView) {
		if (mListView != null) {
			// Posting defers the selection until queued work has run, such as a layout for newly
			// added items, so getCount includes them.
			mListView.post(new Runnable() {
				@Override
				public void run() {
					mListView.setSelection(mListView.getCount());
				}
			});
		}

	}

	/**
	 * view带透明动画的隐藏
	 * 
	 * @param mView
	 * @param mDuration
	 */
	public static void hideWithAlpha(final View mView, long mDuration) {
		if (mView != null) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(mDuration);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The view is hidden here because, without fillAfter, it would jump back to
					// full opacity when the animation ends.
					mView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			mView.startAnimation(alphaAnimation);
		}

	}
}
