/*
 * Shows a wrap-content popup with two image views, inflated from a layout, for turning the lighten
 * setting off or on. Each click stores the choice in lightenOn and reports it to the optional
 * listener. The popup animation style is skipped on one device model, and the background is set to
 * a transparent drawable.
 */
package com.renvozo.beautyplusme.camera.widget;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.renvozo.plusme.R;

public class LightenPopupWindow extends PopupWindow implements View.OnClickListener {

    private ImageView lightenOffView;
    private ImageView lightenOnView;
    private OnLightenListener listener = null;


    public OnLightenListener getListener() {
        return listener;
    }

    public void setListener(OnLightenListener listener) {
        this.listener = listener;
    }



    public interface OnLightenListener {
        public void onLightenChanged(boolean isLightenOn);
    }

    public LightenPopupWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.camera_lighten_setting, null);
        this.lightenOffView = (ImageView) view.findViewById(R.id.lightenOff);
        this.lightenOnView = (ImageView) view.findViewById(R.id.lightenOn);



        this.lightenOffView.setOnClickListener(this);
        this.lightenOnView.setOnClickListener(this);

        if (!Build.MODEL.equals("LT22i")) {
            setAnimationStyle(R.style.flash_pop_anim);
        }
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
    }

    /**
     * Holds the last choice and starts false. A click on any view other than the two options also
     * resets it to false.
     */
    boolean lightenOn = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {



            case R.id.lightenOff:

                this.lightenOn = false;

                break;
            case R.id.lightenOn:

                this.lightenOn = true;

                break;
            default:
                this.lightenOn = false;
                break;
        }

        // With no listener set, the choice is only stored.
        if ((listener != null) ){
            listener.onLightenChanged(this.lightenOn);
        }

    }
}
