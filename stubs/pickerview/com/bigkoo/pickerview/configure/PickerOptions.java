// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview.configure): what a builder collects for its picker.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;
    /** Which of year, month, day, hour, minute, second a time picker shows. */
    public boolean[] type = new boolean[]{true, true, true, false, false, false};
    /** The unit after each time column (year ... second); null shows none. */
    public String[] labels = new String[6];
    public boolean isCenterLabel = true;
    /** Whether a touch outside the picker closes it. */
    public boolean cancelable = true;
    public int submitColor = Color.parseColor("#057DFF");
    public int cancelColor = Color.parseColor("#057DFF");
}
