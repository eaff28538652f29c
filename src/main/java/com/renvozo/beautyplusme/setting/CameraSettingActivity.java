/*
 * Camera settings screen with four toggles backed by stored preferences and a row that picks image
 * quality. onCreate restores each toggle from its stored value, and the shared ToggleListener
 * writes each change back and shows or hides the slider view for that option. Turning the shutter
 * sound off may send the user to the system notification-policy access screen; onActivityResult
 * then either stores the off state or switches the toggle back on, depending on whether access was
 * granted. When the window gains focus, the slider animation is replayed for each option that is
 * on.
 */
package com.renvozo.beautyplusme.setting;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvozo.beautyplusme.common.activity.BaseActivity;
import com.renvozo.beautyplusme.common.utils.MemInfoUtil;
import com.renvozo.beautyplusme.common.utils.SliderAnimUtils;
import com.renvozo.beautyplusme.settings.CameraConfig;
import com.renvozo.beautyplusme.settings.PictureQualitySettings;
import com.renvozo.library.camera.CameraPreferences;
import com.renvozo.plusme.R;

public class CameraSettingActivity extends BaseActivity implements OnClickListener {
    private ToggleButton soundToggle;
    private ToggleButton takePictureSoundToggle;
    private TextView imageQualityText;
    /**
     * Request code for the notification-policy access screen; onActivityResult compares the
     * returned code against this value.
     */
    private final int requestCode = 17;

