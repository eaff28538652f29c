/*
 * Declares an empty interface with no methods, so implementing it adds no behavior.
 */
package com.renvozo.beautyplusme;

public interface AppCallback {
}
