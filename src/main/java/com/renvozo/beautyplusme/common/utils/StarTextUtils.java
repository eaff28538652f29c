/*
 * Finds the first string from the five_star resource array that appears in the text and makes that
 * span 18dp and bold. If none of them appears, a plain builder of the text is returned.
 */
package com.renvozo.beautyplusme.common.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;

import com.commsource.utils.ScreenUtils;
import com.renvozo.plusme.R;

public class StarTextUtils {
    public static SpannableStringBuilder highlightStarText(Context context, String text) {
        String[] stars = context.getResources().getStringArray(R.array.five_star);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int start = -1;
        int end = -1;
        // Array order decides priority: the loop stops at the first entry found. A builder is
        // recreated on each pass, so it never carries spans into the next step.
        for (String star : stars) {
            int index = text.indexOf(star);
            start = index;
            builder = new SpannableStringBuilder(text);
            if (index != -1) {
                end = index + star.length();
                break;
            }
        }
        // Both spans cover [start, end). A star string found at index 5 with length 5 styles
        // characters 5 to 9. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unstyled.
        if (start != -1) {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(ScreenUtils.dpToPx(context, 18f));
            builder = new SpannableStringBuilder(text);
            builder.setSpan(sizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            builder.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return builder;
    }
}
