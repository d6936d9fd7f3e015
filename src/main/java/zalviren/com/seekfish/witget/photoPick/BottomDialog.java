/*
 * Bottom menu dialog. Callers set an optional title, the item names and an OnMenuSelect listener
 * before show(); onCreate then inflates the sheet and builds one button per name. Every item
 * button, the cancel button and the surrounding popLayout share one click listener. That listener
 * reports either a cancel or the tapped item's position, then dismisses the dialog.
 */
package zalviren.com.seekfish.witget.photoPick;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalviren.com.seekfish.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BottomDialog extends AlertDialog {
	private Context mContext;
	private LinearLayout contentView;
	private int color;
	private String title;
	private OnMenuSelect menuSelectListener;
	/**
	 * Held by reference: setNameList swaps in the caller's list, and a later setMenu clears and
	 * refills that same list object.
	 */
	List<String> nameList = new ArrayList<String>();
 
	public BottomDialog(Context context) {
		super(context);
		mContext = context ;
	}

	public void setMenuSelectListener(OnMenuSelect menuSelectListener) {
		this.menuSelectListener = menuSelectListener;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * 设置pop的标题
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	public List<String> getNameList() {
		return nameList;
	}

	public void setNameList(List<String> nameList) {
		this.nameList = nameList;
	}

	/**
	 * 设置pop的item
	 * @param menuName 字符串数组
	 */
	public void setMenu(String[] menuName) {
		// Replaces rather than appends: setMenu with two names after three earlier items leaves
		// exactly two.
		nameList.clear();
		Collections.addAll(nameList, menuName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.bottom_pop_layout, null);
		contentView = (LinearLayout) view.findViewById(R.id.contentView);
		TextView titleText = (TextView) view.findViewById(R.id.title);
		// A null or empty title hides the title view entirely.
		if (TextUtils.isEmpty(title)) {
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setText(title);
		}
		// color is assigned here, just before initButton reads it, so the buttons get the black
		// resource color.
		color = mContext.getResources().getColor(R.color.black);
		view.findViewById(R.id.cancel).setOnClickListener(onClickListener);
		view.findViewById(R.id.popLayout).setOnClickListener(onClickListener);

		// 初始化button
		initButton();

		getWindow().setWindowAnimations(R.style.DialogAnimStyle);
		setContentView(view);
	}

	/**
	 * menu点击回调
	 */
	public interface OnMenuSelect {
		public void onCancelSelect();
		public void onItemMenuSelect(int position);
	}

	/**
	 * Runs from onCreate, so names must be set before the dialog is first shown. Each button's
	 * view id is set to its list index, which the shared listener passes back as the position. For
	 * three names the ids are 0, 1 and 2, and only index 2 gets the bottom background.
	 */
	private void initButton() {
		contentView.removeAllViews();
		for (int i = 0; i < nameList.size(); i++) {
			String name = nameList.get(i);
			LinearLayout v = (LinearLayout) LayoutInflater.from(getContext())
					.inflate(R.layout.bottom_pop_item_layout, null);
			// The item layout must hold the Button as its second child.
			Button button = (Button) v.getChildAt(1);
			button.setText(name);
			button.setTextColor(color);
			button.setId(i);
			button.setTextSize(18);
			button.setOnClickListener(onClickListener);
			if (i == nameList.size() - 1) {
				button.setBackgroundResource(R.drawable.bottom_dialog_bottom_btn_selector);
			} else {
				button.setBackgroundResource(R.drawable.bottom_dialog_middle_btn_selector);
			}
			contentView.addView(v);
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cancel and background taps are checked before the id is taken as a position; the
			// dialog is dismissed on every tap, even when no listener is set.
			if (menuSelectListener != null) {
				if (v.getId() == R.id.cancel || v.getId() == R.id.popLayout) {
					menuSelectListener.onCancelSelect();
				} else {
					menuSelectListener.onItemMenuSelect(v.getId());
				}
			}
			dismiss();
		}
	};
}
