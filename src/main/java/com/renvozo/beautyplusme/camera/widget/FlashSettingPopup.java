/*
 * Shows a small popup of flash-mode buttons, built from the list of modes the camera reports. The
 * constructor hides each of the four buttons whose mode is missing from supportedFlashModes and
 * wires the rest to this class's onClick. onClick maps the tapped view to a Camera.Parameters
 * flash mode string and passes it to the optional OnFlashModeListener.
 */
package com.renvozo.beautyplusme.camera.widget;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.renvozo.plusme.R;

import java.util.List;

public class FlashSettingPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private ImageView flashOffView;
    private ImageView flashOnView;
    private ImageView flashAutoView;
    private ImageView flashTorchView;

    /**
     * supportedFlashModes must not be null. The button for a supported mode stays visible and
     * clickable; the button for an unsupported mode is set to GONE and gets no listener.
     */
    public FlashSettingPopup(Context context, List<String> supportedFlashModes) {
        super(context);
        this.context = context;

        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.camera_flash_setting, null);

        flashOffView = (ImageView) view.findViewById(R.id.flashOff);
        flashOnView = (ImageView) view.findViewById(R.id.flashOn);
        flashAutoView = (ImageView) view.findViewById(R.id.flashAuto);
        flashTorchView = (ImageView) view.findViewById(R.id.flashLight);

        if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            flashOffView.setOnClickListener(this);
        } else {
            flashOffView.setVisibility(View.GONE);
        }

        if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
            flashOnView.setOnClickListener(this);
        } else {
            flashOnView.setVisibility(View.GONE);
        }

        if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
            flashAutoView.setOnClickListener(this);
        } else {
            flashAutoView.setVisibility(View.GONE);
        }

        if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            flashTorchView.setOnClickListener(this);
        } else {
            flashTorchView.setVisibility(View.GONE);
        }

        // Devices whose Build.MODEL equals this string get no animation style; every other device
        // uses flash_pop_anim.
        if (!Build.MODEL.equals("LT22i"))
            setAnimationStyle(R.style.flash_pop_anim);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view);
        setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.transparent));
    }

    private OnFlashModeListener listener = null;

    public OnFlashModeListener getListener() {
        return listener;
    }

    public void setListener(OnFlashModeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Any id not matched below, R.id.flashAuto included, keeps this auto default.
        String flashMode = Camera.Parameters.FLASH_MODE_AUTO;
        switch (v.getId()) {
            case R.id.flashOff:
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
                break;
            case R.id.flashOn:
                flashMode = Camera.Parameters.FLASH_MODE_ON;
                break;
            case R.id.flashLight:
                flashMode = Camera.Parameters.FLASH_MODE_TORCH;
                break;
        }
        // The popup neither applies the mode nor dismisses itself; both are left to the listener.
        if (listener != null) {
            listener.onFlashModeChanged(flashMode);
        }
    }

    public interface OnFlashModeListener {
        public void onFlashModeChanged(String flashMode);
    }
}
