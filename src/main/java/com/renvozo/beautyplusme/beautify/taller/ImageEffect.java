/*
 * Base for effects drawn inside a CompoundEffectPreview, leaving touch handling, prepare and reset
 * to subclasses. It turns a bitmap into a PreviewImage through an ImageProvider, the subclass's
 * createImage, or a centred fitted copy, and draws it. The first setBitmap records the image
 * position and keeps a backup copy; later calls recycle the previous bitmap first. Each new image
 * is handed to every effect added with addSharedEffect, which is then disabled but holds the same
 * image and backup. draw rebuilds the image when the image's bitmap no longer matches the stored
 * one.
 */
package com.renvozo.beautyplusme.beautify.taller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.library.util.bitmap.BitmapUtil2;

import java.util.ArrayList;

/**
 * 在预览区中管理预览图片并处理触摸事件的效果基类。
 */
public abstract class ImageEffect {
    public static final String EFFECT_NAME = "individual_image_effect";
    private static final String TAG = ImageEffect.class.getSimpleName();
    public static final float DEFAULT_MAX_SCALE = 4f;// 缩放的上限值
    public static final float DEFAULT_MIN_SCALE = 0.5f;// 缩放的下限值

    protected CompoundEffectPreview preview = null;
    protected PreviewImage image;
    protected Bitmap bitmap = null;
    /**
     * Immutable copy of the first image's bitmap, or one handed over by shareTo; drawn instead of
     * the current bitmap while useBackup is set.
     */
    protected Bitmap backupBitmap = null;
    protected boolean useBackup = false;
    protected boolean reusable = false;

    protected int imageWidth;
    protected int imageHeight;
    /**
     * Top-left corner of the first image only; draw uses it so the backup stays where the first
     * image was.
     */
    protected float imageX;
    protected float imageY;
    private ImageProvider imageProvider;
    /**
     * True until the first setBitmap; decides recycling, backup and whether imageX and imageY are
     * captured.
     */
    private boolean firstImage = true;

    private float maxScale = DEFAULT_MAX_SCALE;
    private float minScale = DEFAULT_MIN_SCALE;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    protected boolean enabled = true;

    protected String effectName = EFFECT_NAME;

    /**
     * Effects that receive this effect's image each time applyBitmap builds a new one.
     */
    protected ArrayList<ImageEffect> sharedEffects;

    protected float density;

    public ImageEffect(CompoundEffectPreview preview){
        this.preview = preview;
        sharedEffects = new ArrayList<>();
        // Reads the preview's resources, so the preview must not be null.
        density = preview.getResources().getDisplayMetrics().density;
    }

    /**
     * Optionally recycles the current bitmap, then builds a PreviewImage for a valid input and
     * captures the first position. It adopts the image's bitmap, which may be a scaled copy rather
     * than the argument, names the effect after its hash code, copies a backup if asked, and
     * shares the image. An invalid input changes nothing beyond the optional recycle.
     */
    private void applyBitmap(Bitmap bitmap, boolean recycle, boolean backup){
        if(recycle){
            recycleBitmap();
        }

        if(BitmapUtil2.isBitmapValid(bitmap)){
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            if(imageProvider != null){
                image = imageProvider.create(preview, bitmap);

            } else {
                image = createImage(bitmap);
                // A subclass may return null or an image without a bitmap to fall back to the
                // fitted, centred default.
                if (image == null || image.getBitmap() == null) {
                    image = createDefaultImage(bitmap);
                }
            }

            if(firstImage && image != null) {
                imageX = image.getX();
                imageY = image.getY();
            }

            if(image != null) {
                this.bitmap = image.getBitmap();
                if(BitmapUtil2.isBitmapValid(this.bitmap)) {
                    setEffectName(String.format("%s", this.bitmap.hashCode()));
                }
            }

            if (backup && BitmapUtil2.isBitmapValid(this.bitmap)) {
                backupBitmap = this.bitmap.copy(this.bitmap.getConfig(), false);
            }

            for(ImageEffect shared : sharedEffects){
                shareTo(shared);
            }
        }

    }

    public abstract void prepare();

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    /**
     * 设置效果的预览图。
     * @param bitmap 效果预览图
     */
    public void setBitmap(Bitmap bitmap) {
        // The first call keeps the current bitmap and makes a backup; every later call recycles
        // the current bitmap before applying the new one and makes no backup.
        applyBitmap(bitmap, !firstImage, firstImage);
        firstImage = false;
    }

    public void setImageProvider(ImageProvider provider) {
        imageProvider = provider;
    }

    public void addSharedEffect(ImageEffect effect){
        sharedEffects.add(effect);
    }

    /**
     * The adopted bitmap is the same object the sharing effect holds, so recycling it in either
     * effect affects both.
     */
    protected void setImage(PreviewImage image){
        this.image = image;
        bitmap = this.image.getBitmap();
        setEffectName( String.format("Image@0x%x", bitmap.hashCode()) );
    }

