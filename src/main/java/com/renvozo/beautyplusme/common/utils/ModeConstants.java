/*
 * Three shared integer type codes, numbered 1 to 3.
 */
package com.renvozo.beautyplusme.common.utils;

public interface ModeConstants {

    int TYPE_ONE = 1;
    int TYPE_TWO = 2;
    int TYPE_THREE = 3;
}
