// Stand-in for the outside library com.bigkoo.pickerview (not served by any registry): only what this app calls.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * A dialog with one wheel over the items. "确定" reports the chosen index as options1; the other
 * two options are always 0 because there is only one wheel.
 */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final AlertDialog mDialog;
    private final NumberPicker mPicker;
    private boolean mCyclic = true;
    private OnOptionsSelectListener mListener;

    public OptionsPickerView(Context context) {
        mPicker = new NumberPicker(context);
        // Only the wheel picks; the value must not be typed in.
        mPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mDialog = new AlertDialog.Builder(context)
                .setView(mPicker)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onOptionsSelect(mPicker.getValue(), 0, 0);
                    }
                })
                .create();
        mDialog.setCanceledOnTouchOutside(false);
    }

    public void setTitle(String title) {
        mDialog.setTitle(title);
    }

    public void setPicker(ArrayList<T> items) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        // The old labels go first so a shorter list never clashes with them.
        mPicker.setDisplayedValues(null);
        mPicker.setMinValue(0);
        mPicker.setMaxValue(labels.length - 1);
        mPicker.setDisplayedValues(labels);
        // Some Android versions reset wrapping when a bound changes.
        mPicker.setWrapSelectorWheel(mCyclic);
    }

    /**
     * Whether a tap outside the dialog closes it.
     */
    public void setCancelable(boolean cancelable) {
        mDialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        mPicker.setWrapSelectorWheel(cyclic);
    }

    public void setSelectOptions(int option1) {
        mPicker.setValue(option1);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    public void show() {
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
