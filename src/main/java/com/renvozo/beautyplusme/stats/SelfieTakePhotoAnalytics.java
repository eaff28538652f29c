/*
 * Collects the settings used for one selfie shot and turns them into a map from analytics key
 * strings, read from resources, to readable Chinese labels. Camera screens feed the singleton
 * through its setters as the user changes options; collectParams then reads those fields together
 * with saved camera, quality and memory settings. No method here resets the fields, so each value
 * carries over to later shots until set again. collectParams also has a side effect: on devices
 * with at most 512 MB of memory it lowers a saved high picture quality to medium.
 */
package com.renvozo.beautyplusme.stats;

import android.content.Context;

import com.renvozo.beautyplusme.settings.CameraConfig;
import com.renvozo.beautyplusme.settings.PictureQualitySettings;
import com.renvozo.beautyplusme.common.utils.MemInfoUtil;
import com.renvozo.plusme.R;

import java.util.HashMap;
import java.util.Map;

public class SelfieTakePhotoAnalytics {
    /**
     * Lazily created by getInstance and shared by every caller.
     */
    private static SelfieTakePhotoAnalytics instance = null;
    // 0: default, 1: 触屏拍摄, 2: 音量键拍摄
    private int takePhotoMode = 0;
    private boolean frontCamera = false;
    /**
     * Camera flash mode string; only "torch", "on", "off" and "auto" produce a flash entry, so
     * null or any other value on the rear camera leaves the flash key out.
     */
    private String flashMode = null;
    private boolean lightOn = false;
    /**
     * 1 reports a 3 s delay, 2 a 5 s delay, and any other value no delay.
     */
    private int delayMode = 0;
    private boolean smartBeautyOn = false;
    /**
     * These two counts are written as plain decimal strings, e.g. 4 becomes "4".
     */
    private int manualFilterCount = 0;
    private int randomFilterCount = 0;
    private boolean touchSwitchOn = false;
    private boolean vignettingOn = false;
    private boolean blurOn = false;
    private boolean musicOn = false;
    // 0: default, 1: 使用过随机,  2: 只调整过滤镜, 3:调整过滤镜并使用了随机
    private int filterOperationType = 0;
    /**
     * Picks the suffix of the filter id entry when filterOperationType is non-zero, and the
     * random-used label only when the type is 1 or 3.
     */
    private boolean randomFilterChosen = false;
    /**
     * Combined with filterId into the process entry, e.g. filterId 9 and processIndex 3 give
     * "PFI9+3".
     */
    private int processIndex = 0;
    private int filterId = 0;

    /**
     * Reported together with blurOn as one of four labels, on or off each marked adjusted or not
     * adjusted; vignettingAdjusted does the same for vignettingOn.
     */
    private boolean blurAdjusted = false;
    private boolean vignettingAdjusted = false;

    /**
     * Optional; the head node entry is added only when this is non-null.
     */
    private String headNodeName;

    public static final String TAG = SelfieTakePhotoAnalytics.class.getName();


    public static SelfieTakePhotoAnalytics getInstance() {
        if (instance == null) {
            instance = new SelfieTakePhotoAnalytics();
        }
        return instance;
    }

    /**
     * Called before collectParams to record how the shot was triggered; the value stays until
     * changed.
     */
    public void setTakePhotoMode(int mode) {
        takePhotoMode = mode;
    }

    /**
     * Builds a fresh map on every call, one entry per reported item, keyed by the resource
     * strings; each branch below writes exactly one label for its key, except flash, ratio, head
     * node and quality, which can write none.
     */
    public void collectParams(Context context) {
        Map<String, String> bundle = new HashMap<String, String>();

//----默认---0  触屏拍摄---1  音量键拍摄---2 拍摄按钮

        if (takePhotoMode == 2) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_btn), "音量键拍摄");
        } else if (takePhotoMode == 1) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_btn), "触屏拍摄");
        } else {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_btn), "点击拍照按钮");
        }

