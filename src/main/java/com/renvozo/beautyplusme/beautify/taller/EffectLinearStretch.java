/*
 * Stretches a bitmap along one axis by cutting it into consecutive bands and enlarging the chosen
 * bands, making the image taller or wider. The axis is vertical for MODE_VERTICAL and horizontal
 * for any other mode value. Callers set band borders with setSlicePositions or
 * setSlicePositionArray, which fill a RectSliceHelper and copy its slices into one RectScaler per
 * band, and setStretchRatios weights the stretched bands. applyStretch then computes the added
 * length, caps it at the preview size and marks the stretch pending, so draw renders the bands
 * live, and updateStretch repeats this with per-slice listener callbacks. saveStretchedImage bakes
 * a pending stretch into a larger bitmap and, if the recorded band ratios check out, makes it the
 * effect's bitmap.
 */
package com.renvozo.beautyplusme.beautify.taller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import com.renvozo.library.util.bitmap.BitmapUtil2;

import java.util.ArrayList;

public class EffectLinearStretch extends ImageEffect {

    private static final String TAG = EffectLinearStretch.class.getSimpleName();

    /**
     * Marks size limits and end positions that are not known yet; comparing a limit against it
     * switches the matching clamp off.
     */
    private static final int NO_VALUE = -1;
    /**
     * initSliceRects gives this scale to stretched bands, and setStretchRatios gives it to
     * stretched bands that receive no ratio; unstretched bands start at 0.
     */
    private static final float FULL_RATIO = 1.0f;

    /**
     * 拉伸方向
     */
    private int stretchType = StretchMode.MODE_VERTICAL;
    /**
     * 被拉伸的矩形位置
     */
    private ArrayList<Integer> stretchIndices;
    /**
     * 图像区域被切分成的矩形数量
     */
    private int sliceCount;
    /**
     * 内部帮助类，用于把图像区域平均切分
     */
    private RectSliceHelper sliceHelper;

    /**
     * Holds one scaler per band in order along the stretch axis; index i matches the values in
     * stretchIndices and helper slice i.
     */
    private ArrayList<RectScaler> sliceRects;
    private StretchListener stretchListener;

    /**
     * 是否有待绘制的拉伸效果
     */
    private boolean pending = false;
    /**
     * Both save paths set this whether or not the new bitmap is accepted, and only resetStretch
     * clears it.
     */
    private boolean saved = false;

    /**
     * 是否需要通知sliceRect改变
     */
    private boolean notifyEachSlice = false;

    /**
     * 拉伸区域在原图中的起止比例及缩放值
     */
    private float startRatio = 0f, endRatio = 0f, scale = 0f;

    /**
     * 拉伸比例，0表示不拉伸图像
     */
    private float stretchRatio = 0;

    /**
     * 被拉伸的区域总高度: 单位 px
     */
    private int stretchLength = 0;

    /**
     * Set from the preview's height at construction and used by applyStretch as the vertical cap;
     * previewWidth stays NO_VALUE until setPreviewWidth is called, so horizontal stretches have no
     * cap until then.
     */
    private int previewHeight = NO_VALUE;
    private int previewWidth = NO_VALUE;

    /**
     * 拉伸效果的显示图像高度限制 : 单位 px
     */
    private int maxHeight = NO_VALUE;
    //! 拉伸效果的显示图像宽度限制 : 单位 px
    private int maxWidth = NO_VALUE;

    /**
     * 最近一次绘制的拉伸图像末端位置 : 单位 px
     */
    private int verticalEnd = NO_VALUE;
    /**
     * Right edge after the last band drawn by drawHorizontalStretchedImage; it stays NO_VALUE
     * before the first horizontal live draw.
     */
    private int horizontalEnd = NO_VALUE;

    /**
     * True when the last applyStretch reached the preview cap. notified then records that
     * updateStretch has already run once at the cap, and a stretch below the cap clears both
     * flags.
     */
    private boolean overLimit = false;
    private boolean notified = false;

    /**
     * Creates a linear stretch effect.
     *
     * @param previewView      preview-view
     * @param stretchType      MODE_VERTICAL ? vertical stretch : horizontal stretch
     * @param totalRectSlice   how many parts the entire rect was divided
     * @param rectStretchIndex stretch which rect slice
     */
    public EffectLinearStretch(CompoundEffectPreview previewView, int stretchType, int totalRectSlice, int rectStretchIndex){
        // Takes a single stretched band without checking the counts or the index, and then starts
        // from a cleared stretch state.
        super(previewView);

        sliceCount = totalRectSlice;
        stretchIndices = new ArrayList<>(1);
        stretchIndices.add(rectStretchIndex);
        this.stretchType = stretchType;
        previewHeight = previewView.getHeight();

        createSliceHelper();
        initSliceRects();
        this.resetStretch();
    }

