/*
 * Reads and writes core-selection settings in the app-private SharedPreferences file
 * "mt_web_storage". Each setter writes with apply, which updates the values in memory at once and
 * saves them to disk in the background. Each getter falls back to a fixed default when its key has
 * never been written.
 */
package com.renvozo.webcore.policy;

import android.content.Context;
import android.content.SharedPreferences;

public class CorePrefs {
    private SharedPreferences prefs;

    private static final String storageName = "mt_web_storage";
    private static final String coreKey = "sp_core";
    private static final String expireKey = "sp_expire";
    private static final String ratioKey = "sp_ratio";
    private static final String crashMessageKey = "sp_crash_message";
    private static final String coreVersionKey = "sp_core_version";
    private static final String coreRegexKey = "sp_core_regx";

    public CorePrefs(Context context) {
        this.prefs = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
    }

    public float setRatio(float ratio) {
        prefs.edit().putFloat(ratioKey, ratio).apply();
        return ratio;
    }

    public long setExpire(long minutes) {
        // Turns a duration into an absolute deadline in epoch milliseconds: 30 minutes set at time
        // T stores T + 1,800,000.
        long expireAt = System.currentTimeMillis() + minutes * 60 * 1000;
        this.prefs.edit().putLong(expireKey, expireAt).apply();
        return expireAt;
    }

    public String getCore() {
        return this.prefs.getString(coreKey, "TBS");
    }

    public String setCore(String core) {
        this.prefs.edit().putString(coreKey, core).apply();
        return core;
    }

    public void setCoreVersion(int coreVersion) {
        this.prefs.edit().putInt(coreVersionKey, coreVersion).apply();
    }

    public long getExpire() {
        // Returns 0 when no deadline was ever set, which is earlier than any current time.
        return this.prefs.getLong(expireKey, 0);
    }

    public String setCrashMessage(String crash) {
        this.prefs.edit().putString(crashMessageKey, crash).apply();
        return crash;
    }

    public String getCrashMessage() {
        return this.prefs.getString(crashMessageKey, "");
    }

    public void setCoreRegex(String regex) {
        // A null regex is stored as "", so the getter returns the same "" whether the value was
        // cleared or never set.
        regex = regex == null ? "" : regex;
        this.prefs.edit().putString(coreRegexKey, regex).apply();
    }

    public void clearCrashMessage() {
        // Writes "" instead of removing the key, which matches getCrashMessage's default.
        this.prefs.edit().putString(crashMessageKey, "").apply();
    }

    public String getCoreRegex() {
        return this.prefs.getString(coreRegexKey, "");
    }

    public int getCoreVersion() {
        return this.prefs.getInt(coreVersionKey, 0);
    }

    public float getRatio() {
        return this.prefs.getFloat(ratioKey, 0.5f);
    }
}
