/*
 * Draws a frame image around each face rectangle reported by face detection. The detection
 * callback turns the rects into RectF and hands them to setFaces on the main thread, which stores
 * the list and redraws. onDraw maps each rect to the display orientation, adds a margin and draws
 * either the stretched bitmap or the drawable. The frame image is loaded on first use from
 * faceResId and again after setFaceResId.
 */
package com.renvozo.beautyplusme.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.commsource.utils.ScreenUtils;
import com.renvozo.library.camera.component.facedetect.FaceDetectComponent;
import com.renvozo.plusme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * description 显示人脸识别的图框
 */
public class FaceView extends View implements FaceDetectComponent.FaceDetectCallback {

    private List<RectF> faces;
    private Drawable drawable;
    private Bitmap faceBitmap;
    private int cameraDisplayOrientation;
    private Paint paint;
    private Rect srcRect;

    private int faceResId = R.drawable.face_rect;

    public FaceView(Context context) {
        super(context);
    }

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public List<RectF> getFaces() {
        return faces;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // With no list (before any detection or after onDetectStop) or a zero resource id, no
        // frame is drawn; an empty list also draws nothing because the loop does not run.
        if (faces == null || faceResId == 0) {
            super.onDraw(canvas);
            return;
        }

        // The drawable and the bitmap are loaded together on the first draw and then cached;
        // setFaceResId clears both so the next draw loads them again.
        if (drawable == null) {
            drawable = getResources().getDrawable(faceResId);
            faceBitmap = BitmapFactory.decodeResource(getResources(), faceResId);
        }

        // If either fails to load, no frame is drawn and super.onDraw is not called.
        if (drawable == null || faceBitmap == null) return;

        for (RectF faceSrc : faces) {
            RectF face = new RectF(faceSrc);
            // Each rectangle is copied before it is changed, so drawing the same list again gives
            // the same boxes. At 90 the axes swap. At 270 they are mirrored against the view size
            // and swapped. Other values leave them as given.
            switch (cameraDisplayOrientation) {
                case 90:
                    face.set(face.top, face.left, face.bottom, face.right);
                    break;
                case 270:
                    // E.g. in a 100×200 view, face (10, 20, 30, 60) gives left 200−30 = 170 and
                    // top 100−60 = 40, so it becomes (40, 170, 80, 190).
                    float left = getHeight() - face.right;
                    float top = getWidth() - face.bottom;
                    face.set(top, left, top + face.height(), left + face.width());
                    break;
            }
            // density converts the dp margins below to pixels.
            float density = ScreenUtils.getDensity(getContext());
            // A face smaller than the image's intrinsic size on both axes gets a fixed 26 dp
            // margin on each side, and the bitmap is stretched into that box, e.g. at density 3 a
            // 100×100 face becomes 256×256.
            if (drawable.getIntrinsicWidth() > face.width() && drawable.getIntrinsicHeight() > face.height()) {
                face.inset(-26 * density, -26 * density);

                if (paint == null) {
                    paint = new Paint();
                    srcRect = new Rect();
                }
                srcRect.set(0, 0, faceBitmap.getWidth(), faceBitmap.getHeight());
                canvas.drawBitmap(faceBitmap, srcRect, face, paint);
            } else {
                // Otherwise each axis gets a margin of 20 dp times face size over intrinsic size,
                // cut to an int, e.g. density 2, intrinsic width 100 and face width 300 give 120
                // px on each side. The drawable is then stretched over the padded box.
                face.inset(-(int) (20 * density * face.width() / drawable.getIntrinsicWidth()), -(int) (20 * density * face.height() / drawable.getIntrinsicHeight()));
                drawable.setBounds((int) face.left, (int) face.top, (int) face.right, (int) face.bottom);
                drawable.draw(canvas);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Only 90 and 270 change the mapping in onDraw; the new value takes effect on the next redraw,
     * which this does not request.
     */
    public void setCameraDisplayOrientation(int cameraDisplayOrientation) {
        this.cameraDisplayOrientation = cameraDisplayOrientation;
    }

    public void setFaceResId(int faceResId) {
        this.faceResId = faceResId;
        this.faceBitmap = null;
        this.drawable = null;
    }

    public void setFaces(List<RectF> faces) {
        // Setting any list triggers a redraw.
        this.faces = faces;
        invalidate();
    }

    /**
     * The face detect component registered under this view's id calls this on its detect thread;
     * the rects are drawn on the main thread. Null (no face) leaves an empty list.
     */
    @Override
    public void onFaceRectsChanged(@Nullable List<Rect> rects) {
        final List<RectF> faces = new ArrayList<>();
        if (rects != null) {
            for (Rect rect : rects) {
                faces.add(new RectF(rect));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                setFaces(faces);
            }
        });
    }

    @Override
    public void onDetectStart() {
        // Frames appear with the first rects.
    }

    @Override
    public void onDetectStop() {
        // Unlike onFaceRectsChanged this is not posted, so invalidate runs on the calling thread,
        // which must be the UI thread.
        setFaces(null);
    }
}
