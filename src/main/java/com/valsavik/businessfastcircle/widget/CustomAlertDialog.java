package com.valsavik.businessfastcircle.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Bare AlertDialog for the bottom sheets (comment input, picture source, share): the callers show
 * it, then put their own view into its window with getWindow().setContentView and place the
 * window themselves.
 */
public class CustomAlertDialog extends AlertDialog {

    public CustomAlertDialog(Context context) {
        super(context);
    }
}
