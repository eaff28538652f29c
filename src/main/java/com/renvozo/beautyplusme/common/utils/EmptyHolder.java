/*
 * Declares a public class with no fields or methods of its own.
 */
package com.renvozo.beautyplusme.common.utils;

public class EmptyHolder {
}
