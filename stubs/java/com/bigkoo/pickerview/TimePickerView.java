// Stand-in for the outside library com.bigkoo.pickerview (not served by any registry): only what this app calls.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog with year, month and day wheels. "确定" reports the chosen day at 00:00 local time.
 * The year wheel runs over setRange; the day wheel follows the length of the chosen month.
 */
public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final AlertDialog mDialog;
    private final NumberPicker mYearPicker;
    private final NumberPicker mMonthPicker;
    private final NumberPicker mDayPicker;
    private boolean mCyclic = true;
    private OnTimeSelectListener mListener;

    public TimePickerView(Context context, Type type) {
        // YEAR_MONTH_DAY is the only type, so type picks nothing.
        mYearPicker = createWheel(context);
        mMonthPicker = createWheel(context);
        mDayPicker = createWheel(context);
        mYearPicker.setMinValue(1900);
        mYearPicker.setMaxValue(2100);
        mMonthPicker.setMinValue(1);
        mMonthPicker.setMaxValue(12);
        mDayPicker.setMinValue(1);

        NumberPicker.OnValueChangeListener monthChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        mYearPicker.setOnValueChangedListener(monthChange);
        mMonthPicker.setOnValueChangedListener(monthChange);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        for (NumberPicker wheel : new NumberPicker[]{mYearPicker, mMonthPicker, mDayPicker}) {
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }

        mDialog = new AlertDialog.Builder(context)
                .setView(wheels)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.clear();
                        calendar.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, mDayPicker.getValue());
                        mListener.onTimeSelect(calendar.getTime());
                    }
                })
                .create();
        mDialog.setCanceledOnTouchOutside(false);
        setTime(new Date());
    }

    private static NumberPicker createWheel(Context context) {
        NumberPicker wheel = new NumberPicker(context);
        // Only the wheel picks; the value must not be typed in.
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return wheel;
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, 1);
        // Lowering the maximum also pulls a later day back to the month's last day.
        mDayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Some Android versions reset wrapping when a bound changes.
        setCyclic(mCyclic);
    }

    public void setRange(int startYear, int endYear) {
        mYearPicker.setMinValue(startYear);
        mYearPicker.setMaxValue(endYear);
        updateDayRange();
    }

    public void setTitle(String title) {
        mDialog.setTitle(title);
    }

    /**
     * Shows the given day; a year outside the range is pulled to its nearest end.
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = Math.max(mYearPicker.getMinValue(), Math.min(mYearPicker.getMaxValue(), calendar.get(Calendar.YEAR)));
        mYearPicker.setValue(year);
        mMonthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        updateDayRange();
        mDayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        mYearPicker.setWrapSelectorWheel(cyclic);
        mMonthPicker.setWrapSelectorWheel(cyclic);
        mDayPicker.setWrapSelectorWheel(cyclic);
    }

    /**
     * Whether a tap outside the dialog closes it.
     */
    public void setCancelable(boolean cancelable) {
        mDialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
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