    public EffectLinearStretch(CompoundEffectPreview preview, int stretchType, int totalRectSlice,
                               ArrayList<Integer> rectStretchIndexes) throws InvalidStretchParameterException {
        super(preview);

        // The checks run in this order: slice count first, then a non-empty index list no longer
        // than the slice count, then every index non-null and below the slice count. The first
        // failure throws with its error code.
        if (totalRectSlice < 1){
            throw new InvalidStretchParameterException(
                    "At least one total rect slice is required for effect linear stretch.",
                    InvalidStretchParameterException.ERR_SLICE_COUNT_INVALID);
        } else {

            if (rectStretchIndexes == null || rectStretchIndexes.size() == 0){
                throw new InvalidStretchParameterException(
                        "At least one stretch rect slice is required for effect linear stretch.",
                        InvalidStretchParameterException.ERR_STRETCH_RECT_NOT_SET);
            } else if (rectStretchIndexes.size() > totalRectSlice) {
                throw new InvalidStretchParameterException(
                        "Stretch rect slice count can not be greater than total rect slice count.",
                        InvalidStretchParameterException.ERR_STRETCH_RECT_OUT_BOUND);
            } else {

                for (Integer i : rectStretchIndexes) {
                    if (i == null){
                        throw new InvalidStretchParameterException(
                                "Stretch rect slice index is null",
                                InvalidStretchParameterException.ERR_STRETCH_RECT_NOT_SET);
                    } else if (i >= totalRectSlice) {
                        throw new InvalidStretchParameterException(
                                "Stretch rect slice index is out of range.",
                                InvalidStretchParameterException.ERR_STRETCH_RECT_OUT_BOUND);
                    }
                }

                // all stretch indexes available
                sliceCount = totalRectSlice;
                // The caller's list is kept by reference, so later edits to it change which bands
                // setStretchRatios updates.
                stretchIndices = rectStretchIndexes;
                this.stretchType = stretchType;
                previewHeight = preview.getHeight();

                // Unlike the single-index constructor, this one does not call resetStretch, so the
                // stretch fields keep their declared defaults.
                createSliceHelper();
                initSliceRects();
            }
        }


    }


