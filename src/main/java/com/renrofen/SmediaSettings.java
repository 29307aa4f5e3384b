/*
 * Applies user settings when a SettingsInfo observable reports a change. getSettings builds a
 * fresh SettingsInfo and registers this object as its observer. Each notification arrives in
 * update, which copies the highlight switch into CONFIG.SHOW_ARTICLE_BOX, starts an auto-delete
 * pass and calls the listener if one is set. The auto-delete pass runs on its own thread and
 * removes downloaded editions whose stored download date is at least the configured number of days
 * old. It works through the NewsMagService taken from FragmentHandler at construction.
 */
package com.renrofen;

import android.content.Context;

import com.sellebex.CONFIG;
import com.quarevex.FragmentHandler;
import com.helper.Preferences;
import com.helper.SharedPreferenceHelper;
import com.model.NewsFeedObj;
import com.model.SettingsInfo;
import com.service.NewsMagService;
import com.service.SmediaService;
import com.util.FileManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class SmediaSettings implements Observer {

    private OnSettingsChangeListener settingsChanged;
    private SettingsInfo settings;
    private Context context;
    private Preferences preferences;
    private NewsMagService newsMagService;
    private Thread AutoDeleteThread;


    public SmediaSettings(Context context) {
        this.context = context;
        preferences = new Preferences(context);
        newsMagService = (NewsMagService) FragmentHandler.getService();
    }

    public SettingsInfo getSettings() {
        settings = new SettingsInfo(context);
        // The observer count check keeps this object from being registered twice on the same
        // SettingsInfo.
        if (settings.countObservers() == 0) {
            settings.addObserver(this);
        }
        return settings;
    }

    public interface OnSettingsChangeListener {
        void settingsChanged(boolean success);
    }

    private void changeSettings() {
        CONFIG.SHOW_ARTICLE_BOX = settings.getHighlightSwitch();
        startAutoDelete();
        if (settingsChanged != null) {
            settingsChanged.settingsChanged(true);
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        settings = (SettingsInfo) observable;
        changeSettings();
    }

    private void startAutoDelete() {
        // A new auto-delete thread is started on every settings change; interrupt only asks a
        // still-running previous pass to stop.
        if(AutoDeleteThread != null && AutoDeleteThread.isAlive()) {
            AutoDeleteThread.interrupt();
        }
        AutoDeleteThread = new Thread(this::autoDelete);
        AutoDeleteThread.start();
    }
    
    private void autoDelete() {
        // Falls back to SEVENDAYS when the preference is missing; a value of zero or less turns
        // deletion off.
        int numOfDaysToDelete = preferences.checkIntDefault("Auto-Delete Downloads After", SettingsInfo.SEVENDAYS);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        if(numOfDaysToDelete > 0 && null != newsMagService) {
            try {
                List<NewsFeedObj> newsList = newsMagService.getFeedObjList();
                NewsFeedObj.sortObjListByDate(newsList);
                for (NewsFeedObj item : newsList) {
                    String downloadDateStr = SharedPreferenceHelper.getInstance(context).getDownloadDate(item.getId());
                    // An empty string means no download date was recorded for this edition, so it
                    // is skipped.
                    if(!"".equals(downloadDateStr)) {
                        Date downloadDate = sdf.parse(downloadDateStr);
                        int signedDiff = getSignedDiffInDays(downloadDate, new Date());
                        // With a limit of 7, an edition downloaded 7 calendar days ago gives a
                        // difference of 7 and is removed, while one downloaded 6 days ago is kept.
                        if(signedDiff >= numOfDaysToDelete) {
                            if (item.getNewsFeedState() == NewsFeedObj.NewsFeedState.goodToRead) {
                                // The delete request that follows the file removal moves the
                                // edition from goodToRead back to available and saves the download
                                // info.
                                newsMagService.requestChange(context, item, SmediaService.RequestEvent.notify);
                                FileManager.deleteEdition(context, item.getFileKey());
                                newsMagService.requestChange(context, item, SmediaService.RequestEvent.delete);
                                SharedPreferenceHelper.getInstance(context).deleteDownloadDate(item.getId());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including a date that fails to parse, ends the whole pass, and
                // later editions are not checked.
                e.printStackTrace();
            }

        }
    }

    /**
     * Both dates are cut to midnight of their calendar day, so time of day is ignored: 23:59 one
     * day to 00:01 the next gives 1. The result is positive when endDate is later, and the
     * division by 86,400,000 drops partial days.
     */
    private  int getSignedDiffInDays(Date beginDate, Date endDate) {
        long beginMS = getDateToLong(beginDate);
        long endMS = getDateToLong(endDate);
        long diff = (endMS - beginMS) / (1000 * 60 * 60 * 24);
        return (int)diff;
    }

    private  long getDateToLong(Date date) {
        // Date.UTC takes the year offset from 1900 as getYear returns it, and builds a millisecond
        // value for midnight from the local year, month and day.
        return Date.UTC(date.getYear(), date.getMonth(), date.getDate(), 0, 0, 0);
    }
}
