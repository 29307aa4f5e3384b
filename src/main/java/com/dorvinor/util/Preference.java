/*
 * Stores and reads typed values in the app's private SharedPreferences file, which is named after
 * the package. Each setter opens a fresh editor and applies the change asynchronously. Getters
 * return fixed defaults for absent keys, and those defaults differ between getters.
 */
package com.dorvinor.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {

    private final SharedPreferences preferences;
    /**
     * Replaced by a new editor on every write, so no change is held between calls.
     */
    private SharedPreferences.Editor editor;

    public Preference(Context context) {
        this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void setString(String tag, String value) {
        editor = preferences.edit();
        editor.putString(tag, value);
        editor.apply();
    }

    public String getString(String tag) {
        return preferences.getString(tag, "");
    }

    public void setBoolean(String tag, boolean flag) {
        editor = preferences.edit();
        editor.putBoolean(tag, flag);
        editor.apply();
    }

    public void setInteger(String tag, int value) {
        editor = preferences.edit();
        editor.putInt(tag, value);
        editor.apply();
    }

    public void setLong(String tag, long value) {
        editor = preferences.edit();
        editor.putLong(tag, value);
        editor.apply();
    }

    /**
     * Returns -1 when the key is unset, so an absent key can't be told apart from a stored -1.
     */
    public long getLong(String tag) {
        return preferences.getLong(tag, -1);
    }

    public int getInteger(String tag) {
        return preferences.getInt(tag, -1);
    }

    /**
     * Reads the same int keys as getInteger but defaults to 0 instead of -1.
     */
    public int getAutoDeleteInt(String tag) {
        return preferences.getInt(tag, 0);
    }

    public boolean getBoolean(String tag) {
        return preferences.getBoolean(tag, false);
    }

    /**
     * Defaults to true, whereas getBoolean defaults to false.
     */
    public boolean getMobile(String tag) {
        return preferences.getBoolean(tag,true);
    }

    /**
     * Removes every key in the preferences file, not just keys written through this class.
     */
    public void clearPreference() {
        editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

}