    /**
     * Stacks every band from the current bitmap into a new bitmap that is stretchLength pixels
     * taller, then records where the stretched band sits in the original and how much it grew.
     * Example: 1000 source pixels cut at 300 and 700 with the middle band stretched give a start
     * of 0.3 and an end of 0.7; if expandRect returns a 600 px rect for that band, scale is
     * 600/400 = 1.5. Returns true only when the new bitmap was installed.
     */
    private boolean saveVerticalStretchedImage(){

        ///< [0] save up space
        int bottomPadding = maxHeight - (int)image.getY() - stretchLength/2;

        // bottomPadding: when maxHeight is set, no band in the saved bitmap extends below
        // maxHeight minus the image's top minus half the added length.
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight() + stretchLength, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        ///< [1] draw bitmap to canvas piece by piece

        int globalTop = 0;
        int globalBottom = 0;
        int persistedStartPoint = 0;
        int persistedDst = 0;
        int persistedEndPoint = 0;
        int persistedDstEnd = 0;

        int lastBottom = 0;

        for (int i=0; i<sliceCount; i++){

            RectScaler scaler = sliceRects.get(i);
            Rect src = scaler.getRect();
            Rect dst = scaler.expandRect(stretchRatio);

            // Bands are stacked from globalBottom, so each band takes its height from the expanded
            // rect and starts where the previous one ended.
            Rect bitmapAreaRect = new Rect(dst.left, globalBottom, dst.left + dst.width(), globalBottom + dst.height());

            if (maxHeight != NO_VALUE && bitmapAreaRect.bottom > bottomPadding){
                bitmapAreaRect.bottom = bottomPadding;
            }

            if (i == 0){ globalTop = src.top; } ///< record the beginning of effect drawn bitmap area

            // Later bands overwrite these values, so with several stretched bands the ratios and
            // the scale describe the last of them.
            if (sliceRects.get(i).getScale() > 0f){
                persistedStartPoint = src.top;
                persistedEndPoint = src.bottom;
                persistedDst = dst.top; ///< save dst top position
                persistedDstEnd = dst.bottom;
            }

            Log.d(TAG + "(EffectLinearStretch.java)@thread: " + Thread.currentThread().getId(),
                    " ### saveVerticalStretchedImage ###, canvas = [" + canvas + "]" +
                    " draw src: " + src.top
                    + " b: " + src.bottom
                    + " dst t: " + bitmapAreaRect.top
                    + " b: " + bitmapAreaRect.bottom
            );

            canvas.drawBitmap(bitmap, src, bitmapAreaRect, paint);

            lastBottom = src.bottom;
            globalBottom = bitmapAreaRect.bottom; ///< update global bottom offset

        }

        ///< [1] draw bitmap to canvas piece by piece  end

        int originalHeight = lastBottom - globalTop;
        // originalHeight spans from the first band's top to the last band's bottom in source
        // pixels. If no band has a positive scale, both persisted ends stay 0, scale becomes the
        // float 0/0, which is NaN, and the check below rejects the result.
        float sep = (float)(persistedStartPoint) / originalHeight;
        float fep = (float)persistedEndPoint / originalHeight;
        float scale = (float)(persistedDstEnd - persistedDst) / (persistedEndPoint - persistedStartPoint);

        // Both flags change before the check, so a rejected save still ends the live stretch and
        // isSaved still reports true.
        this.saved = true;
        pending = false;

        Log.d(TAG,
                "Save: "
                + " end ratio: " + fep
                + " start ratio: " + sep
                + " scale: " + scale
                );

        if (fep <= 1f
                && sep <= 1f
                && sep < fep
                && scale > 0f) {

            startRatio = (float)persistedStartPoint / originalHeight;
            endRatio = (float)persistedEndPoint / originalHeight;
            this.scale = (float)(persistedDstEnd - persistedDst)
                    / (persistedEndPoint - persistedStartPoint);

            // This call must come before setBitmap, because setBitmap resets stretchLength to 0;
            // it shrinks the preview's minimal padding by half the added length.
            preview.setMinimalVerticalPadding(preview.getMinimalVerticalPadding() - stretchLength/2);

            Log.d(TAG, "Fit bitmap");

            // setBitmap zeroes stretchLength and gives the slice helper the full bounds of the
            // new, larger bitmap.
            setBitmap(scaledBitmap);

            return true;
        } else {
            Log.d(TAG, "Not  Fit bitmap");
            return false;
        }
    }

