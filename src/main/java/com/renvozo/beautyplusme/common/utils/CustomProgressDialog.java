package com.renvozo.beautyplusme.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A progress dialog with no title bar; its caller sets the content.
 */
public class CustomProgressDialog extends Dialog {
    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
