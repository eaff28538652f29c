/*
 * Wraps one MotionEvent and returns its action, pointer index, IDs, coordinates and count
 * according to the platform level read at construction. Above level 7 it uses the platform's
 * masked accessors. At levels 5 to 7 it decodes the packed action value with a mask and shift
 * chosen once in the static block. At level 4 or below it treats every event as having a single
 * pointer.
 */
package com.renvozo.beautyplusme.common.utils;

import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;

/**
 * 按API级别兼容处理MotionEvent
 *
 */
public class MotionEventUtil
{
    private MotionEvent event = null;
    private int apiLevel = 0;

    /**
     * Mask and shift for the pointer index packed into the action value; set once at class load
     * and read by getActionIndex.
     */
    public static int POINTER_INDEX_MASK;
    public static int POINTER_INDEX_SHIFT;


    static
    {


        int ver = 0;
        try
        {
            ver = android.os.Build.VERSION.SDK_INT;
        }
        catch (Exception e)
        {
            // Treated as level 4 when SDK_INT cannot be read, which still selects the ID mask and
            // shift below.
            ver = 4;
            Log.v("MotionEventUtil", "Exception is: " + e.toString());
        }

        if (ver > 7)
        {

            // From level 8 the index constants are used; the older ID constants serve level 7 and
            // below.
            POINTER_INDEX_MASK = MotionEvent.ACTION_POINTER_INDEX_MASK;
            POINTER_INDEX_SHIFT = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        else if (ver > 4)
        {
            POINTER_INDEX_MASK = MotionEvent.ACTION_POINTER_ID_MASK;
            POINTER_INDEX_SHIFT = MotionEvent.ACTION_POINTER_ID_SHIFT;
        }
        else
        {
            POINTER_INDEX_MASK = MotionEvent.ACTION_POINTER_ID_MASK;
            POINTER_INDEX_SHIFT = MotionEvent.ACTION_POINTER_ID_SHIFT;
        }
    }

    public MotionEventUtil(MotionEvent event)
    {
        super();
        this.event = event;
        try
        {
            apiLevel = android.os.Build.VERSION.SDK_INT;
        }
        catch (Exception e)
        {
            // Level 4 sends every accessor below to its single-pointer branch.
            apiLevel = 4;
            Log.v("MotionEventUtil", "Exception is: " + e.toString());
        }
    }

    /**
     * These codes equal MotionEvent's own action values, so they can be compared directly with
     * getAction's result.
     */
    public static final int ACTION_DOWN = 0;

    public static final int ACTION_UP = 1;

    public static final int ACTION_MOVE = 2;

    public static final int ACTION_POINTER_UP = 6;

    public static final int ACTION_POINTER_DOWN = 5;

    public final int getAction()
    {
        if (apiLevel > 7)
        {
            return event.getActionMasked();
        }
        else if (apiLevel > 4)
        {
            // Drops the pointer index bits; a raw action of 0x0105 gives 5, ACTION_POINTER_DOWN.
            return (event.getAction() & MotionEvent.ACTION_MASK);
        }
        else
        {
            return event.getAction();
        }
    }

    public final int getPointerId(int index)
    {
        if (apiLevel > 4)
        {
            return event.getPointerId(index);
        }
        else
        {
            // Single-pointer fallback: the only pointer always has ID 0.
            return 0;
        }
    }

    public final int getActionIndex()
    {
        if (apiLevel > 7)
        {
            return event.getActionIndex();
        }
        else if (apiLevel > 4)
        {
            // Extracts the pointer index; a raw action of 0x0105 gives 1, the second pointer.
            return (event.getAction() & POINTER_INDEX_MASK) >>> POINTER_INDEX_SHIFT;
        }
        else
        {
            return 0;
        }
    }

    public final PointF getPointerCoords(int index)
    {
        if (apiLevel > 4)
        {
            return new PointF(event.getX(index), event.getY(index));
        }

        else
        {
            // The index is ignored here and the event's only pointer is used.
            return new PointF(event.getX(), event.getY());
        }
    }

    public final PointF getFirstPointerCoords()
    {
        return getPointerCoords(0);
    }

    public final int getPointerCount()
    {
        if (apiLevel > 4)
        {
            return event.getPointerCount();
        }
        else
        {
            // Single-pointer fallback, matching getPointerId and getPointerCoords.
            return 1;
        }
    }
}
