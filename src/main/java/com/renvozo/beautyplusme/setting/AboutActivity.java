/*
 * Shows the app's installed version name, prefixed with "V ", on an about screen whose back button
 * closes it. onCreate sets the layout, then finds the views, then binds the listener, then fills
 * in the version; the later steps rely on the fields that the view lookup assigns.
 */
package com.renvozo.beautyplusme.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvozo.beautyplusme.common.activity.BaseActivity;
import com.renvozo.plusme.R;

public class AboutActivity extends BaseActivity implements OnClickListener{
    private Button backButton;
    private TextView versionText;

    protected void initViews() {
        backButton = (Button) this.findViewById(R.id.btn_left);
        versionText = (TextView) this.findViewById(R.id.app_version);
    }

    protected void bindListeners() {
        backButton.setOnClickListener(this);
    }

    /**
     * Looks up this app's own package info with no extra flags, so a version name of 2.1.0 is
     * shown as "V 2.1.0". If the lookup throws, the stack trace is printed and the text view keeps
     * whatever text the layout gave it.
     */
    protected void showVersion() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            String newVersion = "V " + version;
            versionText.setText(newVersion);
        } catch (NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so every other id falls to the
        // empty default.
        int id = v.getId();
        switch (id) {
        case R.id.btn_left:
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_update);
        initViews();
        bindListeners();
        showVersion();
    }
}
