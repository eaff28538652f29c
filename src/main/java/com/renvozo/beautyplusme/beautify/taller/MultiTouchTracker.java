/*
 * Turns the raw MotionEvents a view receives into one mutable TouchState that reports one-finger
 * drag deltas and two-finger pan, pinch distance and rotation angle. onTouchEvent masks the action
 * and routes it: ACTION_DOWN resets everything to the first finger, ACTION_POINTER_DOWN takes
 * pointers 0 and 1 as the pinch baseline, and ACTION_MOVE computes per-event deltas against the
 * points stored by the previous event. ACTION_POINTER_UP falls back to one finger, and ACTION_UP
 * or ACTION_CANCEL clear the gesture. The moving, scaling and rotating flags switch on only after
 * the gesture passes the distance or angle threshold, and then stay on until a reset. With history
 * tracking enabled, short windows of recent dx, dy and angle values are scanned for sign reversals
 * to flag back-and-forth panning or turning.
 */
package com.renvozo.beautyplusme.beautify.taller;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class MultiTouchTracker {

    private static final String TAG = MultiTouchTracker.class.getSimpleName();

    /**
     * Compared in event coordinates: per-axis travel from the down point for one finger, and
     * change of finger distance from its baseline for two.
     */
    public static final float DEFAULT_MOVE_THRESHOLD = 8f;
    /**
     * In radians, the unit that computeRotationAngleInverted and angleDifference use.
     */
    public static final float DEFAULT_ANGLE_THRESHOLD = 0.10471976f;

    /**
     * Sentinel for distances and coordinates with no value; isPanDetected also uses it to mark the
     * slots of its five-entry window that the history has not filled.
     */
    public static final int UNSET_DISTANCE = 10000;
    /**
     * Sentinel for angles: real angles from computeRotationAngleInverted lie in [0, 2π), about [0,
     * 6.283), so 7 can never be mistaken for one.
     */
    public static final float UNSET_ANGLE = 7.0f;

    /**
     * History window lengths; isPanDetected and isRotationDetected read at most the first five
     * entries, which matches the upper end of this range.
     */
    public static final int DEFAULT_HISTORY_SIZE = 3;
    public static final int MEDIUM_HISTORY_SIZE = 4;
    public static final int LARGE_HISTORY_SIZE = 5;

    public static final int MIN_HISTORY_SIZE = DEFAULT_HISTORY_SIZE;
    public static final int MAX_HISTORY_SIZE = LARGE_HISTORY_SIZE;

    private WeakReference<View> viewRef;
    /**
     * The one state object returned from every onTouchEvent call and updated in place.
     */
    private TouchState state;
    private float moveThreshold;
    private float angleThreshold;
    private boolean trackHistory = false;
    private int historySize = DEFAULT_HISTORY_SIZE;
    /**
     * Allocated only when trackHistory is true; every use sits behind that flag, so they stay null
     * otherwise.
     */
    private Vector<Float> dxHistory;
    private Vector<Float> dyHistory;
    private Vector<Float> angleHistory;

    public MultiTouchTracker(View view, float moveThreshold, float angleThreshold, boolean trackHistory) {
        this(view, moveThreshold, angleThreshold, trackHistory, DEFAULT_HISTORY_SIZE);
    }

    public MultiTouchTracker(View view, boolean trackHistory) {
        this(view, DEFAULT_MOVE_THRESHOLD, DEFAULT_ANGLE_THRESHOLD, trackHistory, DEFAULT_HISTORY_SIZE);
    }

    public MultiTouchTracker(View view, boolean trackHistory, int historySize) {
        // A size outside 3..5 is not clamped but replaced by 3, e.g. 7 becomes 3 while 4 is kept.
        this(view, DEFAULT_MOVE_THRESHOLD, DEFAULT_ANGLE_THRESHOLD, trackHistory,
                historySize <= MAX_HISTORY_SIZE && historySize >= MIN_HISTORY_SIZE ? historySize :
                        MIN_HISTORY_SIZE);
    }

    /**
     * Unlike the constructor above, this one does not range-check historySize; the Vector argument
     * is only an initial capacity, not a limit.
     */
    public MultiTouchTracker(View view, float moveThreshold, float angleThreshold,
                             boolean trackHistory, int historySize) {
        // Held weakly so the tracker does not keep the view alive; once it is collected
        // isInsideView returns false and second fingers are ignored.
        viewRef = new WeakReference<>(view);
        state = new TouchState();
        this.moveThreshold = moveThreshold;
        this.angleThreshold = angleThreshold;
        this.trackHistory = trackHistory;
        this.historySize = historySize;
        if (this.trackHistory) {
            dxHistory = new Vector<Float>(this.historySize);
            dyHistory = new Vector<Float>(this.historySize);
            angleHistory = new Vector<Float>(this.historySize);
        }
    }

    /**
     * Bounds are inclusive and in the view's own coordinates, which is what MotionEvent.getX/getY
     * give to the view receiving the event.
     */
    public boolean isInsideView(float x, float y) {
        View view = viewRef.get();
        return (view != null && x >= 0 && x <= view.getWidth() && y >= 0 && y <= view
                .getHeight());
    }

    /**
     * Equivalent to atan2(by - ay, bx - ax) shifted into [0, 2π): with screen y pointing down the
     * angle grows clockwise, e.g. a=(0,0), b=(10,10) gives π/4. The division only runs in the four
     * cases where both differences are nonzero; identical points give NaN.
     */
    private static float computeRotationAngle(float ax, float ay, float bx, float by) {
        float a = Math.abs(bx - ax);
        float b = Math.abs(by - ay);
        return (bx > ax && by < ay) ? (float) (2 * Math.PI - Math.atan((double) b / a)) :
                (bx < ax && by < ay) ? (float) (Math.PI + Math.atan((double) b / a)) :
                        (bx < ax && by > ay) ? (float) (Math.PI - Math.atan((double) b / a)) :
                                (bx > ax && by > ay) ? (float) Math.atan((double) b / a) :
                                        (bx == ax && by < ay) ? (float) ((Math.PI / 2) * 3) :
                                                (bx == ax && by > ay) ? (float) (Math.PI / 2) :
                                                        (by == ay && bx < ax) ? (float) Math.PI :
                                                                (by == ay && bx > ax) ? 0.0f :
                                                                        Float.NaN;
    }

    /**
     * Same as above with the y difference negated, i.e. atan2(ay - by, bx - ax) in [0, 2π), so the
     * angle grows counterclockwise on screen: a=(0,0), b=(10,-10), up and right, gives π/4, and b
     * straight above gives π/2. Identical points give NaN.
     */
    private static float computeRotationAngleInverted(float ax, float ay, float bx, float by) {
        float a = Math.abs(bx - ax);
        float b = Math.abs(by - ay);
        return (bx > ax && by < ay) ? (float) Math.atan((double) b / a) :
                (bx < ax && by < ay) ? (float) (Math.PI - Math.atan((double) b / a)) :
                        (bx < ax && by > ay) ? (float) (Math.PI + Math.atan((double) b / a)) :
                                (bx > ax && by > ay) ? (float) (2 * Math.PI - Math.atan((double) b / a)) :
                                        (bx == ax && by < ay) ? (float) (Math.PI / 2) :
                                                (bx == ax && by > ay) ? (float) ((Math.PI / 2) * 3) :
                                                        (by == ay && bx < ax) ? (float) Math.PI :
                                                                (by == ay && bx > ax) ? 0.0f :
                                                                        Float.NaN;
    }

    /**
     * Slides a full window by one: every element moves down an index, the duplicated last slot is
     * dropped and o is appended, so the size stays the same. For [a, b, c] and d the steps give
     * [b, c, c], [b, c], [b, c, d]. An empty vector makes remove(-1) throw.
     */
    public static void pushHistoryValue(Vector v, Object o) {
        int historySize = v.size();
        for (int i = 0; i < historySize - 1; i++) {
            v.setElementAt(v.get(i + 1), i);
        }
        v.remove(historySize - 1);
        v.add(o);
    }

    // Reports whether the recent deltas kept changing sign, i.e. a back-and-forth movement.
    private boolean isPanDetected(Vector<Float> positionVector, float value) {
        boolean retVal = false;
        int vectorSize = positionVector.size();
        // A window longer than historySize records nothing and reports no pan.
        if (vectorSize > historySize) {
            return retVal;
        }
        // A full window slides to take the new delta, zero included; while it is still filling,
        // zero deltas are not stored.
        if (vectorSize == historySize) {
            pushHistoryValue(positionVector, value);
        } else if (value != 0) {
            positionVector.add(value);
        }
        vectorSize = positionVector.size();
        // The oldest five entries, index 0 to 4, fill these slots; any slot past the vector's size
        // keeps UNSET_DISTANCE, and value is reused for index 4.
        float prev = UNSET_DISTANCE;
        float prevPrev = UNSET_DISTANCE;
        float prevPrevPrev = UNSET_DISTANCE;
        float prevPrevPrevPrev = UNSET_DISTANCE;
        boolean directionChanged = false;
        boolean hasMinimumElements = vectorSize > 2;
        boolean hasPreviousValue = vectorSize > 3;
        boolean hasPrePreviousValue = vectorSize > 4;
        if (hasMinimumElements) {
            prevPrevPrevPrev = positionVector.get(0);
            prevPrevPrev = positionVector.get(1);
            prevPrev = positionVector.get(2);
            if (hasPreviousValue) {
                prev = positionVector.get(3);
            }
            if (hasPrePreviousValue) {
                value = positionVector.get(4);
            } else {
                value = UNSET_DISTANCE;
            }

            // Three entries: a reversal means e0, e1, e2 alternate in sign, e.g. [5, -4, 6] gives
            // 5*-4<0 and -4*6<0, so true, while [5, 4, -6] gives false. Four entries test e1, e2,
            // e3 this way; five test e2, e3, e4.
            if (prev == UNSET_DISTANCE) {
                directionChanged = (prevPrevPrevPrev * prevPrevPrev < 0 &&
                        prevPrevPrev * prevPrev < 0);
            } else if (value == UNSET_DISTANCE) {
                directionChanged = (prevPrevPrev * prevPrev < 0 &&
                        prevPrev * prev < 0);
            } else {
                directionChanged = (prevPrev * prev < 0 && prev * value < 0);
            }

            // With four or more entries and no alternation among the newest three, looser patterns
            // that skip one entry are tried: e0 against e2 then e2 against e3, or, with five, e1
            // against e3 then e3 against e4.
            boolean determine = (!directionChanged && prev != UNSET_DISTANCE);

            boolean changeInOneDirection = false;
            if (determine) {
                if (value == UNSET_DISTANCE) {
                    changeInOneDirection = (prevPrevPrevPrev * prevPrev < 0 &&
                            prevPrev * prev < 0);
                } else {
                    changeInOneDirection = ((prevPrevPrevPrev * prevPrev < 0 &&
                                    prevPrev * prev < 0)
                            || (prevPrevPrev * prev < 0 && prev * value < 0));
                }
            }

            determine = changeInOneDirection || directionChanged;

            // Last test with a full five: e0 and e3 of opposite sign, and e3 and e4 of opposite
            // sign.
            if (!(determine)) {
                if (value != UNSET_DISTANCE) {
                    determine = (prevPrevPrevPrev * prev < 0 &&
                            prev * value < 0);
                }
            }

            retVal = determine;
        }

        return retVal;
    }

    /**
     * Shortest way around the circle between two angles in [0, 2π): a=0.1, b=6.2 gives |diff| 6.1
     * and 2π-6.1 ≈ 0.18, so 0.18.
     */
    public static float angleDifference(float a, float b) {
        float absDifference = Math.abs(a - b);

        return (float) Math.min(absDifference, 2 * Math.PI - absDifference);
    }

    // Reports whether the direction in which the recent angles change has reversed.
    private boolean isRotationDetected(Vector<Float> angleVector, float angle) {
        boolean retVal = false;
        int vectorSize = angleVector.size();
        if (vectorSize > historySize) {
            return retVal;
        }
        // The first angle is always stored; later angles only when they differ from the last
        // stored one, so an unchanged angle does not grow the window.
        if (vectorSize == 0) {
            angleVector.add(angle);
        } else if (angle != angleHistory.lastElement()) {
            if (vectorSize == historySize) {
                pushHistoryValue(angleHistory, angle);
            } else {
                angleVector.add(angle);
            }
        }
        vectorSize = angleVector.size();
        float prev = UNSET_ANGLE;
        float prevPrev = UNSET_ANGLE;
        float prevPrevPrev = UNSET_ANGLE;
        float prevPrevPrevPrev = UNSET_ANGLE;
        boolean directionChanged = false;
        boolean hasMinimumElements = vectorSize > 2;
        boolean hasPreviousValue = vectorSize > 3;
        boolean hasPrePreviousValue = vectorSize > 4;
        if (hasMinimumElements) {
            prevPrevPrevPrev = angleVector.get(0);
            prevPrevPrev = angleVector.get(1);
            prevPrev = angleVector.get(2);
            if (hasPreviousValue) {
                prev = angleVector.get(3);
            }
            if (hasPrePreviousValue) {
                angle = angleVector.get(4);
            } else {
                angle = UNSET_ANGLE;
            }
            // A reversal means a middle angle is a local peak or trough, so consecutive
            // differences change sign. For [1.0, 1.2, 1.1] the product (1.0-1.2)*(1.2-1.1) = -0.02
            // < 0, so true; for [1.0, 1.1, 1.2] it is positive, so false. Four and five entries
            // use e1..e3 and e2..e4.
            if (prev == UNSET_ANGLE) {
                directionChanged = (prevPrevPrevPrev - prevPrevPrev) *
                        (prevPrevPrev - prevPrev) < 0;
            } else if (angle == UNSET_ANGLE) {
                directionChanged = (prevPrevPrev - prevPrev) *
                        (prevPrev - prev) < 0;
            } else {
                directionChanged = (prevPrev - prev) * (prev - angle) < 0;
            }

            // As in isPanDetected, four or more entries also try patterns that skip one angle: e0
            // to e2 against e2 to e3, e1 to e3 against e3 to e4, and with a full five e0 to e3
            // against e3 to e4.
            boolean determine = (!directionChanged && prev != UNSET_ANGLE);

            boolean changeInOneDirection = false;
            if (determine) {
                if (angle == UNSET_ANGLE) {
                    changeInOneDirection = (prevPrevPrevPrev - prevPrev)
                            * (prevPrev - prev) < 0;
                } else {
                    changeInOneDirection = ((prevPrevPrevPrev - prevPrev) *
                            (prevPrev - prev) < 0)
                            || ((prevPrevPrev - prev) * (prev - angle) < 0);
                }
            }

            determine = changeInOneDirection || directionChanged;

            if (!(determine)) {
                if (angle != UNSET_ANGLE) {
                    determine = (prevPrevPrevPrev - prev) * (prev - angle) < 0;
                }
            }

            retVal = determine;
        }

        return retVal;
    }

    /**
     * New gesture: flags and baselines are reset to the first finger, distances and angles to
     * their sentinels, and histories cleared so reversals from the previous gesture cannot carry
     * over.
     */
    private void onActionDown(MotionEvent event) {
        state.multiTouch = false;
        state.moving = false;
        state.scaling = false;
        state.rotating = false;
        state.translationDetected = false;
        state.rotationDetected = false;
        state.downX = event.getX();
        state.downY = event.getY();
        state.firstPoint.set(state.downX, state.downY);
        state.distance = UNSET_DISTANCE;
        state.startDistance = UNSET_DISTANCE;
        state.previousDistance = UNSET_DISTANCE;
        state.scaleDelta = 0;
        state.angle = UNSET_ANGLE;
        state.startAngle = UNSET_ANGLE;
        state.previousAngle = UNSET_ANGLE;
        state.rotationDelta = 0;
        if (trackHistory) {
            dxHistory.clear();
            dyHistory.clear();
            angleHistory.clear();
        }
    }

    /**
     * Runs for every extra finger but always reads pointers 0 and 1, so a third finger
     * re-baselines the pinch on the first two.
     */
    private void onSecondPointerDown(MotionEvent event) {
        // got a second event
        final float ax = event.getX(0);
        final float ay = event.getY(0);
        final float bx = event.getX(1);
        final float by = event.getY(1);
        // A second finger outside the view is ignored and tracking stays single-finger.
        if (!isInsideView(bx, by)) {
            return;
        }
        state.multiTouch = true;
        state.moving = false;
        state.downX = ax;
        state.downY = ay;
        state.firstPoint.set(state.downX, state.downY);
        state.secondPoint.set(bx, by);
        // Distance and angle become start, previous and current values at once, so scaling and
        // rotating are measured from this moment.
        state.distance = (float) Math.sqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by));
        state.startDistance = state.distance;
        state.previousDistance = state.distance;
        state.angle = computeRotationAngleInverted(ax, ay, bx, by);
        state.startAngle = state.angle;
        state.previousAngle = state.angle;
    }

    private void onTouchMove(MotionEvent event) {
        if (state.multiTouch) {
            final float ax = event.getX(0);
            final float ay = event.getY(0);

            final float bx = event.getX(1);
            final float by = event.getY(1);

            // Difference of the coordinate sums, i.e. twice the midpoint's movement since the last
            // event: both fingers moving +3 in x gives dx = 6.
            float dx = (ax + bx) - (state.firstPoint.x + state.secondPoint.x);
            float dy = (ay + by) - (state.firstPoint.y + state.secondPoint.y);
            float newAngle = computeRotationAngleInverted(ax, ay, bx, by);
            float distance = (float) Math.sqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by));
            if (trackHistory) {
                boolean panX = isPanDetected(dxHistory, dx);
                boolean panY = isPanDetected(dyHistory, dy);
                state.translationDetected = panX || panY;
                state.rotationDetected = isRotationDetected(angleHistory, newAngle);
            }
            // The check reads state.distance before it is overwritten below, so it uses the
            // previous event's distance and scaling turns on one event after the threshold is
            // crossed. With start 100, threshold 8 and moves to 104, 110, 112, the third event
            // sees 110 and turns scaling on.
            if (!state.scaling && Math.abs(state.distance - state.startDistance) >= moveThreshold) {
                state.scaling = true;
            }

            if (!state.rotating && Math.abs(angleDifference(state.angle, state.startAngle)) >=
                    angleThreshold) {
                state.rotating = true;
            }

            state.deltaX = dx;
            state.deltaY = dy;
            state.distance = distance;
            state.angle = newAngle;

            // previousDistance is still the pinch-start distance when scaling first turns on, so
            // the first scaleDelta carries all change so far, 112 - 100 = 12 in the example above;
            // after that it is per event.
            if (state.scaling) {
                state.scaleDelta = state.distance - state.previousDistance;
                state.previousDistance = state.distance;
            } else {
                state.scaleDelta = 0;
            }

            // Same scheme for rotation, in radians, positive counterclockwise on screen.
            if (state.rotating) {
                state.rotationDelta = state.angle - state.previousAngle;
                state.previousAngle = state.angle;
            } else {
                state.rotationDelta = 0;
            }

            // Stored so the next move's deltas are per event.
            state.firstPoint.set(ax, ay);
            state.secondPoint.set(bx, by);
        } else {
            final float ax = event.getX();
            final float ay = event.getY();
            // Per-event delta from the previous position, not from the down point.
            float dx = ax - state.firstPoint.x;
            float dy = ay - state.firstPoint.y;
            if (trackHistory) {
                boolean panX = isPanDetected(dxHistory, dx);
                boolean panY = isPanDetected(dyHistory, dy);
                state.translationDetected = panX || panY;
            }
            // Moving turns on once the finger leaves a square of ±moveThreshold around the down
            // point on either axis, and stays on; with threshold 8, down at (100,100) and a move
            // to (105,108) sets it through y.
            if (!state.moving &&
                    (Math.abs(ax - state.downX) >= moveThreshold
                            ||
                            Math.abs(ay - state.downY) >= moveThreshold)) {
                state.moving = true;
            }
            state.deltaX = dx;
            state.deltaY = dy;
            state.firstPoint.set(ax, ay);
        }
    }

    /**
     * getActionIndex is the finger being lifted; the other of pointers 0 and 1 becomes the new
     * down point and firstPoint, so the next single-finger delta is measured from the finger that
     * stays.
     */
    private void onSecondPointerUp(MotionEvent event) {
        state.multiTouch = false;
        state.moving = false;
        state.scaling = false;
        state.rotating = false;
        final int upPointerIndex = event.getActionIndex();
        final int remainingPointerIndex = upPointerIndex == 0 ? 1 : 0;
        state.downX = event.getX(remainingPointerIndex);
        state.downY = event.getY(remainingPointerIndex);
        state.firstPoint.set(state.downX, state.downY);
        state.distance = UNSET_DISTANCE;
        state.startDistance = UNSET_DISTANCE;
        state.angle = UNSET_DISTANCE;
        state.startAngle = UNSET_DISTANCE;
    }

    /**
     * Shared by ACTION_UP and ACTION_CANCEL; clears flags and baselines but leaves deltas, points,
     * detection flags and histories as they are until the next ACTION_DOWN.
     */
    private void onTouchEnd(MotionEvent event) {
        state.multiTouch = false;
        state.moving = false;
        state.scaling = false;
        state.rotating = false;
        state.downX = UNSET_DISTANCE;
        state.downY = UNSET_DISTANCE;
        state.distance = UNSET_DISTANCE;
        state.startDistance = UNSET_DISTANCE;
        state.angle = UNSET_DISTANCE;
        state.startAngle = UNSET_DISTANCE;
    }

    public TouchState onTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index bits so multi-finger down and up events match their
        // cases; actions not listed leave the state unchanged.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onSecondPointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondPointerUp(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchEnd(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                onTouchEnd(event);
                break;
        }
        // Always the same object, so a caller keeping it sees later events' values.
        return state;
    }

    public float getMoveThreshold() {
        return moveThreshold;
    }

    public float getAngleThreshold() {
        return angleThreshold;
    }

    /**
     * Takes an int, so a fractional threshold can only come from a constructor.
     */
    public void setMoveThreshold(int moveThreshold) {
        this.moveThreshold = moveThreshold;
    }

    public void setAngleThreshold(float angleThreshold) {
        this.angleThreshold = angleThreshold;
    }

    /**
     * Inner class whose private fields the tracker writes directly; callers get read access plus
     * setScaling and setRotating.
     */
    public class TouchState {
        private final PointF firstPoint = new PointF();
        private final PointF secondPoint = new PointF();
        private boolean multiTouch = false;
        private boolean scaling = false;
        private boolean rotating = false;
        private boolean moving = false;
        private float downX = 0;
        private float downY = 0;
        private float deltaX = 0;
        private float deltaY = 0;
        private float distance = 0;
        private float startDistance = 0;
        private float previousDistance = 0;
        private float scaleDelta = 0;
        private float angle = 0;
        private float startAngle = 0;
        private float previousAngle = 0;
        private float rotationDelta = 0;
        private boolean rotationDetected = false;
        private boolean translationDetected = false;

        /**
         * The live point the tracker measures the next delta from; changing it changes that delta.
         */
        public PointF getFirstPoint() {
            return firstPoint;
        }

        /**
         * Also moves startDistance to the current distance, so after setScaling(false) onTouchMove
         * turns scaling back on only once the distance changes by another moveThreshold from here.
         */
        public void setScaling(boolean scaling) {
            this.scaling = scaling;
            startDistance = distance;
        }

        public PointF getSecondPoint() {
            return secondPoint;
        }

        /**
         * startAngle moves to the current angle, so after setRotating(false) rotating turns back
         * on only after another angleThreshold of turn.
         */
        public void setRotating(boolean rotating) {
            this.rotating = rotating;
            startAngle = angle;
        }

        public boolean isMultiTouch() {
            return multiTouch;
        }

        public boolean isScaling() {
            return scaling;
        }

        public boolean isRotating() {
            return rotating;
        }

        public boolean isMoving() {
            return moving;
        }

        public float getDownX() {
            return downX;
        }

        public float getDownY() {
            return downY;
        }

        /**
         * Per-event movement; in two-finger mode it is the sum of both fingers' movement.
         */
        public float getDeltaX() {
            return deltaX;
        }

        public float getDeltaY() {
            return deltaY;
        }

        public float getDistance() {
            return distance;
        }

        public float getStartDistance() {
            return startDistance;
        }

        public float getScaleDelta() {
            return scaleDelta;
        }

        public float getAngle() {
            return angle;
        }

        public float getStartAngle() {
            return startAngle;
        }

        public float getRotationDelta() {
            return rotationDelta;
        }

        /**
         * Angles grow counterclockwise on screen, so the negation is positive for clockwise turns.
         */
        public float getInverseRotationDelta() {
            return -rotationDelta;
        }

        public boolean isRotationDetected() {
            return rotationDetected;
        }

        public boolean isTranslationDetected() {
            return translationDetected;
        }
    }

}
