/*
 * Cuts a rectangle into consecutive bands, top to bottom when horizontal and left to right
 * otherwise, up to a fixed number of bands. setEntireRect sets the rectangle and discards earlier
 * bands. Each slice or trySlice call cuts from the previous cut, or the rectangle's start, to the
 * given coordinate. Once the count reaches one less than the limit, the remainder is appended so
 * the helper is full. On a missing rectangle, a full helper or a backward position, slice throws
 * InvalidSliceParameterException with a type code and trySlice returns false.
 */
package com.renvozo.beautyplusme.beautify.taller;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * 将一个矩形按顺序切为一些矩形。
 */

public class RectSliceHelper{
    private static final String TAG = RectSliceHelper.class.getSimpleName();
    private ArrayList<Rect> slices;
    /**
     * Maximum number of bands, the automatic last band included; also the list's initial capacity.
     */
    private int sliceLimit;
    /**
     * Kept as the caller's Rect object, so later changes to that Rect show in later cuts.
     */
    Rect entireRect;
    private boolean horizontal = true;

    public RectSliceHelper(int capacity, boolean horizontal) {
        sliceLimit = capacity;
        slices = new ArrayList<>(capacity);
        this.horizontal = horizontal;
    }

    public Rect getSlice(int index){
        // Returns null for an index outside the current bands.
        return index < slices.size() && index >= 0 ? slices.get(index) : null;
    }

    public void clear() {
        if(slices != null){
            slices.clear();
        }
    }

    public void setEntireRect(Rect rect){
        entireRect = rect;
        slices.clear();
    }

    /**
     * Example with a limit of 3, horizontal, and entire rect (0,0,100,300): slice(100) adds
     * (0,0,100,100). slice(200) adds (0,100,100,200), and because the count is now 2 the remainder
     * (0,200,100,300) is added too. A further call throws ERR_SLICE_REACH_LIMIT.
     */
    public void slice(int position) throws InvalidSliceParameterException{
        if(entireRect == null){
            throw new InvalidSliceParameterException("Set entire rect before slice rect from it.",
                    InvalidSliceParameterException.ERR_ENTIRE_RECT_NOT_SET);
        }

        int sliceCount = slices.size();
        if(sliceCount >= sliceLimit){
            throw new InvalidSliceParameterException("Slice count has reached limit. Can not slice any more.",
                    InvalidSliceParameterException.ERR_SLICE_REACH_LIMIT);
        }

        int lowLimit;
        if (sliceCount == 0) {
            if (horizontal) {
                lowLimit = entireRect.top;
            } else {
                lowLimit = entireRect.left;
            }
        } else {
            if (horizontal) {
                lowLimit = slices.get(sliceCount - 1).bottom;
            } else {
                lowLimit = slices.get(sliceCount - 1).right;
            }
        }

        // A position equal to the lower limit is accepted and gives an empty band; the position is
        // compared only with the lower limit, not with the far edge of the rectangle.
        if(position < lowLimit){
            throw new InvalidSliceParameterException("Slice position must not be smaller than last slice position.",
                    InvalidSliceParameterException.ERR_SLICE_POS_SMALLER_THAN_LAST);
        }

        Rect slice = new Rect();
        if (horizontal) {
            slice.set(entireRect.left, lowLimit, entireRect.right, position);
        } else {
            slice.set(lowLimit, entireRect.top, position, entireRect.bottom);
        }
        slices.add(slice);

        // 加入最后一块
        if (slices.size() == sliceLimit - 1) {
            // With a limit of 1 the count goes straight from 0 to 1, so no remainder is added;
            // with a limit of 2 the first cut already completes the helper.
            Rect lastSlice = new Rect();
            if (horizontal) {
                lastSlice.set(entireRect.left, position, entireRect.right, entireRect.bottom);
            } else {
                lastSlice.set(position, entireRect.top, entireRect.right, entireRect.bottom);
            }
            slices.add(lastSlice);
        }
    }

    public boolean isFull() {
        return slices.size() >= sliceLimit;
    }

    /**
     * Same checks and cutting as slice, so the two can be mixed; a rejected call returns false and
     * changes nothing.
     */
    public boolean trySlice(int position) {
        boolean result = false;
        if(entireRect == null){
            result = false;

        } else {
            int sliceCount = slices.size();
            if (sliceCount >= sliceLimit) {
                result = false;

            } else {
                int lowLimit;
                if (sliceCount == 0) {
                    if (horizontal) {
                        lowLimit = entireRect.top;
                    } else {
                        lowLimit = entireRect.left;
                    }
                } else {
                    if (horizontal) {
                        lowLimit = slices.get(sliceCount - 1).bottom;
                    } else {
                        lowLimit = slices.get(sliceCount - 1).right;
                    }
                }

                if (position < lowLimit) {
                    result = false;

                } else {
                    Rect slice = new Rect();
                    if (horizontal) {
                        slice.set(entireRect.left, lowLimit, entireRect.right, position);
                    } else {
                        slice.set(lowLimit, entireRect.top, position, entireRect.bottom);
                    }
                    slices.add(slice);

                    if (slices.size() == sliceLimit - 1) {// 加入最后一块
                        Rect lastSlice = new Rect();
                        if (horizontal) {
                            lastSlice.set(entireRect.left, position, entireRect.right, entireRect.bottom);
                        } else {
                            lastSlice.set(position, entireRect.top, entireRect.right, entireRect.bottom);
                        }
                        slices.add(lastSlice);
                    }

                    result = true;
                }

            }
        }
        return result;
    }

    /**
     * 把矩形切成些块时，参数可能导致的异常情况。
     */
    public class InvalidSliceParameterException extends Exception{
        /**
         * Codes returned by getErrorType to tell the three rejection reasons apart.
         */
        public static final int ERR_ENTIRE_RECT_NOT_SET = 1;
        public static final int ERR_SLICE_REACH_LIMIT = 2;
        public static final int ERR_SLICE_POS_SMALLER_THAN_LAST = 3;

        private int mErrorType;

        public InvalidSliceParameterException(String detailMessage, int errorType){
            super(detailMessage);
            mErrorType = errorType;
        }
        public int getErrorType(){
            return mErrorType;
        }
    }
}
