/*
 * Holds two permission name strings as constants inside a nested static class, with no instances
 * or methods.
 */
package com.renvozo.beautyplusme;

public final class Permissions {
    public static final class Permission {
        public static final String WAKEUP_PERMISSION = "com.renvozo.plusme.permission.C2D_MESSAGE";
        public static final String INTERACT_ACROSS_USERS_PERMISSION = "android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