    /**
     * Works like the vertical save but along the width: bands run left to right from x = 0 in a
     * bitmap stretchLength pixels wider, with no maxWidth clamp.
     */
    private boolean saveHorizontalStretchedImage(){

        ///< [0] save right space, image align left

        Bitmap scaledBitmap = Bitmap.createBitmap(
                bitmap.getWidth() + stretchLength,
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(scaledBitmap);

        ///< [1] draw bitmap to canvas piece by piece

        int globalLeft = 0;
        int globalOffset = 0;

        int persistedStartPoint = 0;
        int persistedDst = 0;
        int persistedEndPoint = 0;
        int persistedDstEnd = 0;

        int lastRight = 0;

        for (int i=0; i<sliceCount; i++){

            RectScaler scaler = sliceRects.get(i);

            Rect src = scaler.getRect();
            Rect dst = scaler.expandRect(stretchRatio);

            Rect bitmapAreaRect = new Rect(
                    globalOffset,
                    dst.top,
                    dst.width() + globalOffset,
                    dst.top + dst.height()
            );

            if (i == 0){ globalLeft = src.left; } ///< record the beginning of effect drawn bitmap area

            if (sliceRects.get(i).getScale() > 0f){
                persistedStartPoint = src.left;
                persistedEndPoint = src.right;
                persistedDst = dst.left; ///< save dst left position
                persistedDstEnd = dst.right;
            }

            canvas.drawBitmap(bitmap, src, bitmapAreaRect, paint);

            lastRight = src.right;
            globalOffset = bitmapAreaRect.right; ///< update global left offset

        }

        ///< [1] draw bitmap to canvas piece by piece  end

        int originalWidth = lastRight - globalLeft;
        float sep = (float)(persistedStartPoint) / originalWidth;
        float fep = (float)persistedEndPoint / originalWidth;
        float scale = (float)(persistedDstEnd - persistedDst) / (persistedEndPoint - persistedStartPoint);

        this.saved = true;
        pending = false;

        if (fep <= 1f
                && sep <= 1f
                && sep < fep
                && scale > 0f) {

            startRatio = (float)persistedStartPoint / originalWidth;
            endRatio = (float)persistedEndPoint / originalWidth;
            this.scale = (float)(persistedDstEnd - persistedDst)
                    / (persistedEndPoint - persistedStartPoint);

            // This reads stretchLength, so it has to run before setBitmap sets it to zero.
            preview.setMinimalHorizontalPadding(preview.getMinimalHorizontalPadding() - stretchLength/2);

            setBitmap(scaledBitmap);

            return true;
        } else {

            return false;
        }
    }

    /**
     * Draws the pending stretch onto the preview canvas. Bands are stacked downward from half the
     * added length above the image's top, so the growth is split evenly above and below, and every
     * band uses the image's x. Example: an image top of 400 with stretchLength 200 starts the
     * first band at 300. With a null canvas nothing is drawn, but positions, listener callbacks
     * and verticalEnd are still computed.
     */
    private void drawVerticalStretchedImage(Canvas canvas) {

        int left = (int)image.getX();

        int globalOffset = (int)image.getY() - stretchLength/2;

        for (int i=0; i<sliceCount; i++){

            RectScaler scaler = sliceRects.get(i);

            Rect src = scaler.getRect();
            Rect dst = scaler.expandRect(stretchRatio);

            Rect bitmapAreaRect = new Rect(
                    left,
                    globalOffset,
                    dst.width() + left,
                    dst.height() + globalOffset
            );

            // A band that reaches past maxHeight is cut there, and every later band then starts at
            // maxHeight.
            if (maxHeight != NO_VALUE && bitmapAreaRect.bottom > maxHeight){
                bitmapAreaRect.bottom = maxHeight;
            }

            // The listener receives the on-screen rect after the maxHeight cut.
            if (notifyEachSlice && stretchListener != null){
                stretchListener.onSliceRectChanged(this, bitmapAreaRect, i);
            }

            if (canvas != null) {

                Log.d(TAG + "(EffectLinearStretch.java)@thread: " + Thread.currentThread().getId(),
                        " ### drawVerticalStretchedImage ###, canvas = [" + canvas + "]" +
                                " draw src: " + src.top
                                + " b: " + src.bottom
                                + " dst t: " + bitmapAreaRect.top
                                + " b: " + bitmapAreaRect.bottom
                );

                canvas.drawBitmap(bitmap, src, bitmapAreaRect, paint);

            } else {
                Log.d(TAG, "Canvas is null.");
            }

            globalOffset = bitmapAreaRect.bottom; ///< update global top offset
        }

        // This is the bottom of the last band after any maxHeight cut.
        verticalEnd = globalOffset;

    }

    /**
     * Uses the same layout along x: bands run rightward from half the added length left of the
     * image's x, are cut at maxWidth, and horizontalEnd receives the last right edge.
     */
    private void drawHorizontalStretchedImage(Canvas canvas) {

        int top = (int)image.getY();

        int globalOffset = (int)image.getX() - stretchLength/2;

        for (int i=0; i<sliceCount; i++){

            RectScaler scaler = sliceRects.get(i);

            Rect src = scaler.getRect();
            Rect dst = scaler.expandRect(stretchRatio);

            Rect bitmapAreaRect = new Rect(
                    globalOffset,
                    top,
                    dst.width() + globalOffset,
                    dst.height() + top
            );

            if (maxWidth != NO_VALUE && bitmapAreaRect.right > maxWidth){
                bitmapAreaRect.right = maxWidth;
            }

            if (notifyEachSlice && stretchListener != null){
                stretchListener.onSliceRectChanged(this, bitmapAreaRect, i);
            }

            if (canvas != null) {
                canvas.drawBitmap(bitmap,
                        src,
                        bitmapAreaRect,
                        paint
                );
            } else {
                Log.e(TAG, "Canvas is null.");
            }

            globalOffset = bitmapAreaRect.right; ///< update global left offset
        }

        horizontalEnd = globalOffset;
    }

    /**
     * Created once per effect; setBitmap gives it the bitmap bounds and the slice setters fill it
     * with cuts.
     */
    private void createSliceHelper() {
        sliceHelper = new RectSliceHelper(sliceCount, true);
    }

    /**
     * Bands whose index is in stretchIndices start with FULL_RATIO and all others start with 0.
     */
    private void initSliceRects() {

        //! 用拉伸区域的flag填充sliceRects
        sliceRects = new ArrayList<>(sliceCount);

        for (int i = 0; i < sliceCount; i++){

            sliceRects.add(new RectScaler(stretchType,
                    stretchIndices.contains(i)? FULL_RATIO : 0f
            ));

        }

    }

    @Override
    public void prepare() {
        // Only asks the preview to redraw; it builds no stretch state.
        preview.invalidate();
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }


    /**
     * Clears the helper and cuts it at two positions. The helper's errors for a smaller second
     * position or missing bitmap bounds are rethrown as InvalidStretchParameterException with
     * matching codes.
     */
    public void setSlicePositions(int firstCornerPos, int secondCornerPos) throws InvalidStretchParameterException {

        sliceHelper.clear();
        try {

            sliceHelper.slice(firstCornerPos);
            sliceHelper.slice(secondCornerPos);

        } catch (RectSliceHelper.InvalidSliceParameterException e) {
            switch (e.getErrorType()){

                case RectSliceHelper.InvalidSliceParameterException.ERR_SLICE_POS_SMALLER_THAN_LAST:
                    throw new InvalidStretchParameterException(
                            "Second slice position must not be smaller than first slice position.",
                            InvalidStretchParameterException.ERR_SLICE_UNAVAILABLE);

                case RectSliceHelper.InvalidSliceParameterException.ERR_ENTIRE_RECT_NOT_SET:
                    throw new InvalidStretchParameterException(
                            "Entire rect has not been set for preview stretch rect.",
                            InvalidStretchParameterException.ERR_ENTIRE_RECT_NOT_SET);
            }
        }

        // Band rects are copied only once the helper reports that it is full; otherwise the
        // scalers keep their previous rects.
        if (sliceHelper.isFull()){

            for (int i = 0; i < sliceCount; i++){
                sliceRects.get(i).setRect(sliceHelper.getSlice(i));
            }
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);

        // The new bitmap carries no stretch yet, so the added length goes back to zero.
        stretchLength = 0;

        // The null check covers calls made before createSliceHelper has run; an invalid bitmap
        // leaves the helper's bounds unchanged.
        if (sliceHelper != null && BitmapUtil2.isBitmapValid(this.bitmap)){
            sliceHelper.setEntireRect(
                    new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight())
            );
        }
    }

