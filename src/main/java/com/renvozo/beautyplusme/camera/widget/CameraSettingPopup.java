/*
 * Shows a full-width popup with three camera options, each backed by CameraConfig:
 * touch-to-capture, a capture delay and automatic face lift. The constructor reads each stored
 * value to set the starting view state. It then attaches a listener that first writes the new
 * value back to CameraConfig and only then notifies the optional OnSettingChangeListener. The
 * listener can be set at any time after construction; changes made while it is null are still
 * saved but not reported.
 */
package com.renvozo.beautyplusme.camera.widget;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import com.renvozo.beautyplusme.settings.CameraConfig;
import com.renvozo.plusme.R;

public class CameraSettingPopup extends PopupWindow {

    private Context context;
    private CheckBox touchCaptureBox;
    private CheckBox timingBox;
    private CheckBox autoFaceLiftBox;

    public CameraSettingPopup(Context context) {
        super(context);
        // Kept for the checkbox listeners, which read and write CameraConfig through it after
        // construction.
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.camera_setting, null);

        touchCaptureBox = (CheckBox) view.findViewById(R.id.cb_touch_take_picture);
        touchCaptureBox.setChecked(CameraConfig.isSupportTouchTakePicture(this.context));
        touchCaptureBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CameraConfig.setSupportTouchTakePicture(CameraSettingPopup.this.context, isChecked);
                if (listener != null) {
                    listener.onTouchCaptureChanged(isChecked);
                }
            }
        });

        // The delay box is a CheckBox, but its checked state carries no meaning. Its drawable,
        // text and color show which one of the three stored delay types is active.
        timingBox = (CheckBox) view.findViewById(R.id.cb_timing_take_picture);
        // 0: 无延时, 1: 3秒, 2: 5秒
        switch (CameraConfig.getCameraTakePhotoType(this.context)) {
            case CameraConfig.PHOTO_TYPE_NO_DELAY:
                timingBox.setCompoundDrawablesWithIntrinsicBounds(null,
                        this.context.getResources().getDrawable(R.drawable.camera_popup_setting_timing_none),
                        null, null);
                timingBox.setText(R.string.camera_popup_setting_timing_normal);
                timingBox.setTextColor(this.context.getResources().getColor(R.color.camera_popup_setting_text_color));
                break;
            case CameraConfig.PHOTO_TYPE_DELAY_3S:
                timingBox.setCompoundDrawablesWithIntrinsicBounds(null,
                        this.context.getResources().getDrawable(R.drawable.camera_popup_setting_timing_3_checked),
                        null, null);
                timingBox.setText(R.string.camera_popup_setting_timming_3);
                timingBox.setTextColor(this.context.getResources().getColor(R.color.color_fb5986));
                break;
            case CameraConfig.PHOTO_TYPE_DELAY_5S:
                timingBox.setCompoundDrawablesWithIntrinsicBounds(null,
                        this.context.getResources().getDrawable(R.drawable.camera_popup_setting_timing_5_checked),
                        null, null);
                timingBox.setText(R.string.camera_popup_setting_timming_5);
                timingBox.setTextColor(this.context.getResources().getColor(R.color.color_fb5986));
                break;

        }

        timingBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int type = CameraConfig.getCameraTakePhotoType(CameraSettingPopup.this.context);
                switch (type) {
                    case CameraConfig.PHOTO_TYPE_NO_DELAY:
                        type = CameraConfig.PHOTO_TYPE_DELAY_3S;
                        buttonView.setCompoundDrawablesWithIntrinsicBounds(null,
                                CameraSettingPopup.this.context.getResources().getDrawable(R.drawable.camera_popup_setting_timing_3_checked),
                                null, null);
                        buttonView.setText(R.string.camera_popup_setting_timming_3);
                        buttonView.setTextColor(CameraSettingPopup.this.context.getResources().getColor(R.color.color_fb5986));
                        break;
                    case CameraConfig.PHOTO_TYPE_DELAY_3S:
                        type = CameraConfig.PHOTO_TYPE_DELAY_5S;
                        buttonView.setCompoundDrawablesWithIntrinsicBounds(null,
                                CameraSettingPopup.this.context.getResources().getDrawable(R.drawable.camera_popup_setting_timing_5_checked),
                                null, null);
                        buttonView.setText(R.string.camera_popup_setting_timming_5);
                        buttonView.setTextColor(CameraSettingPopup.this.context.getResources().getColor(R.color.color_fb5986));
                        break;
                    case CameraConfig.PHOTO_TYPE_DELAY_5S:
                        type = CameraConfig.PHOTO_TYPE_NO_DELAY;
                        buttonView.setCompoundDrawablesWithIntrinsicBounds(null,
                                CameraSettingPopup.this.context.getResources().getDrawable(R.drawable.camera_popup_setting_timing_none),
                                null, null);
                        buttonView.setText(R.string.camera_popup_setting_timing_normal);
                        buttonView.setTextColor(CameraSettingPopup.this.context.getResources().getColor(R.color.camera_popup_text_normal));
                        break;
                }
                // A stored value outside the three cases falls through the switch and is written
                // back unchanged, and the listener still receives it.
                CameraConfig.setCameraTakePhotoType(CameraSettingPopup.this.context, type);
                if (listener != null) {
                    listener.onTimingChanged(type);
                }
            }
        });

        autoFaceLiftBox = (CheckBox) view.findViewById(R.id.cb_auto_face_lift);
        autoFaceLiftBox.setChecked(CameraConfig.isCameraSettingSmartBeauty(this.context));
        autoFaceLiftBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the new value before notifying, so a listener that reads CameraConfig sees
                // the new setting.
                CameraConfig.setCameraSettingSmartBeauty(CameraSettingPopup.this.context, isChecked);
                if (listener != null) {
                    listener.onAutoFaceLiftChanged(isChecked);
                }
            }
        });

        // Devices whose Build.MODEL equals this string get no animation style; every other device
        // uses setting_pop_anim.
        if (!Build.MODEL.equals("LT22i"))
            setAnimationStyle(R.style.setting_pop_anim);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view);
        setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.transparent));
    }

    /**
     * Optional callback, null until setListener is called; every notification checks it first.
     */
    private OnSettingChangeListener listener = null;

    public OnSettingChangeListener getListener() {
        return listener;
    }

    public void setListener(OnSettingChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives each setting after it has been saved to CameraConfig; onTimingChanged gets the new
     * delay type constant.
     */
    public interface OnSettingChangeListener {

        public void onTimingChanged(int value);

        public void onTouchCaptureChanged(boolean value);

        public void onAutoFaceLiftChanged(boolean value);
    }

}
