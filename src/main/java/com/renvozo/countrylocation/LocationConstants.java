/*
 * A final class with no members, so it holds no constants at all.
 */
package com.renvozo.countrylocation;

public final class LocationConstants {
}
