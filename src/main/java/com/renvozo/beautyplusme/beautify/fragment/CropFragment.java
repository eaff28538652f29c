/*
 * Lets the user pick a crop region on the current image and performs the cut when the edit is
 * applied. onCreateView takes a display bitmap and a full-size bitmap from a new CropController.
 * It gives EditCropView the smaller one, together with the width ratio between the two, and wires
 * the RadioGroup so that each button picks a free or fixed aspect mode. onViewCreated checks the
 * free-mode button so that this mode is active first. applyChanges runs the cut on a worker thread
 * behind a waiting dialog, and lets the base class finish only after that.
 */
package com.renvozo.beautyplusme.beautify.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.commsource.utils.ThreadUtil;
import com.commsource.utils.ToastUtils;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.beautify.nativecontroller.CropController;
import com.renvozo.beautyplusme.beautify.utils.OperatorMenuHelper;
import com.renvozo.beautyplusme.beautify.widget.EditCropView;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.plusme.R;

/*******************
 * 裁剪界面，支持手指拖动，确定裁剪位置
 */
public class CropFragment extends BaseBeautifyFragment implements EditCropView.EditCropErrorListener {

    private EditCropView cropView;
    private RadioGroup modeGroup;
    private CropController imageController;

    private String selectedRatio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.beauty_crop_fragment, container, false);
        imageController = new CropController();
        NativeBitmap thumbPic = imageController.getShowBitmap();
        NativeBitmap shotPic = imageController.getRealBitmap();
        cropView = (EditCropView) view.findViewById(R.id.ecv_beauty_crop_view);
        if (thumbPic != null && shotPic != null) {
            cropView.setTargetBitmap(thumbPic.getImage());
            // The ratio maps display pixels to full-size pixels. For example, a 3000-px-wide real
            // bitmap and a 1000-px-wide thumbnail give 3.0.
            cropView.setDisplayRatio((float) shotPic.getWidth() / thumbPic.getWidth());
        }
        cropView.setOnEditCropViewErrorListener(this);

        modeGroup = (RadioGroup) view.findViewById(R.id.rg_beauty_crop_mode);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // While the crop view is locked, a mode change does not reach the crop view. A
                // crop that is too small only brings up the toast.
                if (cropView.isLocked()) {
                    if (cropView.isCropTooSmall()) {
                        onCropTooSmall();
                    }
                    return;
                }

                switch (checkedId) {
                    case R.id.rbtn_beauty_free_mode:
                        cropView.switchCropRateByMode(EditCropView.CutMode.MOED_FREE_CUT);
                        // selectedRatio keeps a label for the chosen mode, and nothing in this
                        // class reads it.
                        selectedRatio = "自由";
                        break;
                    case R.id.rbtn_beauty_1_1_mode:
                        cropView.switchCropRateByMode(EditCropView.CutMode.MOED_1_1);
                        selectedRatio = "1:1";
                        break;
                    case R.id.rbtn_beauty_3_4_mode:
                        cropView.switchCropRateByMode(EditCropView.CutMode.MOED_3_4);
                        selectedRatio = "3:4";
                        break;
                    case R.id.rbtn_beauty_4_3_mode:
                        cropView.switchCropRateByMode(EditCropView.CutMode.MOED_4_3);
                        selectedRatio = "4:3";
                        break;
                    case R.id.rbtn_beauty_9_16_mode:
                        cropView.switchCropRateByMode(EditCropView.CutMode.MOED_9_16);
                        selectedRatio = "9:16";
                        break;
                    case R.id.rbtn_beauty_16_9_mode:
                        cropView.switchCropRateByMode(EditCropView.CutMode.MOED_16_9);
                        selectedRatio = "16:9";
                        break;
                }
            }
        });
        OperatorMenuHelper.restoreMenuHeight(modeGroup);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText(R.string.beauty_main_edit_crop);
        setHelpVisible(false);
        // The listener is registered before this check, so it runs now, puts the crop view into
        // free mode and sets selectedRatio.
        modeGroup.check(R.id.rbtn_beauty_free_mode);
    }

    @Override
    protected void applyChanges() {
        // An unchanged crop, a missing activity or a missing controller goes straight to the base
        // class, with no cut and no dialog.
        boolean needCut = cropView.isCropChanged();
        if (!needCut || activity == null || imageController == null) {
            super.applyChanges();
            return;
        }

        this.showWaitingDialog();
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The cut runs off the UI thread and uses the crop view's current selection.
                imageController.cutImage(cropView.getCropSelectedRectFRatio());
                // The UI step is posted only while the activity is alive and this fragment is
                // still added.
                if (activity != null && !activity.isFinishing() && isAdded()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissWaitingDialog();
                            // CropFragment.super calls the base implementation; calling this
                            // override instead would start another cut.
                            CropFragment.super.applyChanges();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void cancelChanges() {
        super.cancelChanges();
    }


    @Override
    public void onCropTooSmall() {
        // Runs both when EditCropView reports an error through the listener interface and when the
        // mode listener finds a locked crop that is too small.
        ToastUtils.show(BeautyPlusMeApplication.getApplication(), R.string.beauty_main_edit_image_so_small_or_cut_more);
    }
}
