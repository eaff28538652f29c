/*
 * Relative layout that draws, and passes touch to, a list of ImageEffect objects on top of its own
 * content. Every touch event goes first to a GestureDetectorPro that reports long presses to the
 * PreviewTouchListener. When touch editing is on, the event then goes through a MultiTouchTracker,
 * and its TouchState is handed to each effect's down, move or up handler before a redraw.
 * onSizeChanged tells layout listeners about the first non-zero size and about each later change.
 * Minimal paddings are kept in both dip and pixels and are converted through the screen density.
 */
package com.renvozo.beautyplusme.beautify.taller;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.renvozo.beautyplusme.beautify.widget.gesturewidget.GestureDetectorPro;

import java.util.ArrayList;

/**
 * Image Effect Preview
 */
public class CompoundEffectPreview extends RelativeLayout {

    /**
     * Log cat tag
     */
    private static final String LOG_TAG = CompoundEffectPreview.class.getSimpleName();

    /**
     * If disabled, app turns to a pure image preview
     */
    private static final boolean DRAW_EFFECTS_ENABLED = true;

    /**
     * Default minimal padding in dip
     */
    private static final int DEFAULT_PADDING_DIP = 10;

    /**
     * Effects are drawn and notified in list order, and null entries are skipped. setEffects can
     * swap this for a list the caller owns.
     */
    private ArrayList<ImageEffect> effects = new ArrayList<ImageEffect>();
    /**
     * When false, touches fall back to the RelativeLayout default and effects get no touch
     * callbacks. The gesture detector still sees every event.
     */
    private boolean needTouchEditHelper = true;
    private MultiTouchTracker touchEditHelper;

    private float density;
    private int minimalHorizontalPaddingDip = DEFAULT_PADDING_DIP;
    private int minimalVerticalPaddingDip = DEFAULT_PADDING_DIP;

    /**
     * Pixel values come from dip times density, cast to int, which truncates.
     */
    private int minimalHorizontalPadding;
    private int minimalVerticalPadding;

    private ArrayList<PreviewLayoutListener> layoutListeners = new ArrayList<CompoundEffectPreview.PreviewLayoutListener>();
    /**
     * This is cleared only after a non-null listener has received onFirstLayout.
     */
    private boolean firstLayout = true;
    private GestureDetectorPro.SimpleGestureListener gestureListener = new GestureDetectorPro.SimpleGestureListener() {
        @Override
        public boolean onLongPressEnd(MotionEvent e) {
            // The event counts as handled only when a listener is set.
            boolean bResult = false;
            if (longClickListener != null) {
                longClickListener.onPreviewLongPress(CompoundEffectPreview.this);
                bResult = true;
            }
            return bResult;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (longClickListener != null) {
                longClickListener.onPreviewTap(CompoundEffectPreview.this);
            }
        }
    };

    /**
     * This field is set by setOnLongClickListener, which overloads the View method because it
     * takes a PreviewTouchListener.
     */
    private PreviewTouchListener longClickListener;

    private GestureDetectorPro gestureWidget;

    /**
     * Listener for layout change
     */
    public static interface PreviewLayoutListener {
        public void onFirstLayout(CompoundEffectPreview preview);

        public void onLayoutChanged(CompoundEffectPreview preview);
    }

    public static interface PreviewTouchListener {

        public void onPreviewTap(CompoundEffectPreview preview);

        public void onPreviewLongPress(CompoundEffectPreview preview);
    }

    public void addLayoutListener(PreviewLayoutListener listener) {
        layoutListeners.add(listener);
    }

    /**
     * Add Effect
     */
    public void addEffect(ImageEffect effect) {
        this.effects.add(effect);
    }

    /**
     * Remove effect
     */
    public void removeEffect(ImageEffect effect) {
        this.effects.remove(effect);
    }

    /**
     * Get minimal padding for image floating
     */
    public int getMinimalHorizontalPadding() {
        return minimalHorizontalPadding;
    }

    /**
     * Get minimal padding for image floating
     */
    public int getMinimalHorizontalPaddingInDip() {
        return minimalHorizontalPaddingDip;
    }


    /**
     * Get minimal padding for image floating
     */
    public int getMinimalVerticalPadding() {
        return minimalVerticalPadding;
    }

    /**
     * Get minimal padding for image floating
     */
    public int getMinimalVerticalPaddingInDip() {
        return minimalVerticalPaddingDip;
    }


    /**
     * Construction
     */
    public CompoundEffectPreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A ViewGroup skips onDraw by default. Without this call the effects would never be drawn.
        setWillNotDraw(false);

        touchEditHelper = new MultiTouchTracker(this, true, MultiTouchTracker.MEDIUM_HISTORY_SIZE);
        density = getResources().getDisplayMetrics().density;

        // For example, with density 2.0 the default 10 dip gives 20 px, and with density 1.5 it
        // gives 15 px.
        minimalHorizontalPadding = (int) (minimalHorizontalPaddingDip * density);
        minimalVerticalPadding = (int) (minimalVerticalPaddingDip * density);

