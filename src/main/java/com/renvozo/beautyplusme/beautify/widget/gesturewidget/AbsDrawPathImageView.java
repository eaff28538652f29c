/*
 * Records a single-finger stroke as two parallel smoothed paths, one in view coordinates and one
 * mapped into bitmap coordinates with the inverse image matrix, so a subclass can show the stroke
 * on screen and apply it to the image. onDown resets both paths at the touch point, each scroll
 * and the final onUp add a segment from the last point to the current major point, and the
 * onPathStart, onPathExtend and onPathEnd hooks let subclasses react at each stage.
 */
package com.renvozo.beautyplusme.beautify.widget.gesturewidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;

public abstract class AbsDrawPathImageView extends AbsWindowImageView {

    /**
     * Both paths are reset on every touch down and the getters return these same objects, so a
     * subclass that needs a stroke after the next gesture must copy it.
     */
    @NonNull
    private Path viewPath = new Path();
    @NonNull
    private Path bitmapPath = new Path();

    public AbsDrawPathImageView(Context context) {
        super(context);
    }

    public AbsDrawPathImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsDrawPathImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AbsDrawPathImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 时刻维持着bitmap和view之间的位置对应关系
     * 由于触点位置是变换的，因此需要重设path
     */
    private void startPath(final float toX, final float toY) {
        viewPath.reset();
        bitmapPath.reset();

        viewPath.moveTo(toX, toY);

        // The bitmap path starts at the touch point mapped through the inverse image matrix,
        // keeping it aligned with the view path under whatever transform the image currently has.
        Matrix imageInvertMatrix = getImageInvertMatrix();
        float[] points = new float[]{toX, toY};
        imageInvertMatrix.mapPoints(points);
        bitmapPath.moveTo(points[0], points[1]);
    }

    /**
     * 在原本基础上拓展路径变换
     */
    private void extendPath(final float fromX, final float fromY, final float toX, final float toY) {
        // Each segment is a quadratic curve with the previous point as control and the midpoint as
        // end, which smooths the stroke; e.g. from (10,10) to (20,30) the control is (10,10) and
        // the curve ends at (15,20), where the next segment begins.
        viewPath.quadTo(fromX, fromY, (fromX + toX) / 2, (fromY + toY) / 2);

        float[] points1 = new float[]{fromX, fromY};
        float[] points2 = new float[]{toX, toY};
        Matrix imageInvertMatrix = getImageInvertMatrix();
        imageInvertMatrix.mapPoints(points1);
        imageInvertMatrix.mapPoints(points2);

        // The midpoint is taken after mapping, mirroring the view-path segment in bitmap
        // coordinates.
        bitmapPath.quadTo(
                points1[0],
                points1[1],
                (points1[0] + points2[0]) / 2,
                (points1[1] + points2[1]) / 2
        );

        onPathExtend(viewPath, bitmapPath, fromX, fromY, toX, toY);
    }

    protected void onPathStart(@NonNull Path viewPath, @NonNull Path bitmapPath, final float toX, final float toY) {
        //empty for extend
    }

    protected void onPathExtend(@NonNull Path viewPath, @NonNull Path bitmapPath, final float fromX, final float fromY, final float toX, final float toY) {
        //empty for extend
    }

    protected void onPathEnd(@NonNull Path viewPath, @NonNull Path bitmapPath, final float toX, final float toY) {
        //empty for extend
    }

    @Override
    protected void onMajorPointChanged(float oldX, float oldY, float newX, float newY) {
        // When the major point changes, lastPoint takes its old position, so the next extendPath
        // begins there.
        super.onMajorPointChanged(oldX, oldY, newX, newY);
        //记录点
        lastPoint.set(oldX, oldY);
    }

    @NonNull
    protected Path getBitmapPath() {
        return bitmapPath;
    }

    @NonNull
    protected Path getViewPath() {
        return viewPath;
    }

    @NonNull
    private PointF lastPoint = new PointF();

    @Override
    public boolean onSingleFingerScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean handle = super.onSingleFingerScroll(e1, e2, distanceX, distanceY);

        // Each scroll adds one segment and then advances lastPoint, so segments join end to end.
        extendPath(lastPoint.x, lastPoint.y, getMajorPoint().x, getMajorPoint().y);
        lastPoint.set(getMajorPoint().x, getMajorPoint().y);

        return handle;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        boolean handle = super.onDown(e);

        startPath(getMajorPoint().x, getMajorPoint().y);
        lastPoint.set(getMajorPoint().x, getMajorPoint().y);
        onPathStart(viewPath, bitmapPath, getMajorPoint().x, getMajorPoint().y);

        return handle;
    }

    @Override
    public boolean onUp(MotionEvent e) {
        boolean handle = super.onUp(e);
        extendPath(lastPoint.x, lastPoint.y, getMajorPoint().x, getMajorPoint().y);
        onPathEnd(viewPath, bitmapPath, getMajorPoint().x, getMajorPoint().y);
        return handle;
    }
}
