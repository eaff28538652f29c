/*
 * Beautifies a face automatically on a NativeBitmap in two passes driven by a parameter object.
 * SkinBeautyParameter holds the strength of each effect and its switches; it starts from one of
 * two presets, which createParameter or createParameterForSkinType then reshape. processBeauty
 * first runs applyBeautyPreProcess: it measures face brightness, removes spots, warps eyes and
 * face, and adjusts contrast, color, teeth and eye brightness, then builds a skin mask. The
 * measured brightness then goes to applyBeauty, which handles dark circles, smoothing, lip
 * smoothing, alpha blending, skin color and nose shading. Steps tied to facial features run only
 * when faceData reports at least one face.
 */
package com.renvozo.beautyplusme.beautify.nativecontroller;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.processor.BeautyProcessor;
import com.renvozo.core.processor.EyeBrightProcessor;
import com.renvozo.core.processor.EyeZoomProcessor;
import com.renvozo.core.processor.FaceSlimProcessor;
import com.renvozo.core.processor.FacialFeature3DProcessor;
import com.renvozo.core.processor.LipSmoothProcessor;
import com.renvozo.core.processor.MteBaseEffectUtil;
import com.renvozo.core.processor.RemoveBlackEyeProcessor;
import com.renvozo.core.processor.RemoveSpotsProcessor;
import com.renvozo.core.processor.TeethBeautyProcessor;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.core.util.MixingUtil;

public class SkinBeautyProcessor {

    /**
     * A ratio of 0 turns an effect off. Most checks use a small threshold such as 0.00001, but eye
     * zoom and face slimming need only a value above 0.
     */
    public static class SkinBeautyParameter {

        /**
         * createParameterForSkinType chooses values for each type; SkinTypeNone copies only the
         * spot-removal switch.
         */
        public enum SkinType {
            SkinTypeNone, // 不美肤

            SkinTypeFair,
            SkinTypeCream,
            SkinTypeGolden,
            SkinTypeTan,
            SkinTypeBronze,
            SkinTypeMahogany
        }

        public float mFaceSlimRatio = 0.0f;
        public float mEyeZoomRatio = 0.0f;
        public float mColorRatio = 0.0f;
        public float mLipSmoothRatio = 0.0f;
        public float mBlackEyeRatio = 0.0f;
        public float mTeethRatio = 0.0f;
        public float mEyeBrightRatio = 0.0f;
        public SkinType mSkinType = SkinType.SkinTypeNone;
        public float mSkinRatio = 0.0f;
        public int mNoseRoverOffset = 0;
        public int mNoseRoverLevel = 0;
        public boolean mRemoveSpotsEnabled = false;
        public boolean mContrastEnabled = false;
        public boolean mNeedNoseRover = false;

        public SkinBeautyParameter(int processType) {
            // processType 1 gives the lighter preset (slim 0.2, lip 0.4, nose level 25). Every
            // other value, including 0, gives the stronger one (slim 0.5, eye zoom 0.325, lip 0.8,
            // nose level 45). Both presets turn on contrast and spot removal.
            if (processType == 1) {
                mFaceSlimRatio = 0.20f;
                mEyeZoomRatio = 0.0f;
                mColorRatio = 0.2f;
                mLipSmoothRatio = 0.4f;
                mBlackEyeRatio = 0.2f;
                mTeethRatio = 0.3f;
                mEyeBrightRatio = 0.3f;
                mSkinType = SkinType.SkinTypeNone;
                mSkinRatio = 1.0f;
                mContrastEnabled = true;
                mNoseRoverOffset = -25;
                mNoseRoverLevel = 25;
                mRemoveSpotsEnabled = true;
                mNeedNoseRover = false;
            } else {
                mFaceSlimRatio = 0.5f;
                mEyeZoomRatio = 0.325f;
                mColorRatio = 0.5f;
                mLipSmoothRatio = 0.8f;
                mBlackEyeRatio = 0.5f;
                mTeethRatio = 0.3f;
                mEyeBrightRatio = 0.3f;
                mSkinType = SkinType.SkinTypeNone;
                mSkinRatio = 1.0f;
                mContrastEnabled = true;

                mNoseRoverOffset = -25;
                mNoseRoverLevel = 45;

                mRemoveSpotsEnabled = true;
                mNeedNoseRover = false;
            }
        }
    }