    public void setStretchListener(StretchListener listener) {
        this.stretchListener = listener;
    }

    /**
     * Gives the ratios to stretched bands in stretchIndices order; a band without a matching ratio
     * gets FULL_RATIO, and extra ratios are ignored. Example: indices [1, 3] with ratios (0.5f)
     * set band 1 to 0.5 and band 3 to 1.0. A null array changes nothing.
     */
    public void setStretchRatios(float... ratios) {

        if (ratios != null){

            int ratioAmount = ratios.length;

            for (int i = 0; i < stretchIndices.size(); i++){
                sliceRects.get(stretchIndices.get(i)).setScale(i < ratioAmount ? ratios[i] : FULL_RATIO);
            }
        }
    }

    /**
     * Needs exactly sliceCount - 1 cut positions, so 4 bands need 3. The helper is cleared before
     * the count is checked, which means a wrong count also discards earlier cuts, and the helper
     * rejects any position smaller than the previous one.
     */
    public void setSlicePositionArray(int... positions) throws InvalidStretchParameterException {
        sliceHelper.clear();

        if (positions == null || positions.length != (sliceCount - 1)){

            throw new InvalidStretchParameterException(
                    "Check slice positions. Their amount must be equal to (rect slices count - 1).",
                    InvalidStretchParameterException.ERR_SLICE_UNAVAILABLE);
        } else {

            try {
                for (int position : positions) {
                    sliceHelper.slice(position);
                }
            } catch (RectSliceHelper.InvalidSliceParameterException e) {
                switch (e.getErrorType()){

                    case RectSliceHelper.InvalidSliceParameterException.ERR_SLICE_POS_SMALLER_THAN_LAST:
                        throw new InvalidStretchParameterException(
                                "Second slice position must not be smaller than first slice position.",
                                InvalidStretchParameterException.ERR_SLICE_UNAVAILABLE);

                    case RectSliceHelper.InvalidSliceParameterException.ERR_ENTIRE_RECT_NOT_SET:
                        throw new InvalidStretchParameterException(
                                "Entire rect has not been set for preview stretch rect.",
                                InvalidStretchParameterException.ERR_ENTIRE_RECT_NOT_SET);
                }
            }

            if (sliceHelper.isFull()){

                for (int i = 0; i < sliceCount; i++){

                    sliceRects.get(i).setRect(sliceHelper.getSlice(i));
                }
            }
        }
    }

