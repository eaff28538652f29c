package com.renvozo.beautyplusme.common.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * The waiting dialog, in the given theme.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }
}