    /**
     * 处理美颜。
     *
     * @param bmp
     *            输入图
     * @param faceData
     *            人脸信息
     * @param inter
     *            插值信息
     * @param beautyLevel
     *            磨皮等级
     * @param param
     *            美颜参数
     * @return 正确执行返回true，否则返回false。
     * */
    public static boolean processBeauty(NativeBitmap bmp, FaceData faceData, InterPoint inter, SkinBeautyParameter param, int beautyLevel, float fAlpha) {
        // A null param returns false without touching the image.
        boolean rst = false;

        // The brightness from the first pass feeds the second pass, so the two must run in this
        // order.
        if (param != null) {
            // 应用美颜参数调整
            int skinColor = applyBeautyPreProcess(bmp, faceData, inter, param, beautyLevel);

            // 执行美颜
            rst = applyBeauty(bmp, faceData, inter, skinColor, param, beautyLevel, fAlpha);
        }

        return rst;
    }

    public static SkinBeautyParameter createParameter(int beautyLevel, float ratio) {
        // beautyLevel also selects the constructor preset. Levels 0 and 1 then overwrite most
        // fields with values scaled by ratio; for example, level 1 with ratio 0.5 gives slim 0.2,
        // eye zoom 0.25, color 0.2 and eye bright 0.3335, with lips, dark circles, teeth and nose
        // shading turned off. Contrast keeps its preset value, and any other level keeps the
        // preset unchanged.
        SkinBeautyParameter param = new SkinBeautyParameter(beautyLevel);
        if (beautyLevel == 0) {
            param.mFaceSlimRatio = 0.65f * ratio;
            param.mEyeZoomRatio = 0.60f * ratio;
            param.mColorRatio = 0.50f * ratio;
            param.mLipSmoothRatio = 0.0f;
            param.mBlackEyeRatio = 0.0f;
            param.mTeethRatio = 0.0f;
            param.mEyeBrightRatio = 0.60f * ratio;
            param.mSkinType = SkinBeautyParameter.SkinType.SkinTypeNone;
            param.mSkinRatio = 0.0f;
            param.mNoseRoverOffset = 0;
            param.mNoseRoverLevel = 0;
            param.mRemoveSpotsEnabled = true;
            param.mNeedNoseRover = false;
        } else if (beautyLevel == 1) {
            param.mFaceSlimRatio = 0.40f * ratio;
            param.mEyeZoomRatio = 0.50f * ratio;
            param.mColorRatio = 0.40f * ratio;
            param.mLipSmoothRatio = 0.0f;
            param.mBlackEyeRatio = 0.0f;
            param.mTeethRatio = 0.0f;
            param.mEyeBrightRatio = 0.667f * ratio;
            param.mSkinType = SkinBeautyParameter.SkinType.SkinTypeNone;
            param.mSkinRatio = 0.0f;
            param.mNoseRoverOffset = 0;
            param.mNoseRoverLevel = 0;
            param.mRemoveSpotsEnabled = true;
            param.mNeedNoseRover = false;
        }
        return param;
    }