        gestureWidget = new GestureDetectorPro(getContext(), gestureListener);
        // The long-press timeout is 200 ms.
        gestureWidget.setLongPressTimeout(200);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each effect paints over what the layout drew, calling draw and then onDraw, so later
        // effects cover earlier ones.
        if (CompoundEffectPreview.DRAW_EFFECTS_ENABLED) {
            for (ImageEffect effect : effects) {
                if (null != effect) {
                    effect.draw(canvas);
                    effect.onDraw(canvas);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Zero sizes are ignored, so a pass that measures the view to 0 does not use up the
        // first-layout notice.
        if (w > 0 && h > 0) {
            // If the list is empty or holds only nulls, firstLayout stays true. The next non-zero
            // size is then reported as a first layout again.
            if (firstLayout) {
                for (PreviewLayoutListener l : layoutListeners) {
                    if (null != l) {
                        l.onFirstLayout(this);
                        firstLayout = false;
                    }
                }
            } else {
                for (PreviewLayoutListener l : layoutListeners) {
                    if (null != l) {
                        l.onLayoutChanged(this);
                        firstLayout = false;
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean processed = false;

        // The detector gets every event, whatever needTouchEditHelper is set to, before the
        // effects do.
        gestureWidget.onTouchEvent(ev);

        // Action code
        int code = (ev.getAction() & MotionEvent.ACTION_MASK);
        if (false == needTouchEditHelper) {
            processed = super.onTouchEvent(ev);
        } else {
            // The tracker is updated once per event, and all effects receive the same TouchState.
            MultiTouchTracker.TouchState touchState = touchEditHelper.onTouchEvent(ev);
            switch (code) {
                // A second finger going down is passed on like the first, and each effect tells
                // them apart through the TouchState.
                case MotionEvent.ACTION_POINTER_DOWN:
                    // multi-touch
                    for (ImageEffect effect : effects) {
                        if (null != effect) {
                            effect.onTouchDown(ev, touchState);
                        }
                    }

                    invalidate();
                    processed = true;
                    break;
                case MotionEvent.ACTION_DOWN:
                    for (ImageEffect effect : effects) {
                        if (null != effect) {
                            effect.onTouchDown(ev, touchState);
                        }
                    }

                    invalidate();
                    processed = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // scroll
                    for (ImageEffect effect : effects) {
                        if (null != effect) {
                            effect.onTouchMove(ev, touchState);
                        }
                    }

                    invalidate();
                    processed = true;
                    break;
                // POINTER_UP, UP and CANCEL all go to onTouchUp, so a cancelled gesture ends the
                // same way as a release.
                case MotionEvent.ACTION_POINTER_UP:
                    for (ImageEffect effect : effects) {
                        if (null != effect) {
                            effect.onTouchUp(ev, touchState);
                        }
                    }

                    invalidate();
                    processed = true;
                    break;
                case MotionEvent.ACTION_UP:
                    for (ImageEffect effect : effects) {
                        if (null != effect) {
                            effect.onTouchUp(ev, touchState);
                        }
                    }
                    invalidate();
                    processed = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    for (ImageEffect effect : effects) {
                        if (null != effect) {
                            effect.onTouchUp(ev, touchState);
                        }
                    }
                    invalidate();
                    processed = true;
                    break;
                // Other actions are consumed without effect callbacks or a redraw.
                default:
                    processed = true;
                    break;
            }
        }

        // In editing mode this is always true, so after ACTION_DOWN the view keeps getting the
        // rest of the gesture.
        return processed;
    }

    public void setEffects(ArrayList<ImageEffect> _effects) {
        // Unless the same list is passed again, this empties the list held until now, which may be
        // a list a caller passed earlier. The new list is then kept by reference, so later changes
        // by the caller show up when drawing.
        if (this.effects != _effects) {
            this.effects.clear();
        }
        this.effects = _effects;
    }

    public void setMinimalHorizontalPadding(int minimalPadding) {
        this.minimalHorizontalPadding = minimalPadding;
        // For example, 25 px at density 2.0 stores 12 dip because of truncation. Converting 12 dip
        // back would give 24 px, but this setter keeps the 25 that was passed.
        this.minimalHorizontalPaddingDip = (int) (minimalHorizontalPadding / density);
    }

    public void setMinimalHorizontalPaddingInDip(int minimalPadding) {
        this.minimalHorizontalPaddingDip = minimalPadding;
        // This is the reverse of the pixel setter. For example, 8 dip at density 1.5 stores 12 px.
        this.minimalHorizontalPadding = (int) (minimalHorizontalPaddingDip * density);
    }

    public void setMinimalVerticalPadding(int minimalPadding) {
        this.minimalVerticalPadding = minimalPadding;
        this.minimalVerticalPaddingDip = (int) (minimalVerticalPadding / density);
    }

    public void setMinimalVerticalPaddingInDip(int minimalPadding) {
        this.minimalVerticalPaddingDip = minimalPadding;
        this.minimalVerticalPadding = (int) (minimalVerticalPaddingDip * density);
    }

    public void setNeedTouchEditHelper(boolean need) {
        // This can be changed at any time and takes effect on the next touch event.
        needTouchEditHelper = need;
    }

    public void setTouchEditHelper(MultiTouchTracker helper) {
        // This replaces the tracker made in the constructor, and each later event's TouchState
        // comes from the new one.
        touchEditHelper = helper;
    }

    public void setOnLongClickListener(PreviewTouchListener listener) {
        this.longClickListener = listener;
    }
}
