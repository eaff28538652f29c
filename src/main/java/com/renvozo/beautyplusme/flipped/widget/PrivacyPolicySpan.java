/*
 * A clickable text span that opens a fixed privacy-policy web page in whatever app handles a VIEW
 * intent, drawn in a fixed color without underline.
 */
package com.renvozo.beautyplusme.flipped.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.renvozo.plusme.R;

public class PrivacyPolicySpan extends ClickableSpan {
    private Activity activity;

    public PrivacyPolicySpan(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        openPrivacyPolicy();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // super sets the link color and underline first, and both are overridden here.
        ds.setColor(0xff507DAF);
        ds.setUnderlineText(false);
    }

    private void openPrivacyPolicy() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("http://privacy.example/en/privacy"));
            activity.startActivity(intent);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            Toast.makeText(activity, R.string.open_failed, Toast.LENGTH_LONG).show();
        }
    }

}