    private void showImageQualityDialog() {
        QualityDialog imageQualityDialog = new QualityDialog(this, R.style.updateDialog);
        imageQualityDialog.show();
        // The label is refreshed only when the dialog closes, so it shows whatever quality the
        // dialog stored.
        imageQualityDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                refreshImageQualityText();
            }
        });
    }

    /**
     * Reads the stored quality and sets the matching label. On a device with 512 MB or less of
     * total memory, a stored high setting is written back as medium first; for example 512 MB with
     * high stores medium and shows the normal label. A value that matches none of the three
     * constants leaves the text unchanged.
     */
    private void refreshImageQualityText() {
        int imageQuality = PictureQualitySettings.getPictureQuality(this);
        final long totalMem = MemInfoUtil.getTotalMemoryMb();
        if (totalMem <= 512 && imageQuality == PictureQualitySettings.QUALITY_HIGH) {
            PictureQualitySettings.setPictureQuality(this, PictureQualitySettings.QUALITY_MEDIUM);
            imageQuality = PictureQualitySettings.QUALITY_MEDIUM;
        }
        if (imageQuality == PictureQualitySettings.QUALITY_LOW) {
            imageQualityText.setText(getString(R.string.setting_image_quality_lower));
        }
        if (imageQuality == PictureQualitySettings.QUALITY_MEDIUM) {
            imageQualityText.setText(getString(R.string.setting_image_quality_normal));
        }
        if (imageQuality == PictureQualitySettings.QUALITY_HIGH) {
            imageQualityText.setText(getString(R.string.setting_image_quality_higher));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (requestCode == this.requestCode && notificationManager.isNotificationPolicyAccessGranted()) {
            SliderAnimUtils.hideSlider(CameraSettingActivity.this, R.id.slider_takepicture_sound);
            CameraConfig.setSoundTakePictureSetting(CameraSettingActivity.this, false);
        } else if(!notificationManager.isNotificationPolicyAccessGranted()) {
            SliderAnimUtils.showSlider(CameraSettingActivity.this, R.id.slider_takepicture_sound);
            takePictureSoundToggle.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
        case R.id.btn_camera_setting_go_back:
            this.finish();
            break;
        // Opens the quality dialog; the label updates when it is dismissed.
        case R.id.rl_camera_setting_image_quality:
            showImageQualityDialog();
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_camera_setting);

        this.findViewById(R.id.btn_camera_setting_go_back).setOnClickListener(this);

        // Each toggle's checked state is set before its listener is attached, so restoring the
        // saved values does not write preferences or move sliders.
        ToggleButton btFrontCameraMirror = (ToggleButton) this.findViewById(R.id.tb_front_camera_mirror);
        btFrontCameraMirror.setChecked(CameraPreferences.isFrontCameraMirror(this));
        btFrontCameraMirror.setOnCheckedChangeListener(new ToggleListener());

        soundToggle = (ToggleButton) this.findViewById(R.id.tb_sound);
        final boolean isSoundOpen = CameraConfig.isSoundSetting(CameraSettingActivity.this);
        soundToggle.setChecked(isSoundOpen);
        soundToggle.setOnCheckedChangeListener(new ToggleListener());

        takePictureSoundToggle = (ToggleButton) this.findViewById(R.id.tb_takepicture_sound);
        takePictureSoundToggle.setChecked(CameraConfig.isSoundTakePictureSetting(CameraSettingActivity.this));
        takePictureSoundToggle.setOnCheckedChangeListener(new ToggleListener());

        ToggleButton btSaveOriginal = (ToggleButton) this.findViewById(R.id.tb_saveori);
        btSaveOriginal.setChecked(CameraConfig.isSaveOriginalImage(this));
        btSaveOriginal.setOnCheckedChangeListener(new ToggleListener());

        this.findViewById(R.id.rl_camera_setting_image_quality).setOnClickListener(this);

        imageQualityText = (TextView) this.findViewById(R.id.tv_image_quality);
        // Filling the label on entry also applies the low-memory downgrade from high to medium.
        refreshImageQualityText();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && CameraPreferences.isFrontCameraMirror(this) == true) {
            SliderAnimUtils.playSliderAnim(CameraSettingActivity.this, R.id.slider_front_camera_mirror);
        }
        if (hasFocus && CameraConfig.isSoundSetting(CameraSettingActivity.this) == true) {
            SliderAnimUtils.playSliderAnim(CameraSettingActivity.this, R.id.slider_sound);
        }
        if (hasFocus && CameraConfig.isSoundTakePictureSetting(CameraSettingActivity.this) == true) {
            SliderAnimUtils.playSliderAnim(CameraSettingActivity.this, R.id.slider_takepicture_sound);
        }
        if (hasFocus && CameraConfig.isSaveOriginalImage(this) == true) {
            SliderAnimUtils.playSliderAnim(CameraSettingActivity.this, R.id.slider_saveori);
        }
    }

    /**
     * Keeps no state, so the separate instance given to each toggle behaves the same; it
     * dispatches on the id of the changed button, and each case stores the value and shows or
     * hides that option's slider.
     */
    private class ToggleListener implements OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
            case R.id.tb_front_camera_mirror:
                CameraPreferences.setFrontCameraMirror(CameraSettingActivity.this, isChecked);
                if (isChecked) {
                    SliderAnimUtils.showSlider(CameraSettingActivity.this, R.id.slider_front_camera_mirror);
                } else {
                    SliderAnimUtils.hideSlider(CameraSettingActivity.this, R.id.slider_front_camera_mirror);
                }
                break;
            case R.id.tb_sound:
                CameraConfig.setSoundSetting(CameraSettingActivity.this, isChecked);
                if (isChecked) {
                    SliderAnimUtils.showSlider(CameraSettingActivity.this, R.id.slider_sound);
                } else {
                    SliderAnimUtils.hideSlider(CameraSettingActivity.this, R.id.slider_sound);
                }
                // The toggle already holds this state, so the call changes nothing and does not
                // fire the listener again.
                soundToggle.setChecked(isChecked);
                break;
            case R.id.tb_takepicture_sound:
                // Turning the shutter sound on stores it at once. Turning it off on Android N or
                // later without notification-policy access opens the system access screen and
                // defers storing to onActivityResult. In every other case the off state is stored
                // directly.
                if (isChecked) {
                    SliderAnimUtils.showSlider(CameraSettingActivity.this, R.id.slider_takepicture_sound);
                    CameraConfig.setSoundTakePictureSetting(CameraSettingActivity.this, isChecked);
                } else {
                    SliderAnimUtils.hideSlider(CameraSettingActivity.this, R.id.slider_takepicture_sound);
                    NotificationManager notificationManager = (NotificationManager) CameraSettingActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                        !notificationManager.isNotificationPolicyAccessGranted()) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        startActivityForResult(intent, requestCode);
                    } else {
                        CameraConfig.setSoundTakePictureSetting(CameraSettingActivity.this, isChecked);
                    }
                }
                break;
            case R.id.tb_saveori:
                CameraConfig.setSaveOriginalImage(CameraSettingActivity.this, isChecked);
                if (isChecked) {
                    SliderAnimUtils.showSlider(CameraSettingActivity.this, R.id.slider_saveori);
                } else {
                    SliderAnimUtils.hideSlider(CameraSettingActivity.this, R.id.slider_saveori);
                }
                break;
            default:
                break;
            }
        }
    }
}