    public static SkinBeautyParameter createParameterForSkinType(int beautyLevel, SkinBeautyParameter.SkinType skinType,
            boolean... params) {

        // Switches that were not passed stay false: reading past the array end throws, and the
        // catch only needs to set btnLipsSmoothing because the other locals already start false.
        // For example, {true, false} sets eye and whiten, and the rest stay off. A null array
        // takes the same path.
        boolean useBtnEyeElf = false;
        boolean useBtnWhiten = false;
        boolean useBtnRemoveBlackEye = false;
        boolean useBtnRemoveSpots = false;
        boolean btnLipsSmoothing;

        // 参数不足时，未读取到的开关保持关闭
        try {
            useBtnEyeElf = params[0];
            useBtnWhiten = params[1];
            useBtnRemoveBlackEye = params[2];
            useBtnRemoveSpots = params[3];
            btnLipsSmoothing = params[4];
        } catch (Exception e) {
            btnLipsSmoothing = false;
        }

        // The base still comes from beautyLevel, so the fields no case touches (teeth, eye bright,
        // contrast, nose offset) keep the preset's values.
        SkinBeautyParameter param = new SkinBeautyParameter(beautyLevel);
        // Fair and Cream share one setup (nose level 25). Golden and Tan share another, adding eye
        // zoom 0.2 and color 0.3 when their switches are off, with nose level 10. Mahogany and
        // Bronze share a third, with dark-circle removal and nose shading off.
        switch (skinType) {
            case SkinTypeFair: {
                // 修饰脸型
                param.mFaceSlimRatio = useBtnEyeElf ? 0.4f : 0.2f;
                // 大眼
                param.mEyeZoomRatio = useBtnEyeElf ? 0.3f : 0.0f;
                // 去黑眼圈
                param.mBlackEyeRatio = useBtnRemoveBlackEye ? 0.3f : 0.0f;
                // 祛痘
                param.mRemoveSpotsEnabled = useBtnRemoveSpots;
                // 嘴唇光滑
                param.mLipSmoothRatio = (btnLipsSmoothing ? 0.4f : 0.0f);
                // 美肤参数
                param.mSkinType = skinType;
                param.mSkinRatio = 1.0f;
                // 鼻影
                param.mNoseRoverLevel = 25;
                // 美白
                param.mColorRatio = useBtnWhiten ? 0.5f : 0.2f;
                break;
            }
            case SkinTypeGolden: {
                // 修饰脸型
                param.mFaceSlimRatio = useBtnEyeElf ? 0.4f : 0.2f;
                // 大眼
                param.mEyeZoomRatio = useBtnEyeElf ? 0.3f : 0.2f;
                // 去黑眼圈
                param.mBlackEyeRatio = useBtnRemoveBlackEye ? 0.3f : 0.0f;
                // 祛痘
                param.mRemoveSpotsEnabled = useBtnRemoveSpots;
                // 嘴唇光滑
                param.mLipSmoothRatio = (btnLipsSmoothing ? 0.4f : 0.0f);
                // 美肤参数
                param.mSkinType = skinType;
                param.mSkinRatio = 1.0f;
                // 鼻影
                param.mNoseRoverLevel = 10;
                // 美白
                param.mColorRatio = useBtnWhiten ? 0.5f : 0.3f;
                break;
            }
            case SkinTypeTan: {
                // 修饰脸型
                param.mFaceSlimRatio = useBtnEyeElf ? 0.4f : 0.2f;
                // 大眼
                param.mEyeZoomRatio = useBtnEyeElf ? 0.3f : 0.2f;
                // 去黑眼圈
                param.mBlackEyeRatio = useBtnRemoveBlackEye ? 0.3f : 0.0f;
                // 祛痘
                param.mRemoveSpotsEnabled = useBtnRemoveSpots;
                // 嘴唇光滑
                param.mLipSmoothRatio = (btnLipsSmoothing ? 0.4f : 0.0f);
                // 美肤参数
                param.mSkinType = skinType;
                param.mSkinRatio = 1.0f;
                // 鼻影
                param.mNoseRoverLevel = 10;
                // 美白
                param.mColorRatio = useBtnWhiten ? 0.5f : 0.3f;
                break;
            }
            case SkinTypeCream: {
                // 修饰脸型
                param.mFaceSlimRatio = useBtnEyeElf ? 0.4f : 0.2f;
                // 大眼
                param.mEyeZoomRatio = useBtnEyeElf ? 0.3f : 0.0f;
                // 去黑眼圈
                param.mBlackEyeRatio = useBtnRemoveBlackEye ? 0.3f : 0.0f;
                // 祛痘
                param.mRemoveSpotsEnabled = useBtnRemoveSpots;
                // 嘴唇光滑
                param.mLipSmoothRatio = (btnLipsSmoothing ? 0.4f : 0.0f);
                // 美肤参数
                param.mSkinType = skinType;
                param.mSkinRatio = 1.0f;
                // 鼻影
                param.mNoseRoverLevel = 25;
                // 美白
                param.mColorRatio = useBtnWhiten ? 0.5f : 0.2f;
                break;
            }
            case SkinTypeMahogany: {
                // 修饰脸型
                param.mFaceSlimRatio = useBtnEyeElf ? 0.4f : 0.2f;
                // 大眼
                param.mEyeZoomRatio = useBtnEyeElf ? 0.3f : 0.0f;
                // 去黑眼圈
                param.mBlackEyeRatio = 0.0f;
                // 祛痘
                param.mRemoveSpotsEnabled = useBtnRemoveSpots;
                // 嘴唇光滑
                param.mLipSmoothRatio = (btnLipsSmoothing ? 0.4f : 0.0f);
                // 美肤参数
                param.mSkinType = skinType;
                param.mSkinRatio = 1.0f;
                // 鼻影
                param.mNoseRoverLevel = 0;
                // 美白
                param.mColorRatio = useBtnWhiten ? 0.5f : 0.2f;
                break;
            }
            case SkinTypeBronze: {
                // 修饰脸型
                param.mFaceSlimRatio = useBtnEyeElf ? 0.4f : 0.2f;
                // 大眼
                param.mEyeZoomRatio = useBtnEyeElf ? 0.3f : 0.0f;
                // 去黑眼圈
                param.mBlackEyeRatio = 0.0f;
                // 祛痘
                param.mRemoveSpotsEnabled = useBtnRemoveSpots;
                // 嘴唇光滑
                param.mLipSmoothRatio = (btnLipsSmoothing ? 0.4f : 0.0f);
                // 美肤参数
                param.mSkinType = skinType;
                param.mSkinRatio = 1.0f;
                // 鼻影
                param.mNoseRoverLevel = 0;
                // 美白
                param.mColorRatio = useBtnWhiten ? 0.5f : 0.2f;
                break;
            }
            // Keeps the level preset entirely, except for the spot-removal switch.
            case SkinTypeNone: {
                param.mRemoveSpotsEnabled = useBtnRemoveSpots;
                break;
            }
            default: {
                break;
            }
        }

        return param;
    }

