/*
 * Shows Android toasts through one shared Toast held in a static field, plus a separate centered
 * toast made on each call. prepare must run before the other show methods, since they reuse that
 * shared Toast. release drops the Toast, so prepare has to run again afterwards. Each show call on
 * the shared Toast replaces its text and shows it again instead of making a new toast.
 */
package com.renvozo.library.util.ui.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastHelper {
    private static Toast toast = null;
    private static WeakReference<Context> contextRef = null;
    public static int LENGTH_SHORT =0;
    public static int LENGTH_LONG = 1;

    /**
     * 释放一些静态资源
     */
    public static void release(){
        toast = null;
        System.gc();
    }

    public static void showMessageRes(int id) {
        try {
            // Before prepare, or after release, toast is null, so the NullPointerException is
            // caught and printed and nothing is shown.
            ToastHelper.toast.setText(id);
            ToastHelper.toast.show();
        } catch (NullPointerException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 关联一个context的Toast
     */
    public static void prepare(Context context) {
        // Rebuilds when no context was recorded, when the context differs from the recorded one,
        // or when release cleared the toast. The Toast itself uses the application context; the
        // weak reference is kept only for this comparison.
        if( contextRef == null || contextRef.get() != context || ToastHelper.toast == null) {
            contextRef = new WeakReference<Context>(context);
            ToastHelper.toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
    }

    public static void showCentered(Context context, String text) {
        try {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }catch (NullPointerException e){
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public static void showMessage(String text) {
        try {
            // The duration stays as last set on the shared Toast, so after showLong this also
            // shows for the long duration.
            ToastHelper.toast.setText(text);
            ToastHelper.toast.show();
        }catch (NullPointerException e){
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public static void showMessageWithDuration(String text, int duration) {
        // Out-of-range values fall back to short: a duration of 5 becomes Toast.LENGTH_SHORT.
        if(duration <Toast.LENGTH_SHORT || duration >Toast.LENGTH_LONG)
            duration = Toast.LENGTH_SHORT;

        if(ToastHelper.toast!= null){
            ToastHelper.toast.setDuration(duration);
            ToastHelper.toast.setText(text);
            ToastHelper.toast.show();
        }
    }

    /**
     * 显示长的Toast
     */
    public static void showLong(String text){
        if(ToastHelper.toast!= null){
            ToastHelper.toast.setDuration(Toast.LENGTH_LONG);
            ToastHelper.toast.setText(text);
            ToastHelper.toast.show();
        }
    }
}
