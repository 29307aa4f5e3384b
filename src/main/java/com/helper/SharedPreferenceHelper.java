/*
 * Process-wide store for reader settings and download bookkeeping, kept in its own private
 * SharedPreferences file. getInstance builds the single instance on its first call and keeps the
 * context it was given then; contexts passed on later calls are ignored. Most accessors pair a
 * save with a get on one key in that file, while the highlight switch is read through a
 * Preferences object that works on the package-named file. Fixed keys and caller-supplied keys
 * share one namespace, so a caller key equal to a fixed key overwrites that setting.
 */
package com.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.sellebex.CONFIG;

public class SharedPreferenceHelper {

    private final String SMEDIA_SHAREDPREFERENCE = "smedia_sharedpreferences";
    private final String AUTO_DOWNLOAD_KEY = "auto_download_date";
    public static final String AUTO_DOWNLOAD_DATE_FORMAT = "yyyy-MM-dd";
    private final String SMEDIA_MAINFOLDER = "smedia_mainfolder";
    private final String SMEDIA_BASEURL = "smedia_baseurl";
    private final String SMEDIA_READER_CONTENT_FONT_SIZE = "smedia_content_font_size";
    private final String SMEDIA_READER_TITLE_FONT_SIZE = "smedia_title_font_size";
    private static SharedPreferenceHelper instance;
    private SharedPreferences mSharedPreferences;
    private Context mContext;
    private Preferences preferences;

    private SharedPreferenceHelper(Context mContext) {
        this.mContext = mContext;
        mSharedPreferences = mContext.getSharedPreferences(SMEDIA_SHAREDPREFERENCE, Context.MODE_PRIVATE);
        preferences = new Preferences(mContext);
    }

    public static SharedPreferenceHelper getInstance(Context mContext) {
        if (instance == null) instance = new SharedPreferenceHelper(mContext);
        return instance;
    }

    public void saveAutoDownload(String lastAutoDownloadDate) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(AUTO_DOWNLOAD_KEY, lastAutoDownloadDate);
        // commit writes synchronously and returns only after the write finishes, while most other
        // save methods here use apply, which returns at once.
        editor.commit();
    }

    public String getAutoDownloadDate() {
        // Returns the empty string when no date was ever saved.
        return mSharedPreferences.getString(AUTO_DOWNLOAD_KEY, "");
    }

    public void saveSmediaMainFolder(String str) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(SMEDIA_MAINFOLDER, str);
        editor.commit();
    }

    public String getSmediaMainFolder() {
        return mSharedPreferences.getString(SMEDIA_MAINFOLDER, "");
    }

    public void saveBaseUrl(String str) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(SMEDIA_BASEURL, str);
        editor.commit();
    }

    public String getBaseUrl() {
        return mSharedPreferences.getString(SMEDIA_BASEURL, "");
    }

    public boolean getHighlightSwitch(){
        // Reads from the package-named file through Preferences, not from this helper's file, and
        // treats highlighting as on when the key is absent.
        return preferences.checkBooleanDefault("Enable Highlighting", true);
    }

    public void saveTitleFontSize(float size){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat(SMEDIA_READER_TITLE_FONT_SIZE, size);
        editor.apply();
    }

    public float getTitleSize(){
        // Falls back to CONFIG.articleTitleSize until saveTitleFontSize has stored a value.
        return mSharedPreferences.getFloat(SMEDIA_READER_TITLE_FONT_SIZE, CONFIG.articleTitleSize);
    }

    public void saveDownloadDate(String key, String value){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getDownloadDate(String key){
        return mSharedPreferences.getString(key, "");
    }

    public void deleteDownloadDate(String key){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // After removal, getDownloadDate returns the empty string again for this key.
        editor.remove(key);
        editor.apply();
    }

    public void saveLoadedCache(String key, String value){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        // RESTClient stores each form reply here under FeedNews and reads it back when a form
        // request fails.
        editor.apply();
    }

    public String getLoadedCache(String key){
        return mSharedPreferences.getString(key, "");
    }

    public void saveCurrentPDFNo(String key, int value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getLastReadPDFNo(String key) {
        // Returns zero when no page number has been saved for the key.
        return mSharedPreferences.getInt(key, 0);
    }

    /**
     * The matching getter returns 1 when nothing is stored.
     */
    public void saveSingleOrDoubleDisplayPage(String key, int value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getIsSingleOrDoubleDisplayPage(String key) {
        return mSharedPreferences.getInt(key, 1);
    }
}