    //! no need to draw extra graphics on top of the stretched bitmap
    @Override
    public boolean onDraw(Canvas canvas) {
        return false;
    }
    //! stretch is not a painting operation
    @Override
    public boolean onTouchDown(MotionEvent e, MultiTouchTracker.TouchState state) {
        return false;
    }
    /**
     * Left empty; stretch state is cleared through resetStretch instead.
     */
    @Override
    public void reset() {}

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    /**
     * While a stretch is pending and the superclass's useBackup flag is off, this draws the bands
     * live in place of the superclass image and returns true; any mode other than MODE_VERTICAL
     * takes the horizontal path.
     */
    @Override
    public boolean draw(Canvas canvas) {

        if (pending && !useBackup) {

            if (stretchType == StretchMode.MODE_VERTICAL ) {

                drawVerticalStretchedImage(canvas);

            } else {

                drawHorizontalStretchedImage(canvas);
            }

            // Clearing the flag here limits per-slice callbacks to one draw per updateStretch.
            if (notifyEachSlice) {
                notifyEachSlice = false;
            }

            return true;
        }

        return super.draw(canvas);
    }

    //! stretch is not a painting operation
    @Override
    public boolean onTouchMove(MotionEvent e, MultiTouchTracker.TouchState state) {
        return false;
    }
    @Override
    protected PreviewImage createImage(Bitmap bitmap) {
        return createDefaultImage(bitmap);
    }

