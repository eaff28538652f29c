/*
 * Declares an empty final class with no fields or methods.
 */
package com.renvozo.effects;

public final class Effects {
}