//---开启---   1  关闭---   0

        if (lightOn) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_light), "开启");
        } else {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_light), "关闭");
        }

//----关闭延时
//-----延时3s
//----延时5s

        if (delayMode == 2) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_delay), "延时5s");
        } else if (delayMode == 1) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_delay), "延时3s");
        } else {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_delay), "关闭延时");
        }

//----开启---   1  关闭---   0

        if (touchSwitchOn) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_touch_switch), "开启");
        } else {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_touch_switch), "关闭");
        }

//---开启---   1  关闭---   0
        if (smartBeautyOn) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_smart_beauty), "开启");
        } else {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_smart_beauty), "关闭");
        }

//----手电筒 torch
//----开启 on
//----关闭 off
//----自动 auto
        if (!frontCamera) {
            if (flashMode != null && flashMode.equals("torch")) {
                bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_flash), "手电筒");
            } else if (flashMode != null && flashMode.equals("on")) {
                bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_flash), "开启");
            } else if (flashMode != null && flashMode.equals("off")) {
                bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_flash), "关闭");
            } else if (flashMode != null && flashMode.equals("auto")) {
                bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_flash), "自动");
            }
        } else {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_flash), "前置关闭");
        }

//---true 前置---   false 后置--->
        if (frontCamera) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_camera), "前置");
        } else {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_camera), "后置");
        }

//1<-->3:4   2<-->1:1
        int ratio = CameraConfig.getPictureRatio(context);
        if (ratio == 2) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_ratio), "1:1");
        } else if (ratio == 1) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_ratio), "3:4");
        }

        /************************filters analytics**********************************/
        bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_manual_filter),
                String.valueOf(manualFilterCount));

        bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_random_filter),
                String.valueOf(randomFilterCount));

        //----形如  PFI9  后跟  '-默认'  或  '-手动'  或 '-随机'--->
        if (filterOperationType == 0) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_filter_id),
                    "PFI" + filterId + "-默认");
        } else {
            if (randomFilterChosen) {
                bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_filter_id),
                        "PFI" + filterId + "-随机");
            } else {
                bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_filter_id),
                        "PFI" + filterId + "-手动");
            }
        }


        if (headNodeName != null) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_head_node), headNodeName);
        }

        //-----开启（调整）---开启（未调整）---关闭（调整）---关闭（未调整）--->
        if (blurOn) {
            if (blurAdjusted) {
                bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_blur), "开启（调整）");
            } else {
                bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_blur), "开启（未调整）");
            }
        } else {
            if (blurAdjusted) {
                bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_blur), "关闭（调整）");
            } else {
                bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_blur), "关闭（未调整）");
            }
        }

        //-----开启（调整）---开启（未调整）---关闭（调整）---关闭（未调整）--->
        if (vignettingOn) {
            if (vignettingAdjusted) {
                bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_vignetting), "开启（调整）");
            } else {
                bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_vignetting), "开启（未调整）");
            }
        } else {
            if (vignettingAdjusted) {
                bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_vignetting), "关闭（调整）");
            } else {
                bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_vignetting), "关闭（未调整）");
            }
        }


        //----PFI<filterId>+<processIndex>--->

        bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_process), "PFI" + filterId + "+" + processIndex);


        //----三种操作同时在一次拍摄采用最终组合

        if (filterOperationType == 3) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_operation_type), "调整滤镜并使用随机");
        } else if (filterOperationType == 2) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_operation_type), "只调整滤镜");
        } else if (filterOperationType == 1) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_operation_type), "只使用随机");
        } else {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_operation_type), "未调整滤镜未使用随机");
        }

