/*
 * Main settings menu: onClick dispatches each row or button to the camera, effect, language or
 * about screen, to a feedback email, or to the rating page. Closing through the close button or
 * the back key finishes the activity and then applies the close transition through ActivityUtils.
 */
package com.renvozo.beautyplusme.setting;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.commsource.utils.ToastUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvozo.beautyplusme.common.activity.BaseActivity;
import com.renvozo.beautyplusme.common.utils.ActivityUtils;
import com.renvozo.beautyplusme.common.utils.EmailFeedbackUtil;
import com.renvozo.beautyplusme.settings.ShareSettings;
import com.renvozo.plusme.R;

public class SettingActivity extends BaseActivity implements OnClickListener {
    /**
     * 打开反馈界面
     */
    private void openFeedback() {
        EmailFeedbackUtil.sendFeedbackEmail(this);
        // Called right after the email flow is launched, so the slide animation applies to that
        // transition.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    protected void initClickListeners() {
        // 关闭
        findViewById(R.id.btn_close).setOnClickListener(this);
        // 关于 beautyplus 美人眸
        findViewById(R.id.setting_about).setOnClickListener(this);
        // 反馈
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        // 给美人眸好评
        findViewById(R.id.setting_rate_us).setOnClickListener(this);
        // 语言设置
        findViewById(R.id.setting_language).setOnClickListener(this);
        //美肌相机效果
        findViewById(R.id.btn_setting_camera_effect).setOnClickListener(this);
        // 相机设置
        findViewById(R.id.setting_camera).setOnClickListener(this);
    }

    /**
     * Builds the progress dialog with the update-checking text, blocks dismissal by touching
     * outside it, shows it and returns it so the caller can dismiss it.
     */
    protected Dialog showProgressDialog() {
        Dialog dialog = new Dialog(this, R.style.progressdialog);
        dialog.setContentView(R.layout.mtprogress_dialog_view);

        TextView text = (TextView) dialog.findViewById(R.id.txt_progress);
        text.setText(R.string.setting_checking_update);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.btn_close:
            // The close transition is applied right after finish so that it replaces the default
            // exit animation.
            finish();
            ActivityUtils.applyCloseTransition(this);
            break;
        case R.id.setting_camera:
            Intent intent = new Intent(SettingActivity.this, CameraSettingActivity.class);
            startActivity(intent);
            break;
        case R.id.btn_setting_camera_effect:
            intent = new Intent(SettingActivity.this, EffectSettingActivity.class);
            startActivity(intent);
            break;
        case R.id.setting_language:
            intent = new Intent(SettingActivity.this, LanguageSettingActivity.class);
            startActivity(intent);
            break;
        case R.id.setting_feedback:
            openFeedback();
            break;
        case R.id.setting_rate_us:
            // The rating URL comes from a string resource and is opened with ACTION_VIEW. The
            // praise dialog flag is cleared only if startActivity returns normally. Any exception,
            // such as no app being able to handle the link, prints the stack trace, shows a
            // failure toast and leaves the flag unchanged.
            try {
                Uri uri = Uri.parse(getString(R.string.software_grade_url));
                Intent gradeIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(gradeIntent);

                ShareSettings.setPraiseDialogNeeded(SettingActivity.this, false);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                ToastUtils.showToast(SettingActivity.this, R.string.open_failed);
            }
            break;
        case R.id.setting_about:
            startActivity(new Intent(this, AboutActivity.class));
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_setting);

        initClickListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ActivityUtils.applyCloseTransition(this);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
