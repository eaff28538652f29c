/*
 * A LinkMovementMethod for TextViews that gives a ClickableSpan a grey background while pressed
 * and runs its onClick on release. Down marks the span's range as both the text selection and a
 * grey background. Up, move and cancel cover that range with a transparent background span and
 * clear the selection. One shared instance is handed out by getInstance.
 */
package com.renvozo.beautyplusme.flipped.widget;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanLinkMovementMethod extends LinkMovementMethod {
    private static LinkMovementMethod sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new SpanLinkMovementMethod();

        return sInstance;
    }

    /*
     * 需要达到的效果是按下时背景变色，
     * 这里的效果利用 span 设置背景色达到。
     */
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Cancel does not hit-test the touch point; it uses the selection saved on down to find
        // the highlighted range.
        if (action == MotionEvent.ACTION_CANCEL) {
            int start = Selection.getSelectionStart(buffer);
            int end = Selection.getSelectionEnd(buffer);
            if (start >= 0 && end > start) {
                buffer.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            Selection.removeSelection(buffer);
            return false;
        }
        // Besides cancel, only up, down and move are handled. Any other action returns false.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Converts the touch point to layout coordinates: for example, x 120 with 20 px left
            // padding and no scroll gives 100.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // A zero-length range returns every ClickableSpan covering the touched character, and
            // only the first one is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);

                    //清除背景色
                    buffer.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.removeSelection(buffer);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    buffer.setSpan(new BackgroundColorSpan(0xffcccccc), buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Any move over the link drops the highlight, so dragging ends the pressed
                    // look even before the finger leaves the span.
                    buffer.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.removeSelection(buffer);
                }
                // Returning true consumes the touch so the TextView handles it no further, while
                // touches that miss every link return false.
                return true;
            } else {
                Selection.removeSelection(buffer);
                return false;
            }
        }
        return false;
    }
}