    /**
     * Sums each band's scaleToInt(ratio) into the added length, marks the stretch pending and
     * redraws; a bitmap must already be set. When the preview size is known and the original
     * length plus the added length reaches it, the added length is cut to fill the preview
     * exactly, and the ratio is rebuilt from the last stretched band's share. Example: a preview
     * of 1600, a bitmap of 1000 and two stretched bands of scale 1 give stretchLength 600, a share
     * of 600 * 1 / 2 = 300, and stretchRatio = unscale(300).
     */
    public void applyStretch(float ratio) {

        stretchRatio = ratio;
        pending = true;

        //! calculate total stretched length
        stretchLength = 0;
        for (int i = 0; i < sliceCount; i++){
            stretchLength += sliceRects.get(i).scaleToInt(stretchRatio);
        }

        int streLen = (stretchType == StretchMode.MODE_VERTICAL)? bitmap.getHeight() : bitmap.getWidth();

        ///< calculate limit of stretch len ///

        int limit = streLen + stretchLength;

        boolean currentStretchIsVertical = (stretchType == StretchMode.MODE_VERTICAL);

        ///< restrict max stretched bitmap height value
        boolean hasLimit = currentStretchIsVertical ? previewHeight != NO_VALUE : previewWidth != NO_VALUE;

        if (hasLimit){

            // The test uses >=, so exactly reaching the preview size also counts as over the
            // limit.
            if (limit >= (currentStretchIsVertical ? previewHeight : previewWidth)){

                overLimit = true;

                stretchLength = currentStretchIsVertical ?
                        previewHeight - bitmap.getHeight() :
                        previewWidth - bitmap.getWidth();

                float totalScale = 0f;
                int sliceIndex = 0;

                for (int i=0; i<sliceCount; i++){

                    float scale = sliceRects.get(i).getScale();

                    if (scale != 0f){
                        sliceIndex = i;
                    }

                    totalScale += scale;
                }

                // stretchLength keeps the capped value and is not recomputed from the new ratio.
                // If every band scale is 0, the float division is 0/0, which is NaN and casts to
                // 0.
                int stretchSliceLen = (int)(stretchLength * sliceRects.get(sliceIndex).getScale() / totalScale);
                stretchRatio = sliceRects.get(sliceIndex).unscale(stretchSliceLen);

                if (stretchListener != null){
                    stretchListener.onStretchRatioChanged(this, stretchRatio);
                }
            } else {
                // Dropping back under the cap re-arms the one-time run that updateStretch makes at
                // the cap.
                overLimit = false;
                notified = false;
            }
        }


        ///< calculate limit of stretch len  end ///

        Log.e(TAG, "Stretch length: " + stretchLength);

        preview.invalidate();

    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    //! stretch is not a painting operation
    @Override
    public boolean onTouchUp(MotionEvent e, MultiTouchTracker.TouchState state) {
        return false;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    //! stretch is not a painting operation
    @Override
    public boolean onTouchScroll(MotionEvent e, MultiTouchTracker.TouchState state) {
        return false;
    }
    //! stretch is not a painting operation
    @Override
    public boolean onTouchCancel(MotionEvent e, MultiTouchTracker.TouchState state) {
        return false;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getStretchLength() {
        return stretchLength;
    }

    public int getStretchType() {
        return stretchType;
    }

    /**
     * Clears the stretch state but leaves stretchLength, the end positions and the bitmap alone;
     * because pending becomes false, the next draw falls back to the superclass image.
     */
    public void resetStretch() {

        pending = false;
        saved = false;
        notifyEachSlice = false;
        startRatio = 0f;
        endRatio = 0f;
        scale = 0f;
        stretchRatio = 0f;
        overLimit = false;
        notified = false;
    }

    /**
     * Returns NO_VALUE until the first vertical live draw.
     */
    public int getVerticalEnd() {
        return verticalEnd;
    }

    public int getHorizontalEnd() {
        return horizontalEnd;
    }

    /**
     * startRatio, endRatio and scale are set only by a successful save and are zeroed by
     * resetStretch.
     */
    public float getStartRatio() {
        return startRatio;
    }

    public float getEndRatio() {
        return endRatio;
    }

    public float getScale() {
        return scale;
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean isOverLimit() {
        return overLimit;
    }

    /**
     * Bakes the stretch only when applyStretch has left one pending.
     */
    public boolean saveStretchedImage(){
        if (pending){
            return stretchType == StretchMode.MODE_VERTICAL ? saveVerticalStretchedImage() : saveHorizontalStretchedImage();
        } else {
            return false;
        }
    }

    /**
     * Only forwards to the listener and changes no stretch state.
     */
    public void notifyStretchEnd() {

        if (stretchListener != null){
            stretchListener.onStretchEnd(this);
        }

    }

    /**
     * Listener for changes of the stretch effect.
     */
    public interface StretchListener {

        /**
         * called on slice rectangle changed.
         *
         * @param drawArea rectangle which must be redrawn.
         * @param index which rectangle changed
         */
        void onSliceRectChanged(EffectLinearStretch instance, Rect drawArea, int index);

        /**
         * Receives the recomputed ratio each time applyStretch caps the stretch at the preview
         * size.
         */
        void onStretchRatioChanged(EffectLinearStretch stretch, float ratio);

        /**
         * Called only through notifyStretchEnd.
         */
        void onStretchEnd(EffectLinearStretch stretch);
    }

    /**
     * Re-applies the current ratio with per-slice callbacks switched on. Trace: a first call that
     * goes over the cap sets overLimit and then notified, and a second call sees both flags true
     * and does nothing until a stretch below the cap resets them.
     */
    public void updateStretch() {

        if (!overLimit || !notified){

            notifyEachSlice = true;
            applyStretch(stretchRatio);

            if (overLimit){ notified = true; }
        }

    }

    /**
     * This class only tests for MODE_VERTICAL; any other value, MODE_OTHER included, takes the
     * horizontal paths.
     */
    public class StretchMode {

        public static final int MODE_HORIZONTAL = 1;

        public static final int MODE_VERTICAL = 2;

        public static final int MODE_OTHER = 3;

    }

    /**
     * Inner, non-static exception that carries one of the ERR_ codes below, so callers can branch
     * on getErrorType rather than on the message.
     */
    public class InvalidStretchParameterException extends Exception {

        public static final int ERR_SLICE_COUNT_INVALID = 1;
        public static final int ERR_SLICE_UNAVAILABLE = 2;
        public static final int ERR_ENTIRE_RECT_NOT_SET = 3;
        public static final int ERR_STRETCH_RECT_NOT_SET = 4;
        public static final int ERR_STRETCH_RECT_OUT_BOUND = 5;

        private int mErrorType;

        public InvalidStretchParameterException(String message, int errorType) {
            super(message);
            mErrorType = errorType;
        }

        public int getErrorType() {
            return mErrorType;
        }

    }

}