    /**
     * 应用一些美颜效果进行前期处理。
     *
     * @param bmp
     *            输入图
     * @param faceData
     *            人脸信息
     * @param inter
     *            插值信息
     * @param beautyLevel
     *            磨皮等级
     * @param param
     *            美颜参数
     * @return 人脸区域的肤色亮度，无参数时返回0。
     * */
    public static int applyBeautyPreProcess(NativeBitmap bmp,FaceData faceData,InterPoint inter,SkinBeautyParameter param,int beautyLevel) {

        // Without parameters the brightness is 0, which the lip-smoothing check (skinColor > 75)
        // treats as too dark.
        if (param == null) {
            return 0;
        }

        // 通过侦测到的人脸的区域平均亮度来确定肤色。
        int[] avgBrights = MteBaseEffectUtil.avgFaceBright(bmp, faceData, 0);
        int skinColor = 0;
        // The fourth entry is taken as skin brightness; a null result or one with fewer than four
        // entries leaves 0.
        if ((avgBrights != null) && (avgBrights.length > 3)) {
            skinColor = avgBrights[3];
        }

        // 去痘印
        if ((faceData != null) && (faceData.getFaceCount() > 0) && param.mRemoveSpotsEnabled) {
            // Spot removal runs at full strength 1.0 whenever it is enabled; no ratio scales it.
            RemoveSpotsProcessor.autoRemoveSpots2(bmp, faceData, inter, 1.0f, true);
        }

        // 通过插值完成瘦脸和大眼
        if ((faceData != null) && (faceData.getFaceCount() > 0)) {
            // Eye zoom runs before face slimming, and both warp the image using the interpolation
            // points.
            if (param.mEyeZoomRatio > 0.0f) {
                EyeZoomProcessor.autoZoomEye(bmp, inter, param.mEyeZoomRatio);
            }

            if (param.mFaceSlimRatio > 0.0f) {
                FaceSlimProcessor.autoSlimFace(bmp, inter, param.mFaceSlimRatio);
            }
        }

        // 自动调整对比度
        if (param.mContrastEnabled) {
            // Contrast runs whether or not faces were found.
            BeautyProcessor.autoContrast(bmp, 1.0f, faceData);
        }

        // 美白处理
        if ((faceData != null) && (faceData.getFaceCount() > 0) && (param.mColorRatio > 0.00001f)) {
            BeautyProcessor.advanceColor(bmp, faceData, param.mColorRatio);
        }

        // 牙齿美白
        if ((faceData != null) && (faceData.getFaceCount() > 0) && (param.mTeethRatio > 0.00001f)) {
            TeethBeautyProcessor.autoTeethBeauty(bmp, inter, param.mTeethRatio);
        }

        // 眼睛提亮
        if ((faceData != null) && (faceData.getFaceCount() > 0) && (param.mEyeBrightRatio > 0.00001f)) {
            EyeBrightProcessor.autoBrightEye(bmp, faceData, inter, param.mEyeBrightRatio);
        }

        // 生成皮肤蒙版图
        MteBaseEffectUtil.createSkinMask(bmp, faceData, 0);

        // 面部立体高光
        if ((faceData != null) && (faceData.getFaceCount() > 0) && (beautyLevel == 1)) {
            FacialFeature3DProcessor.highLightFace3D(bmp, null, faceData, inter, skinColor, 1.0f);
        }

        if (param.mSkinType != SkinBeautyParameter.SkinType.SkinTypeNone) {
            switch (param.mSkinType) {
                default:
                    break;
            }
        }

        return skinColor;
    }

