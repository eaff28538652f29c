/*
 * Declares an empty final class with no members.
 */
package com.renvozo.mttypes;

public final class TypesHolder {
}
