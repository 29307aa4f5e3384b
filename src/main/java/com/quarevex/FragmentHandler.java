package com.quarevex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellebex.CONFIG;
import com.helper.Preferences;
import com.helper.SharedPreferenceHelper;
import com.tallalin.BaseFragment;
import com.tallalin.Broadcast;
import com.model.NewsFeedObj;
import com.service.NewsMagService;
import com.service.SmediaService;
import com.dorvinor.smedia_sdk.R;
import com.util.NetworkUtil;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

public abstract class FragmentHandler extends BaseFragment implements Observer {
    /**
     * Set through the package-level setters below; either may stay null, and each call site checks
     * for null.
     */
    private OnRefreshListener refreshLibraryListener, refreshNewsstandListener;
    /**
     * Holds the result of bindService; onDestroyView unbinds only while it is true, and it is
     * cleared on disconnect or unbind.
     */
    private boolean bindedService;
    public interface OnRefreshListener {
        void refresh();
        void pullToRefresh(boolean b);
    }
    /**
     * Assigned in onServiceConnected and nulled in onServiceDisconnected, so callers must expect
     * null before connection and after loss.
     */
    SmediaService newsmagService;
    /**
     * Same instance as newsmagService, but not cleared on disconnect, so getService keeps
     * returning the last connected service.
     */
    private static SmediaService staticNewsMagService;


    public static final int SYDNEYMORNINGHERALD = 1001;
    public static final int THEAGE = 1002;
    public static final int AFR = 1003;


    /**
     * Read in onAttach and onRequestPermissionsResult, so it must be set before the fragment
     * attaches.
     */
    public static int SDK = SYDNEYMORNINGHERALD;
    public static String BASE_URL = "", ARTICLENAME = "";

    Context context;
    Activity activity;

