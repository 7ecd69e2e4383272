// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview.view): a date/time picker, one number column for
// each of year (1900-2100), month, day, hour, minute, second that the builder's type shows, with the
// builder's unit labels. It starts at the date given by setDate (now if none); the day column follows the
// chosen month's length; 确定 hands the chosen time to the OnTimeSelectListener (hidden fields keep the
// start date's values).
package com.bigkoo.pickerview.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;
    private static final int[] FIELDS = new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Calendar mCalendar = Calendar.getInstance();
    private final NumberPicker[] mPickers = new NumberPicker[6];

    public TimePickerView(PickerOptions options) {
        super(options);
    }

    public void setDate(Calendar date) {
        mCalendar.setTimeInMillis(date != null ? date.getTimeInMillis() : System.currentTimeMillis());
        if (mPickers[0] != null) {
            showCalendar();
        }
    }

    @Override
    protected View createContentView() {
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        for (int i = 0; i < mPickers.length; i++) {
            final String label = i < mPickerOptions.labels.length ? mPickerOptions.labels[i] : null;
            NumberPicker picker = new NumberPicker(mContext);
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            if (label != null && !mPickerOptions.isCenterLabel) {
                picker.setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return value + label;
                    }
                });
            }
            mPickers[i] = picker;
            boolean shown = mPickerOptions.type == null || (i < mPickerOptions.type.length && mPickerOptions.type[i]);
            if (!shown) {
                continue;
            }
            content.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (label != null && mPickerOptions.isCenterLabel) {
                TextView labelView = new TextView(mContext);
                labelView.setText(label);
                content.addView(labelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        mPickers[0].setMinValue(START_YEAR);
        mPickers[0].setMaxValue(END_YEAR);
        mPickers[1].setMinValue(1);
        mPickers[1].setMaxValue(12);
        mPickers[2].setMinValue(1);
        mPickers[3].setMinValue(0);
        mPickers[3].setMaxValue(23);
        mPickers[4].setMinValue(0);
        mPickers[4].setMaxValue(59);
        mPickers[5].setMinValue(0);
        mPickers[5].setMaxValue(59);
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        mPickers[0].setOnValueChangedListener(monthLength);
        mPickers[1].setOnValueChangedListener(monthLength);
        showCalendar();
        return content;
    }

    @Override
    protected void returnData(View submitView) {
        if (mPickerOptions.timeSelectListener != null) {
            mPickerOptions.timeSelectListener.onTimeSelect(selectedCalendar().getTime(), submitView);
        }
    }

    private void showCalendar() {
        int year = Math.max(START_YEAR, Math.min(END_YEAR, mCalendar.get(Calendar.YEAR)));
        mPickers[0].setValue(year);
        mPickers[1].setValue(mCalendar.get(Calendar.MONTH) + 1);
        updateDayRange();
        mPickers[2].setValue(mCalendar.get(Calendar.DAY_OF_MONTH));
        for (int i = 3; i < mPickers.length; i++) {
            mPickers[i].setValue(mCalendar.get(FIELDS[i]));
        }
    }

    /** The day column runs to the last day of the chosen year and month. */
    private void updateDayRange() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(mPickers[0].getValue(), mPickers[1].getValue() - 1, 1);
        mPickers[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** The start date with each column's chosen value set (a column that isn't shown keeps its start value). */
    private Calendar selectedCalendar() {
        Calendar selected = (Calendar) mCalendar.clone();
        selected.set(Calendar.MILLISECOND, 0);
        selected.set(Calendar.DAY_OF_MONTH, 1);
        selected.set(Calendar.YEAR, mPickers[0].getValue());
        selected.set(Calendar.MONTH, mPickers[1].getValue() - 1);
        for (int i = 2; i < mPickers.length; i++) {
            selected.set(FIELDS[i], mPickers[i].getValue());
        }
        return selected;
    }
}
