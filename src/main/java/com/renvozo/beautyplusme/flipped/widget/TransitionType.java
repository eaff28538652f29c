/*
 * Integer constants NONE, HORIZONTAL, VERTICAL and DIAGONAL, held in a source-retained annotation
 * that is itself discarded at compile time.
 */
package com.renvozo.beautyplusme.flipped.widget;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TransitionType {
    public static final int NONE = 0;
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;
    public static final int DIAGONAL = 3;
}
