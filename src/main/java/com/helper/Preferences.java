/*
 * Thin wrapper over one private SharedPreferences file named after the app's package. Each put
 * call opens a fresh editor and applies it asynchronously. Each check call reads a key with a
 * fixed fallback (an empty string, false or zero), or with the caller's default in the Default
 * variants.
 */
package com.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    private SharedPreferences preferences;
    /**
     * Holds only the editor from the most recent put. Each put replaces it, so nothing carries
     * over between calls.
     */
    private SharedPreferences.Editor editor;
    private Context context;

    public Preferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
    }

    public void putString(String key,String value){
        editor = preferences.edit();
        editor.putString(key,value);
        editor.apply();
    }

    public void putInt(String key,int value){
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putBoolean(String key,boolean value){
        editor = preferences.edit();
        editor.putBoolean(key,value);
        editor.apply();
    }

    public String checkString(String key){
        return preferences.getString(key,"");

    }

    public String checkStringDefault(String key,String defaultVal){
        return preferences.getString(key,defaultVal);

    }

    public boolean checkBoolean(String key){
        return preferences.getBoolean(key,false);

    }

    public boolean checkBooleanDefault(String key,boolean defaultVal){
        return preferences.getBoolean(key,defaultVal);
    }

    public int checkInt(String key){
        return preferences.getInt(key, 0);
    }

    public int checkIntDefault(String key, int defaultValue){
        return preferences.getInt(key, defaultValue);
    }
}
