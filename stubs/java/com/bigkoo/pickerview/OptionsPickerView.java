// Stand-in for Android-PickerView (com.bigkoo.pickerview.OptionsPickerView): a dialog with one NumberPicker,
// or two where the second follows the first (options2 holds one list per first-column entry), and a
// "确定" button that gives the picked indexes to the listener and closes. Built in code.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OptionsPickerView<T> extends Dialog {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final NumberPicker picker1;
    private final NumberPicker picker2;
    private ArrayList<ArrayList<T>> options2;
    private boolean cyclic;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        super(context);
        picker1 = new NumberPicker(context);
        picker2 = new NumberPicker(context);
        picker2.setVisibility(View.GONE);
        picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (options2 != null) {
                    fill(picker2, options2.get(newVal));
                }
            }
        });
        // Only a confirm button is built here, whereas the real view's title bar also holds a
        // cancel button.
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, and the third index is always 0
                // because this stub has only two wheels, whereas the real view skips a null
                // listener and can show a third wheel.
                listener.onOptionsSelect(picker1.getValue(), picker2.getValue(), 0);
                dismiss();
            }
        });
        LinearLayout wheels = new LinearLayout(context);
        wheels.addView(picker1);
        wheels.addView(picker2);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(wheels);
        root.addView(ok);
        setContentView(root);
    }

    public void setPicker(ArrayList<T> options1) {
        setPicker(options1, null, false);
    }

    /** The second column always follows the first here (the callers pass linkage true). */
    public void setPicker(ArrayList<T> options1, ArrayList<ArrayList<T>> options2, boolean linkage) {
        this.options2 = options2;
        fill(picker1, options1);
        picker2.setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        if (options2 != null) {
            fill(picker2, options2.get(picker1.getValue()));
        }
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        picker1.setWrapSelectorWheel(cyclic);
        picker2.setWrapSelectorWheel(cyclic);
    }

    public void setSelectOptions(int option1) {
        picker1.setValue(option1);
        if (options2 != null) {
            fill(picker2, options2.get(option1));
        }
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1);
        picker2.setValue(option2);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    // A NumberPicker needs at least one row, so an empty list shows one blank row.
    private void fill(NumberPicker picker, List<T> items) {
        String[] texts = new String[Math.max(items.size(), 1)];
        Arrays.fill(texts, "");
        for (int i = 0; i < items.size(); i++) {
            texts[i] = String.valueOf(items.get(i));
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setWrapSelectorWheel(cyclic);
    }
}