//----开启---开启
//----关闭---关闭
        if (CameraConfig.isSaveOriginalImage(context)) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_save_ori), "开启");
        } else {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_save_ori), "关闭");
        }

        int imageQuality = PictureQualitySettings.getPictureQuality(context);
        long totalMemory = MemInfoUtil.getTotalMemoryMb();
        // low-memory devices fall back from high to normal quality
        if (totalMemory <= 512L && imageQuality == PictureQualitySettings.QUALITY_HIGH) {
            PictureQualitySettings.setPictureQuality(context, PictureQualitySettings.QUALITY_MEDIUM);
            imageQuality = PictureQualitySettings.QUALITY_MEDIUM;
        }

        //普通0   清晰1          高清2
        if (imageQuality == PictureQualitySettings.QUALITY_LOW) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_image_quality), "普通");
        }
        if (imageQuality == PictureQualitySettings.QUALITY_MEDIUM) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_image_quality), "清晰");
        }
        if (imageQuality == PictureQualitySettings.QUALITY_HIGH) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_image_quality), "高清");
        }

//-----开启---   1  关闭---   0

        if (musicOn) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_music), "开启");
        } else {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_music), "关闭");
        }

        // These four face-beauty entries come from saved camera settings rather than from setters
        // on this class.
        if (CameraConfig.isCameraSettingSkinWhitening(context)) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_skin_whitening), "开启");
        } else {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_skin_whitening), "关闭");
        }

        if (CameraConfig.isCameraSettingDesaltDarkCircle(context)) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_dark_circle), "开启");
        } else {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_dark_circle), "关闭");
        }

        if (CameraConfig.isCameraSettingAcneSpot(context)) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_auto_acne), "开启");
        } else {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_auto_acne), "关闭");
        }

        if (CameraConfig.isCameraSettingSmartEmbellishLip(context)) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_embellish_lip), "开启");
        } else {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_embellish_lip), "关闭");
        }

        // Only types 1 and 3 involve the random filter; for them randomFilterChosen tells whether
        // the shot ended on a random or a chosen filter, e.g. type 3 with randomFilterChosen false
        // gives the used-random-then-chose-filter label.
        if (filterOperationType != 3 && filterOperationType != 1) {
            bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_random_used), "未使用随机");
        } else {
            if (randomFilterChosen) {
                bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_random_used), "使用过随机最终选择随机");
            } else {
                bundle.put(context.getString(R.string.mt_analytics_selfie_takephoto_random_used), "使用过随机最终选择滤镜");
            }

        }
    }

    /**
     * Stores the raw mode string; matching in collectParams is case-sensitive.
     */
    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public void setDelayMode(int delayMode) {
        this.delayMode = delayMode;
    }

    public void setHeadNodeName(String headNodeName) {
        this.headNodeName = headNodeName;
    }

    public void setLightOn(boolean lightOn) {
        this.lightOn = lightOn;
    }

    public void setManualFilterCount(int manualFilterCount) {
        this.manualFilterCount = manualFilterCount;
    }

    public void setSmartBeautyOn(boolean smartBeautyOn) {
        this.smartBeautyOn = smartBeautyOn;
    }

    public void setRandomFilterCount(int randomFilterCount) {
        this.randomFilterCount = randomFilterCount;
    }

    public void setTouchSwitchOn(boolean touchSwitchOn) {
        this.touchSwitchOn = touchSwitchOn;
    }


    /**
     * Expected 0 to 3 as described on the field; nothing here checks the range.
     */
    public void setFilterOperationType(int filterOperationType) {
        this.filterOperationType = filterOperationType;
    }

    public void setBlurOn(boolean blurOn) {
        this.blurOn = blurOn;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public void setVignettingOn(boolean vignettingOn) {
        this.vignettingOn = vignettingOn;
    }

    public void setProcessIndex(int processIndex) {
        this.processIndex = processIndex;
    }

    public void setMusicOn(boolean musicOn) {
        this.musicOn = musicOn;
    }

    public void setRandomFilterChosen(boolean randomFilterChosen) {
        this.randomFilterChosen = randomFilterChosen;
    }

    public void setVignettingAdjusted(boolean vignettingAdjusted) {
        this.vignettingAdjusted = vignettingAdjusted;
    }

    public void setBlurAdjusted(boolean blurAdjusted) {
        this.blurAdjusted = blurAdjusted;
    }
}
