/*
 * Exposes user settings for auto download, Wi-Fi only, auto-delete period and headline
 * highlighting as getters and setters over a Preferences store, along with the labels and help
 * texts a settings screen shows. Getters read the store on every call, so they reflect the latest
 * setter. The constructor copies the stored highlight flag into CONFIG.SHOW_ARTICLE_BOX once.
 * Setters write to the store only and neither notify observers nor touch that flag, so callers
 * call stateChanged themselves to inform observers.
 */
package com.model;

import android.content.Context;
import android.util.Log;

import com.sellebex.CONFIG;
import com.helper.Preferences;

import java.io.Serializable;
import java.util.Observable;

public class SettingsInfo extends Observable implements Serializable {
    private Preferences preferences;

    // is the switch enabled or disabled
    private final boolean enableAutoDownloadSwitch = false;
    private final boolean allowWifiOnlySwitch = true;
    /**
     * Overwritten in the constructor with the stored value, which defaults to NEVER, so
     * FOURTEENDAYS is never the effective start.
     */
    private int autoDeleteItem = FOURTEENDAYS;
    private final boolean enableHighlightSwitch = true;

    // constants for settings names
    public static final String enableAutoDownloadText = "Enable Auto Download";
    /**
     * The label strings double as preference keys, so editing a label's wording loses whatever was
     * stored under the old text.
     */
    public static final String allowOnWifiOnlyText = "Allow download on Wi-Fi only";
    public static final String autoDeleteText = "Auto-Delete Downloads After";
    public static final String enableHighlightText = "Enable Highlighting";

    private static final String enableAutoDownloadTextDesc = "All new editions, including all the sections, will be downloaded upon availability. "
            + "In order for auto download to operate, you will need to keep your App open on the News Stand page.";
    private static final String allowOnWifiOnlyTextDesc = "Use this setting if you wish to make sure that you don't use your 3G data bandwidth when downloading.";
    private static final String autoDeleteTextDesc = "Use this setting to clear disk space by automatically deleting downloaded issues after a set time.";
    private static final String enableHighlightTextDesc = "Use this setting if you wish to highlight the headline.";

    // constant for settings items
    public static final int NEVER = 0;
    /**
     * Auto-delete choices are stored as plain day counts, for example SEVENDAYS stores 7;
     * setAutoDeleteItem accepts any int without checking that it is one of these.
     */
    public static final int THREEDAYS = 3;
    public static final int SEVENDAYS = 7;
    public static final int FOURTEENDAYS = 14;
    public static final int TWENTYONEDAYS = 21;

    public SettingsInfo(Context context){
        preferences = new Preferences(context);
        // Runs once per construction; later calls to setEnableHighlightSwitch leave
        // CONFIG.SHOW_ARTICLE_BOX unchanged until a new SettingsInfo is built.
        CONFIG.SHOW_ARTICLE_BOX = getHighlightSwitch();
        autoDeleteItem = getAutoDeleteItem();
    }

    public void setAutoDownloadSwitch(boolean on) {
        preferences.putBoolean(enableAutoDownloadText,on);
    }

    public void setAllowWifiOnlySwitch(boolean on) {
        preferences.putBoolean(allowOnWifiOnlyText,on);
    }

    public void setAutoDeleteItem(int item) {
        preferences.putInt(autoDeleteText,item);
        // Keeps the field in step with the stored value, although getAutoDeleteItem reads the
        // store, not this field.
        autoDeleteItem = item;
    }

    public void setEnableHighlightSwitch(boolean on) {
        preferences.putBoolean(enableHighlightText, on);
    }


    public boolean getAutoDownloadSwitch() {
        // Falls back to off when nothing has been stored.
        return preferences.checkBooleanDefault(enableAutoDownloadText,false);
    }

    public boolean getWifiOnlySwitch() {
        // Defaults to on when nothing is stored, as NetworkCheck reads it.
        return preferences.checkBooleanDefault(allowOnWifiOnlyText,true);
    }

    public int getAutoDeleteItem() {
        // Falls back to NEVER (0) when nothing has been stored.
        return preferences.checkIntDefault(autoDeleteText,NEVER);
    }

    public boolean getHighlightSwitch(){
        // Highlighting falls back to on when nothing has been stored.
        return preferences.checkBooleanDefault(enableHighlightText,true);
    }

    public void stateChanged() {
        // setChanged must precede notifyObservers or Observable skips the notification; the log
        // line then reads each value back from the store.
        setChanged();
        notifyObservers();
        Log.i("SettingInfo ", "stateChanged: " + toString() +
                "\n enable auto download : " + getAutoDownloadSwitch() + "\n wifi only : " + getWifiOnlySwitch() +
                "\n auto delete item : " + getAutoDeleteItem() + "\n hight light : " + getHighlightSwitch());
    }

    public String getEnableAutoDownloadText() {
        return enableAutoDownloadText;
    }

    public String getAllowOnWifiOnlyText() {
        return allowOnWifiOnlyText;
    }

    public String getAutoDeleteText() {
        return autoDeleteText;
    }
    public String getEnableAutoDownloadTextDesc() {
        return enableAutoDownloadTextDesc;
    }

    public String getAllowOnWifiOnlyTextDesc() {
        return allowOnWifiOnlyTextDesc;
    }

    public String getAutoDeleteTextDesc() {
        return autoDeleteTextDesc;
    }

    public String getEnableHighlightText(){return enableHighlightText;}

    public String getEnableHighlightTextDesc(){return enableHighlightTextDesc;}
}
