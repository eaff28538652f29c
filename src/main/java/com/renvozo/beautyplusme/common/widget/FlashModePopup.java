/*
 * Shows a small popup of flash-mode icons, limited to the modes the camera reports as supported,
 * and turns a tap into a flash mode. The constructor inflates the layout, hides the icon of each
 * unsupported mode and connects only the supported ones to onClick. onClick saves the chosen mode
 * to CameraConfig and then tells the optional listener. The caller passes the supported list at
 * construction and shows the popup itself.
 */
package com.renvozo.beautyplusme.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.renvozo.beautyplusme.settings.CameraConfig;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.plusme.R;

import java.util.List;

public class FlashModePopup extends PopupWindow implements View.OnClickListener {

    /**
     * Receives the mode after it has already been written to CameraConfig, so a listener that
     * reads the saved setting sees the new value.
     */
    public interface FlashModeListener {
        void onFlashModeSelected(MTCamera.FlashMode mode);
    }

    private Context context;

    private ImageView flashOffView;
    private ImageView flashOnView;
    private ImageView flashAutoView;
    private ImageView flashLightView;

    /**
     * Optional; while it is null, taps are saved but nobody is notified.
     */
    private FlashModeListener listener = null;

    public FlashModeListener getListener() {
        return listener;
    }

    public void setListener(FlashModeListener listener) {
        this.listener = listener;
    }

    public FlashModePopup(Context context, List<MTCamera.FlashMode> supportFlash) {
        super(context);
        this.context = context;

        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.camera_flash_setting, null);
        flashOffView = (ImageView) layout.findViewById(R.id.flashOff);
        flashOnView = (ImageView) layout.findViewById(R.id.flashOn);
        flashAutoView = (ImageView) layout.findViewById(R.id.flashAuto);
        flashLightView = (ImageView) layout.findViewById(R.id.flashLight);

        // An unsupported mode is removed with GONE rather than disabled, so it takes no space and
        // gets no click listener; for example, a list holding only OFF and AUTO leaves two icons.
        if (supportFlash.contains(MTCamera.FlashMode.OFF)) {
            flashOffView.setOnClickListener(this);
        } else {
            flashOffView.setVisibility(View.GONE);
        }

        if (supportFlash.contains(MTCamera.FlashMode.ON)) {
            flashOnView.setOnClickListener(this);
        } else {
            flashOnView.setVisibility(View.GONE);
        }

        if (supportFlash.contains(MTCamera.FlashMode.AUTO)) {
            flashAutoView.setOnClickListener(this);
        } else {
            flashAutoView.setVisibility(View.GONE);
        }

        if (supportFlash.contains(MTCamera.FlashMode.TORCH)) {
            flashLightView.setOnClickListener(this);
        } else {
            flashLightView.setVisibility(View.GONE);
        }

        // The animation style is skipped for one device model only; every other model gets it.
        if(!Build.MODEL.equals("LT22i")) {
            setAnimationStyle(R.style.flash_pop_anim);
        }

        // Wrap-content sizing lets the popup fit however many icons stayed visible.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(layout);

        // The popup background is a transparent drawable, so the window adds no visible frame of
        // its own.
        Drawable drawable = this.context.getResources().getDrawable(R.drawable.transparent);
        this.setBackgroundDrawable(drawable);
    }


    @Override
    public void onClick(View v) {
        // Only the four icons register this listener, so the default branch is reached by the auto
        // icon.
        MTCamera.FlashMode mode;
        switch (v.getId()) {
            case R.id.flashOff:
                mode = MTCamera.FlashMode.OFF;
                // The saved form is the enum's toString text, so whatever reads CameraConfig back
                // must parse that same text.
                CameraConfig.setCameraFlashMode(context, MTCamera.FlashMode.OFF.toString());
                break;

            case R.id.flashOn:
                mode = MTCamera.FlashMode.ON;
                CameraConfig.setCameraFlashMode(context, MTCamera.FlashMode.ON.toString());
                break;

            case R.id.flashLight:
                mode = MTCamera.FlashMode.TORCH;
                CameraConfig.setCameraFlashMode(context, MTCamera.FlashMode.TORCH.toString());
                break;

            default:
                mode = MTCamera.FlashMode.AUTO;
                CameraConfig.setCameraFlashMode(context, MTCamera.FlashMode.AUTO.toString());
                break;
        }

        // The mode is saved before this check, so the choice persists even when no listener is
        // set.
        if (listener != null) {
            listener.onFlashModeSelected(mode);
        }
    }
}
