/*
 * Dialog for choosing one of three picture-quality levels, saved through PictureQualitySettings.
 * On creation it highlights the stored level. On devices with 512 MB of total memory or less it
 * hides the HD option and lowers a stored high quality to medium. A click saves the chosen level,
 * recolours the buttons so only that one shows the pressed colour, and dismisses the dialog. The
 * stored quality is used directly as an index into the button array, so quality values must lie in
 * 0..2 in the order standard, normal, HD.
 */
package com.renvozo.beautyplusme.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvozo.beautyplusme.common.utils.MemInfoUtil;
import com.renvozo.beautyplusme.settings.PictureQualitySettings;
import com.renvozo.plusme.R;

public class QualityDialog extends Dialog implements View.OnClickListener {
    /**
     * Slots hold standard, normal and HD in that order. Slot 2 stays null when the HD option is
     * hidden.
     */
    private TextView qualityBtn[] = new TextView[3];
    private Context context;

    public QualityDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.image_quality_dialog, null);
        setContentView(contentView);

        setCancelable(true);
        // The back key still cancels the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);

        qualityBtn[0] = (TextView) contentView.findViewById(R.id.tv_btn_standard);
        qualityBtn[0].setOnClickListener(this);

        qualityBtn[1] = (TextView) contentView.findViewById(R.id.tv_btn_normal);
        qualityBtn[1].setOnClickListener(this);

        int quality = PictureQualitySettings.getPictureQuality(context);
        // For example, a 512 MB device takes the else branch and loses HD, while a 1024 MB device
        // keeps it.
        if (MemInfoUtil.getTotalMemoryMb() > 512) {
            qualityBtn[2] = (TextView) contentView.findViewById(R.id.tv_btn_hd);
            qualityBtn[2].setOnClickListener(this);
        } else {
            // Low-memory devices: hide the HD option and fall back from HD to normal
            contentView.findViewById(R.id.divide_line_02).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_btn_hd).setVisibility(View.GONE);
            if (quality == PictureQualitySettings.QUALITY_HIGH) {
                // The stored setting is rewritten as well, so later readers of
                // PictureQualitySettings also see medium and not a high level this device no
                // longer offers.
                PictureQualitySettings.setPictureQuality(QualityDialog.this.context, PictureQualitySettings.QUALITY_MEDIUM);
                quality = PictureQualitySettings.QUALITY_MEDIUM;
            }
        }

        // Guards the HD slot, which is null when HD was hidden.
        if (qualityBtn[quality] != null) {
            qualityBtn[quality].setTextColor(context.getResources().getColor(R.color.image_quality_dialog_text_pressed));
        }
    }

    @Override
    public void onClick(View view) {
        // Selector colours that return the unchosen buttons to their normal look.
        ColorStateList textColor = context.getResources().getColorStateList(R.color.image_quality_dialog_text_color_sel);

        switch (view.getId()) {
            case R.id.tv_btn_standard:
                PictureQualitySettings.setPictureQuality(context, PictureQualitySettings.QUALITY_LOW);
                qualityBtn[0].setTextColor(context.getResources().getColor(R.color.image_quality_dialog_text_pressed));

                qualityBtn[1].setTextColor(textColor);
                // The HD button exists only when it was wired up in the constructor.
                if(qualityBtn[2] != null && qualityBtn[2].getVisibility() == View.VISIBLE) {
                    qualityBtn[2].setTextColor(textColor);
                }
                dismiss();
                break;
            case R.id.tv_btn_normal:
                PictureQualitySettings.setPictureQuality(context, PictureQualitySettings.QUALITY_MEDIUM);
                qualityBtn[0].setTextColor(textColor);

                qualityBtn[1].setTextColor(context.getResources().getColor(R.color.image_quality_dialog_text_pressed));
                if(qualityBtn[2] != null && qualityBtn[2].getVisibility() == View.VISIBLE) {
                    qualityBtn[2].setTextColor(textColor);
                }

                dismiss();
                break;
            // Only reachable on devices above the memory threshold, because only there does the HD
            // view get this listener.
            case R.id.tv_btn_hd:
                PictureQualitySettings.setPictureQuality(context, PictureQualitySettings.QUALITY_HIGH);
                qualityBtn[0].setTextColor(textColor);
                qualityBtn[1].setTextColor(textColor);
                if(qualityBtn[2] != null && qualityBtn[2].getVisibility() == View.VISIBLE) {
                    qualityBtn[2].setTextColor(context.getResources().getColor(R.color.image_quality_dialog_text_pressed));
                }
                dismiss();
        }
    }
}
