/*
 * Base fragment that ties a set of broadcast receivers to its lifecycle and applies shared setup.
 * Subclasses assign the public receiver fields. onResume registers four of them with app-private
 * filters taken from string resources, and onPause unregisters them, while the alarm receiver is
 * registered once and kept until onDestroy. onCreate relaxes the thread policy and may lock the
 * host activity to portrait, and showAlert shows a one-button dialog.
 */
package com.tallalin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.SparseIntArray;
import android.view.Surface;

import androidx.fragment.app.Fragment;

import com.helper.Preferences;
import com.dorvinor.smedia_sdk.R;

/**
 * Child fragment should inherit this abstract class
 */
public abstract class BaseFragment extends Fragment {

    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    /**
     * These fields are public so subclasses can assign them, and onPause and onDestroy skip any
     * receiver that is still null.
     */
    public BroadcastReceiver refreshReceiver, downloadReceiver,
            errorReceiver, notificationReceiver, alarm_update_receiver;
    public Preferences preferences;
    /**
     * Set per instance and never cleared, so the alarm receiver is registered on the first resume
     * only, however many pause and resume cycles follow.
     */
    private boolean alarmReceiverRegistered;

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        // Replaces the current thread's StrictMode policy with one that permits all operations, so
        // disk or network access on this thread is not flagged.
        StrictMode.setThreadPolicy(policy);

        // When this boolean resource is true, the fragment's context must be an Activity, because
        // it is cast to one to lock the orientation.
        if (getResources().getBoolean(R.bool.smedia_portrait_only)) {
            ((Activity) getContext()).setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Subclasses must assign their receivers before super.onResume() runs. These four are
        // registered on every resume and released in onPause, so they receive only while the
        // fragment is resumed. None is exported: only this app's own broadcasts reach them.
        registerNotExported(
                refreshReceiver, new IntentFilter(
                        getContext().getResources().getString(R.string.smedia_broadcast_refresh)));
        registerNotExported(
                downloadReceiver, new IntentFilter(
                        getContext().getResources().getString(R.string.smedia_broadcast_download)));
        registerNotExported(
                errorReceiver, new IntentFilter(
                        getContext().getResources().getString(R.string.smedia_broadcast_error)));
        registerNotExported(
                notificationReceiver, new IntentFilter(
                        getContext().getResources().getString(R.string.smedia_broadcast_notification)));

        // This receiver is registered on the first resume and released only in onDestroy, so it
        // keeps receiving while the fragment is paused.
        if (!alarmReceiverRegistered) {
            registerNotExported(
                    alarm_update_receiver, new IntentFilter(
                            "ALARM_FROM_AUTO_UPDATE"));
            alarmReceiverRegistered = true;
        }
    }

    private void registerNotExported(BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists only from API 33, so older versions use the two-argument
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onPause() {
        // Unregistering happens before super.onPause, mirroring registration after super.onResume,
        // so each pause releases what the preceding resume registered.
        if (refreshReceiver != null) {
            getContext().unregisterReceiver(refreshReceiver);
        }
        if (downloadReceiver != null) {
            getContext().unregisterReceiver(downloadReceiver);
        }
        if (errorReceiver != null) {
            getContext().unregisterReceiver(errorReceiver);
        }
        if (notificationReceiver != null) {
            getContext().unregisterReceiver(notificationReceiver);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Released only here because onPause leaves it registered. The flag is not reset, so this
        // instance never registers it again.
        if (alarm_update_receiver != null) {
            getContext().unregisterReceiver(alarm_update_receiver);
        }

        super.onDestroy();
    }

    /**
     * Display an alert with title and message
     *
     * @param title
     * @param message
     */
    public void showAlert(String title, String message) {
        // The OK button's listener does nothing, and the dialog closes on the click alone.
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Ok", (dialogInterface, i) -> {
                })
                .create().show();
    }
}