    public void setEffectName(String name){
        effectName = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract boolean onDraw(Canvas canvas);

    /**
     * 触摸按下事件
     * @param event 用于透传的触摸事件
     * @param touchState 多点触摸状态信息
     * @return true 相应此事件
     */
    public abstract boolean onTouchDown(MotionEvent event, MultiTouchTracker.TouchState touchState);

    public abstract void reset();

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    protected void setBackupBitmap(Bitmap bitmap){
        backupBitmap = bitmap;
    }

    public void setReusable(boolean reusable){
        this.reusable = reusable;
    }

    /**
     * 用于将效果图片绘制到指定画布上
     * @param canvas 需要在其上绘制的画布
     * @return 是否可以绘制
     */
    public boolean draw(Canvas canvas){
        boolean result = false;
        // needsRefresh is true when the image's bitmap differs from the stored one; the image is
        // then rebuilt from the stored bitmap.
        if(needsRefresh()){
            applyBitmap(bitmap, false, false);
        }
        if(image != null && enabled) {
            // In backup mode, the backup (or the current bitmap when there is none) is drawn at
            // the first image's position; otherwise the current bitmap is drawn at the image's own
            // position. Nothing is drawn when disabled or without an image.
            canvas.drawBitmap(useBackup ? (backupBitmap != null ? backupBitmap : bitmap) : bitmap,
                    useBackup ? imageX : image.getX(), useBackup ? imageY : image.getY(), paint);
            result = true;
        }

        return result;
    }

    /**
     * 触摸移动事件
     * @param event 用于透传的触摸事件
     * @param touchState 多点触摸状态信息
     * @return true 相应此事件
     */
    public abstract boolean onTouchMove(MotionEvent event, MultiTouchTracker.TouchState touchState);

    public boolean shareTo(ImageEffect effect){
        boolean result = false;
        if(effect != null && image != null){
            // Sharing works only between effects of the same preview instance; the target is
            // disabled, so its own draw returns false and it does not refresh while disabled.
            if(preview == effect.getPreview() ) {
                effect.setEnabled(false);
                effect.setImage(image);
                effect.setBackupBitmap(backupBitmap);
                result = true;
            } else {
                Log.e(TAG, "Try to share image with a non-cooperate effect!");
            }
        }

        return result;
    }

    public CompoundEffectPreview getPreview() {
        return preview;
    }

    protected abstract PreviewImage createImage(Bitmap bitmap);

    public void setUseBackup(boolean useBackup) {
        this.useBackup = useBackup;
    }

    /**
     * 触摸放开事件
     * @param event 用于透传的触摸事件
     * @param touchState 多点触摸状态信息
     * @return true 相应此事件
     */
    public abstract boolean onTouchUp(MotionEvent event, MultiTouchTracker.TouchState touchState);

    protected PreviewImage createDefaultImage(Bitmap bitmap){
        // Fits the bitmap into the preview minus the minimal padding on both sides, then centres
        // it. For a 1080x1920 preview with 40 horizontal and 0 vertical padding, a 2000x1000
        // bitmap becomes 1000x500 at (40, 710). The halves use integer division before becoming
        // floats.
        float horizontalSpace = preview.getMinimalHorizontalPadding();
        float verticalSpace = preview.getMinimalVerticalPadding();
        // 按图片比例缩放，至少有一边填满预览区
        Bitmap defaultBitmap = BitmapUtils.fitBitmap(bitmap, (int)(preview.getWidth() - horizontalSpace * 2),
                (int)(preview.getHeight() - verticalSpace * 2), false);
        float x = (preview.getWidth() - defaultBitmap.getWidth()) / 2;
        float y = (preview.getHeight() - defaultBitmap.getHeight()) / 2;
        return new PreviewImage(defaultBitmap, x, y, maxScale, minScale, true);
    }

    public String getEffectName() {
        return effectName;
    }

    /**
     * 触摸滚动事件
     * @param event 用于透传的触摸事件
     * @param touchState 多点触摸状态信息
     * @return true 相应此事件
     */
    public abstract boolean onTouchScroll(MotionEvent event, MultiTouchTracker.TouchState touchState);

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 触摸取消事件
     * @param event 用于透传的触摸事件
     * @param touchState 多点触摸状态信息
     * @return true 相应此事件
     */
    public abstract boolean onTouchCancel(MotionEvent event, MultiTouchTracker.TouchState touchState);

    protected boolean needsRefresh(){
        return enabled && image != null && image.getBitmap() != bitmap;
    }

    public void release() {
        // Recycles both the current bitmap and the backup, which other effects may hold through
        // shareTo.
        recycleBitmap();
        if(backupBitmap != null && !backupBitmap.isRecycled()){
            backupBitmap.recycle();
            backupBitmap = null;
        }
    }

    protected void recycleBitmap() {
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }
    }

    public boolean isReusable() {
        return reusable;
    }

    public boolean isUseBackup() {
        return useBackup;
    }

    public interface ImageProvider {
        PreviewImage create(View view, Bitmap bitmap);
    }
}
