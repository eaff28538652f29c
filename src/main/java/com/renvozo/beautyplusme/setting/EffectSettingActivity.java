/*
 * Settings screen with five effect toggles, each backed by a stored CameraConfig flag and paired
 * with an indicator view. initToggles restores each toggle before attaching its listener, so
 * setting up the screen writes nothing back. EffectToggleListener then stores each change and
 * shows or hides the indicator for that effect. When the window gains focus, onWindowFocusChanged
 * replays the indicator animation for every effect whose flag is on.
 */
package com.renvozo.beautyplusme.setting;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ToggleButton;

import com.renvozo.beautyplusme.common.activity.BaseActivity;
import com.renvozo.beautyplusme.common.utils.SliderAnimUtils;
import com.renvozo.beautyplusme.settings.CameraConfig;
import com.renvozo.plusme.R;

public class EffectSettingActivity extends BaseActivity implements OnClickListener {

    /**
     * In each block the checked state is set before the listener is attached; reversing the order
     * would make the restore call run the listener and write the flag back. The listener keeps no
     * state, so giving each toggle its own instance behaves the same as sharing one.
     */
    private void initToggles() {
        ToggleButton toggleSmartBeauty = (ToggleButton) findViewById(R.id.tb_setting_effect_smart_beauty);
        toggleSmartBeauty.setChecked(CameraConfig.isCameraSettingSmartBeauty(EffectSettingActivity.this));
        toggleSmartBeauty.setOnCheckedChangeListener(new EffectToggleListener());
        
        ToggleButton toggleSkinWhitening = (ToggleButton) findViewById(R.id.tb_setting_effect_skin_whitening);
        toggleSkinWhitening.setChecked(CameraConfig.isCameraSettingSkinWhitening(EffectSettingActivity.this));
        toggleSkinWhitening.setOnCheckedChangeListener(new EffectToggleListener());
        
        ToggleButton toggleDesaltDarkCircle = (ToggleButton) findViewById(R.id.tb_setting_effect_desalt_dark_circle);
        toggleDesaltDarkCircle.setChecked(CameraConfig.isCameraSettingDesaltDarkCircle(EffectSettingActivity.this));
        toggleDesaltDarkCircle.setOnCheckedChangeListener(new EffectToggleListener());
        
        ToggleButton toggleAcneSpot = (ToggleButton) findViewById(R.id.tb_setting_effect_acne_spot);
        toggleAcneSpot.setChecked(CameraConfig.isCameraSettingAcneSpot(EffectSettingActivity.this));
        toggleAcneSpot.setOnCheckedChangeListener(new EffectToggleListener());
        
        ToggleButton toggleSmartEmbellishLip = (ToggleButton) findViewById(R.id.tb_setting_effect_smart_embellish_lip);
        toggleSmartEmbellishLip.setChecked(CameraConfig.isCameraSettingSmartEmbellishLip(EffectSettingActivity.this));
        toggleSmartEmbellishLip.setOnCheckedChangeListener(new EffectToggleListener());
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_setting_effect_go_back:
                finish();
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups below and in initToggles, otherwise
        // findViewById finds none of these views.
        setContentView(R.layout.setting_effect_activity);
        
        findViewById(R.id.btn_setting_effect_go_back).setOnClickListener(this);
        
        initToggles();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus == true) {
           if (CameraConfig.isCameraSettingSmartBeauty(EffectSettingActivity.this) == true
                   && findViewById(R.id.rl_setting_effect_smart_beauty).getVisibility() == View.VISIBLE) {
               SliderAnimUtils.playSliderAnim(EffectSettingActivity.this, R.id.iv_setting_effect_smart_beauty);
           }
           if (CameraConfig.isCameraSettingSkinWhitening(EffectSettingActivity.this) == true) {
               SliderAnimUtils.playSliderAnim(EffectSettingActivity.this, R.id.iv_setting_effect_skin_whitening);
           }
           if (CameraConfig.isCameraSettingDesaltDarkCircle(EffectSettingActivity.this) == true) {
               SliderAnimUtils.playSliderAnim(EffectSettingActivity.this, R.id.iv_setting_effect_desalt_dark_circle);
           }
           if (CameraConfig.isCameraSettingAcneSpot(EffectSettingActivity.this) == true) {
               SliderAnimUtils.playSliderAnim(EffectSettingActivity.this, R.id.iv_setting_effect_acne_spot);
           }
           if (CameraConfig.isCameraSettingSmartEmbellishLip(EffectSettingActivity.this) == true) {
               SliderAnimUtils.playSliderAnim(EffectSettingActivity.this, R.id.iv_setting_effect_smart_embellish_lip);
            }
        }
    }
    
    /**
     * Dispatches on the id of the changed toggle. Each case stores the flag first, then shows the
     * indicator when checked or hides it when unchecked; unknown ids are ignored.
     */
    private class EffectToggleListener implements OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.tb_setting_effect_smart_beauty:
                    CameraConfig.setCameraSettingSmartBeauty(EffectSettingActivity.this, isChecked);
                    if (isChecked) {
                        SliderAnimUtils.showSlider(EffectSettingActivity.this, R.id.iv_setting_effect_smart_beauty);
                    } else {
                        SliderAnimUtils.hideSlider(EffectSettingActivity.this, R.id.iv_setting_effect_smart_beauty);
                    }
                    break;
                case R.id.tb_setting_effect_skin_whitening:
                    CameraConfig.setCameraSettingSkinWhitening(EffectSettingActivity.this, isChecked);
                    if (isChecked) {
                        SliderAnimUtils.showSlider(EffectSettingActivity.this, R.id.iv_setting_effect_skin_whitening);
                    } else {
                        SliderAnimUtils.hideSlider(EffectSettingActivity.this, R.id.iv_setting_effect_skin_whitening);
                    }
                    break;
                case R.id.tb_setting_effect_desalt_dark_circle:
                    CameraConfig.setCameraSettingDesaltDarkCircle(EffectSettingActivity.this, isChecked);
                    if (isChecked) {
                        SliderAnimUtils.showSlider(EffectSettingActivity.this, R.id.iv_setting_effect_desalt_dark_circle);
                    } else {
                        SliderAnimUtils.hideSlider(EffectSettingActivity.this, R.id.iv_setting_effect_desalt_dark_circle);
                    }
                    break;
                case R.id.tb_setting_effect_acne_spot:
                    CameraConfig.setCameraSettingAcneSpot(EffectSettingActivity.this, isChecked);
                    if (isChecked) {
                        SliderAnimUtils.showSlider(EffectSettingActivity.this, R.id.iv_setting_effect_acne_spot);
                    } else {
                        SliderAnimUtils.hideSlider(EffectSettingActivity.this, R.id.iv_setting_effect_acne_spot);
                    }
                    break;
                case R.id.tb_setting_effect_smart_embellish_lip:
                    CameraConfig.setCameraSettingSmartEmbellishLip(EffectSettingActivity.this, isChecked);
                    if (isChecked) {
                        SliderAnimUtils.showSlider(EffectSettingActivity.this, R.id.iv_setting_effect_smart_embellish_lip);
                    } else {
                        SliderAnimUtils.hideSlider(EffectSettingActivity.this, R.id.iv_setting_effect_smart_embellish_lip);
                    }
                    break;
                default:
                    break;
            }

        }
    }

}