    /**
     * 应用美颜。
     *
     * @param bmp
     *            输入图
     * @param faceData
     *            人脸信息
     * @param inter
     *            插值信息
     * @param beautyLevel
     *            磨皮等级
     * @param param
     *            美颜参数
     * @return 正确执行返回true，否则返回false。
     * */
    public static boolean applyBeauty(NativeBitmap bmp, FaceData faceData, InterPoint inter, int skinColor, SkinBeautyParameter param, int beautyLevel, float fAlpha) {

        if (param == null) {
            return false;
        }

        // 备份原始效果
        NativeBitmap copy = null;
        // Blending is needed only below 0.99. With fAlpha 0.6, for example, the image is copied
        // now and the later effects are mixed with this copy through alphaMix.
        if (fAlpha < 0.99f) {
            copy = bmp.copy();
        }

        // 去黑眼圈
        if ((faceData != null) && (faceData.getFaceCount() > 0) && (param.mBlackEyeRatio > 0.000001f)) {
            RemoveBlackEyeProcessor.autoRemoveBlackEye(bmp, faceData, inter, param.mBlackEyeRatio);
        }

        // 磨皮
        // 国际版
        BeautyProcessor.skinBeautyInternational(bmp, faceData, inter, beautyLevel, 1.0f);

        // 进行嘴唇光滑
        if ((faceData != null) && (faceData.getFaceCount() > 0) && (param.mLipSmoothRatio > 0.00001f) && (skinColor > 75)) {
            LipSmoothProcessor.lipSmooth(bmp, faceData, inter, param.mLipSmoothRatio);
        }

        // 融合效果
        if (copy != null) {
            try {
                MixingUtil.alphaMix(bmp, copy, fAlpha);
                copy.recycle();
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        // 调整肤色
        BeautyProcessor.skinColorAdjust(bmp, 0.5f);

        // 进行鼻影处理
        if ((faceData != null) && (faceData.getFaceCount() > 0) && (param.mNoseRoverLevel > 0)) {
            // Needs a positive level, so presets with level 0 (createParameter levels 0 and 1,
            // Mahogany, Bronze) skip nose shading.
            FacialFeature3DProcessor.noseRover(bmp, faceData, inter, param.mNoseRoverOffset, param.mNoseRoverLevel);
        }

        // Returns true for any non-null param.
        return true;
    }

}