    /**
     * A stored "email" or "password" preference wins over the string resource; an empty stored
     * value counts as absent. If SDK matches none of the three constants and BASE_URL is empty,
     * CONFIG keeps its previous URL and folder.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast requires the host to be an Activity; startService needs it to bind.
        activity = (Activity) context;
        Preferences prefs = new Preferences(context);
        if (prefs.checkString("email").equals("")) {
            CONFIG.EMAIL_ADDR = getString(R.string.email_addr);
        } else {
            CONFIG.EMAIL_ADDR = prefs.checkString("email");
        }
        if (prefs.checkString("password").equals("")) {
            CONFIG.PASSWORD = getString(R.string.password_addr);
        } else {
            CONFIG.PASSWORD = prefs.checkString("password");
        }

        // Any non-empty BASE_URL takes precedence over SDK.
        if (!BASE_URL.isEmpty()) {
            loadDebug();
        } else {
            switch (SDK) {
                case SYDNEYMORNINGHERALD:
                    loadSydneyMorningHerald();
                    break;
                case THEAGE:
                    loadTheAge();
                    break;
                case AFR:
                    // Overrides the email chosen above, including one read from preferences.
                    CONFIG.EMAIL_ADDR = "trial.user@publisher.example";
                    loadAFR();
                    break;
            }
        }
        // Runs after the edition branch so the saved folder is the one just set.
        SharedPreferenceHelper.getInstance(getContext()).saveSmediaMainFolder(CONFIG.MAIN_FOLDER);

    }

    private void loadSydneyMorningHerald() {
        CONFIG.BASE_URL = "https://edition-one.example/ipad/1.5.1/";
        CONFIG.MAIN_FOLDER = "SMH";
        CONFIG.COPYRIGHT_STR = String.format(getResources().getString(R.string.smedia_text_copyright) + " " + Calendar.getInstance().get(Calendar.YEAR)) + " " + getResources().getString(R.string.copy_right_text_smh);

    }

    private void loadTheAge() {
        CONFIG.BASE_URL = "https://edition-two.example/ipad/1.5.1/";
        CONFIG.TRIAL_EMAIL = "demo@vendor.example";
        CONFIG.MAIN_FOLDER = "The Age";
        CONFIG.COPYRIGHT_STR = String.format(getResources().getString(R.string.smedia_text_copyright) + " " + Calendar.getInstance().get(Calendar.YEAR)) + " " + getResources().getString(R.string.copy_right_text_age);
    }

    private void loadAFR() {
        CONFIG.BASE_URL = "https://edition-three.example/ipad/1.7/";
        CONFIG.MAIN_FOLDER = "Australian Financial Review";
        CONFIG.COPYRIGHT_STR = String.format(getResources().getString(R.string.smedia_text_copyright) + " " + Calendar.getInstance().get(Calendar.YEAR)) + " Financial Review";
    }

    private void loadDebug() {
        // The debug endpoint resource is appended directly to BASE_URL, so BASE_URL must carry any
        // needed trailing slash.
        CONFIG.BASE_URL = BASE_URL + getString(R.string.debug_endpoint);
        CONFIG.MAIN_FOLDER = "DEBUG";
        CONFIG.COPYRIGHT_STR = String.format(getResources().getString(R.string.smedia_text_copyright) + " " + Calendar.getInstance().get(Calendar.YEAR)) + " DEBUG";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // startService uses the activity stored in onAttach, which the fragment lifecycle runs
        // before onCreate.
        super.onCreate(savedInstanceState);
        startService();
        refreshReceiver = new Receiver();
        downloadReceiver = new Receiver();
        errorReceiver = new Receiver();
        notificationReceiver = new Receiver();

        preferences = new Preferences(getContext());
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to the service: cast the binder and keep the service instance
            SmediaService.LocalBinder binder = (SmediaService.LocalBinder) service;
            newsmagService = binder.getService();
            staticNewsMagService = binder.getService();
            if (newsmagService.getFeedObjList() != null && newsmagService.getFeedObjList().size() > 0) {
                startRefresh();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Android calls this when the service is lost, not on unbindService; clearing the flag
            // keeps onDestroyView from unbinding.
            newsmagService = null;
            bindedService = false;

        }
    };

    /**
     * Branches are tested in order on the action and REFRESH_KEY, which counts as true when
     * missing. A download action with false shows "File not found." and refreshes; with true it
     * refreshes only the library. Any unmatched case, such as a refresh action with false, shows a
     * connection alert.
     */
    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent.getAction().compareTo(getString(R.string.smedia_broadcast_refresh)) == 0) && intent.getBooleanExtra(Broadcast.REFRESH_KEY, true)) {
                startRefresh();
            } else if (intent.getAction().compareTo(getString(R.string.smedia_broadcast_download)) == 0 && !intent.getBooleanExtra(Broadcast.REFRESH_KEY, true)) {
                showAlert("File not found.", intent.getStringExtra(Broadcast.JSON_KEY));
                startRefresh();
            } else if (intent.getAction().compareTo(getString(R.string.smedia_broadcast_download)) == 0 && intent.getBooleanExtra(Broadcast.REFRESH_KEY, true)) {
                refreshLibrary();
            } else if (intent.getAction().compareTo(getString(R.string.smedia_broadcast_notification)) == 0 && intent.getBooleanExtra(Broadcast.REFRESH_KEY, true)) {
                if (refreshNewsstandListener != null)
                    refreshNewsstandListener.pullToRefresh(false);
            } else if (intent.getAction().compareTo("ALARM_FROM_AUTO_UPDATE") == 0) {
                // The service call comes first, then the subclass hook reschedules or reacts. The
                // service is null until it connects and after it disconnects.
                if (newsmagService != null)
                    newsmagService.startRefresh();
                autoUpdate();
            } else {
                // Chooses the message by whether the failure comes from the Wi-Fi-only download
                // setting.
                if (NetworkUtil.unableToConnectIsBecauseOfSetting(context)) {
                    String message = "\nCurrently, you're not connected to Wi-Fi. If you want to proceed with the download using your internet connection without Wi-Fi, please go to "
                            + "Settings > Downloads and turn off \"Allow download on Wi-Fi only\"";
                    showAlert("Download Using Your Mobile Data", message);
                } else {
                    showAlert("Not Available", "Unable to connect to the Android edition server. Please check your internet connection");
                }
            }
        }
    }

    private void startService() {
        Intent serviceIntent = new Intent(activity, NewsMagService.class);
        // BIND_AUTO_CREATE creates the service if needed; the boolean says whether binding was
        // started.
        bindedService = activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns null until the first connection.
     */
    public static SmediaService getService(){
        return staticNewsMagService;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Does nothing before connection or while the feed list is empty. Listeners run before
     * migration, and any exception from them is printed rather than thrown into the lifecycle
     * callback or receiver.
     */
    private void startRefresh() {
        if (newsmagService == null)
            return;
        try {
            if (newsmagService.getFeedObjList().size() > 0) {
                if (refreshNewsstandListener != null) {
                    refreshNewsstandListener.refresh();
                    refreshNewsstandListener.pullToRefresh(false);
                }
                if (refreshLibraryListener != null) {
                    refreshLibraryListener.refresh();
                }
                validateAndMigrate();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * For each feed in goodToRead state whose unzip path differs, ignoring case, from getFilePath,
     * this fragment observes it so update logs its state changes, then a click request goes to the
     * static service. Example: under the debug config the path ends in "/DEBUG/", so a feed
     * unzipped under another folder is requested.
     */
    private void validateAndMigrate() {
        for (NewsFeedObj newsFeedObj : newsmagService.getFeedObjList()) {
            if (newsFeedObj.newsFeedState == NewsFeedObj.NewsFeedState.goodToRead) {
                if(!newsFeedObj.getUnzipFilePath().equalsIgnoreCase(getFilePath())){
                    newsFeedObj.addObserver(this);
                    getService().requestChange(getActivity(), newsFeedObj.getId(), SmediaService.RequestEvent.click);
                }
            }
        }
    }
    private String getFilePath() {
        // The app's private files directory plus CONFIG.MAIN_FOLDER and a trailing slash; depends
        // on onAttach having set the folder.
        return context.getFilesDir().getAbsolutePath() + "/" + CONFIG.MAIN_FOLDER + "/";
    }
    /**
     * Invoked after the auto-update alarm broadcast, following the service's own refresh when
     * connected.
     */
    protected abstract void autoUpdate();

    @Override
    public void update(Observable o, Object arg) {
        Log.e("NEWSFEED", ((NewsFeedObj) o).getNewsFeedState().name());
    }
    void setRefreshNewsstandListener(OnRefreshListener refreshListener) {
        refreshNewsstandListener = refreshListener;
    }

    void setRefreshLibraryListener(OnRefreshListener refreshListener) {
        refreshLibraryListener = refreshListener;
    }

    private void refreshLibrary() {
        if (refreshLibraryListener != null)
            refreshLibraryListener.refresh();
    }

    /**
     * Only request code 1 inspects the results; any other code, or an empty result array, leaves
     * permissionGranted true and shows no alert. The alert names the edition from SDK, or "this
     * app" for an unknown value.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permissionGranted = true;
        if (requestCode == 1) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED)
                    permissionGranted = false;
            }

        }
        if (!permissionGranted) {
            String name;
            switch (SDK) {
                case SYDNEYMORNINGHERALD:
                    name = "The Sydney Morning Herald";
                    break;
                case THEAGE:
                    name = "The Age";
                    break;
                case AFR:
                    name = "Australian Financial Review";
                    break;
                default:
                    name = "this app";
            }
            showAlert("Storage Permission Denied", "To view Today's Paper this app requires permission to download files to your device.\n" + "Allow " + name + " to access photos, media and files on your device.");
        }
    }

    @Override
    public void onResume() {
        // Refreshes each time the screen returns, covering a service that connected while the
        // fragment was paused.
        startRefresh();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Skips unbinding when the connection was lost, since newsmagService is then null.
        if (bindedService && newsmagService != null) {
            activity.unbindService(serviceConnection);
            bindedService = false;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
