/*
 * Controls push and breaking-news notifications. Both flags live in Preference under
 * "enablePushNotification" and "receiveBreakingNews", and the switches are first drawn from them.
 * Turning push on registers the device with the codes of publications flagged to receive
 * notifications. Turning it off deletes the device registration and locks the breaking-news switch
 * and the digital-editions row. isActive follows onStart and onStop, so a failed deletion shows
 * its alert only while the screen is visible.
 */
package com.veldatra.wan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.veldatra.wan.AnalyticsManager;
import com.veldatra.wan.database.Publication;
import com.veldatra.wan.database.WANDatabase;
import com.veldatra.wan.network.Retrieve;
import com.veldatra.wan.network.RetrieveImp;
import com.dorvinor.util.Alert;
import com.dorvinor.util.Preference;
import com.dordator.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class NotificationSettingsActivity extends AppCompatActivity implements RetrieveImp {

    /**
     * True only between onStart and onStop; deleteDeviceNotificationFail checks it before showing
     * a dialog.
     */
    private boolean isActive = false;
    private LinearLayout llDigitalEditions;
    private SwitchCompat switchEnablePush, switchBreakingNewsNotify;
    private Preference preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);

        preference = new Preference(this);

        llDigitalEditions = findViewById(R.id.ll_digital_edition);

        switchEnablePush = findViewById(R.id.switch_enable_notification);
        switchBreakingNewsNotify = findViewById(R.id.switch_breaking_news_notification);

        // setViews runs before onClicks attaches the listeners, so its setChecked calls restore
        // state without writing preferences or registering the device.
        setViews();
        onClicks();

    }

    private void setViews() {
        boolean enableNotification = preference.getBoolean("enablePushNotification");

        switchEnablePush.setChecked(enableNotification);
        if (enableNotification) {
            boolean enableBreakingNewsNotification = preference.getBoolean("receiveBreakingNews");
            switchBreakingNewsNotify.setChecked(enableBreakingNewsNotification);
            llDigitalEditions.setClickable(true);
            llDigitalEditions.setEnabled(true);
        } else {
            // With push off, the breaking-news switch is shown unchecked and cannot be tapped, and
            // the editions row is disabled.
            switchBreakingNewsNotify.setClickable(false);
            switchBreakingNewsNotify.setChecked(false);
            llDigitalEditions.setClickable(false);
            llDigitalEditions.setEnabled(false);
        }
    }

    private void onClicks() {
        findViewById(R.id.ll_tool_lib_back).setOnClickListener(view -> onBackPressed());

        switchEnablePush.setOnCheckedChangeListener((compoundButton, b) -> {
            preference.setBoolean("enablePushNotification", b);

            if (b) {
                // Registers right away with the current publication list, then unlocks the
                // dependent controls and restores the breaking-news switch from its stored value.
                registerDevice();
                switchBreakingNewsNotify.setClickable(true);
                llDigitalEditions.setClickable(true);
                llDigitalEditions.setEnabled(true);
                boolean enableBreakingNewsNotification = preference.getBoolean("receiveBreakingNews");
                switchBreakingNewsNotify.setChecked(enableBreakingNewsNotification);
                new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.SETTINGS_NOTIFICATION.settingsNotificationEvent("Push Notifications - Enabled"));
            } else {
                // This fires the breaking-news listener, which stores receiveBreakingNews as false
                // and, with push off, registers nothing. Turning push back on therefore shows it
                // unchecked.
                switchBreakingNewsNotify.setChecked(false);
                switchBreakingNewsNotify.setClickable(false);
                llDigitalEditions.setClickable(false);
                llDigitalEditions.setEnabled(false);
                // Removes the registration remotely. A failure comes back through
                // deleteDeviceNotificationFail.
                new Retrieve(this, this).deleteDeviceNotification();
                new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.SETTINGS_NOTIFICATION.settingsNotificationEvent("Push Notifications - Disabled"));
            }
        });

        switchBreakingNewsNotify.setOnCheckedChangeListener((compoundButton, b) -> {
            preference.setBoolean("receiveBreakingNews", b);
            // Any breaking-news change re-registers the device with the current publication list,
            // while push is on.
            if (preference.getBoolean("enablePushNotification"))
                registerDevice();
            if (b)
                new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.SETTINGS_NOTIFICATION.settingsNotificationEvent("Push Notifications - Enabled"));
            else
                new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.SETTINGS_NOTIFICATION.settingsNotificationEvent("Push Notifications - Disabled"));
        });

        // The row is disabled while push is off, but the listener is always attached.
        llDigitalEditions.setOnClickListener(view -> startActivity(new Intent(NotificationSettingsActivity.this, SettingsEditionSelector.class)));

        new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.SETTINGS_NOTIFICATION.pageView());
    }

    private void registerDevice() {
        // Reads all publications on io and keeps the codes of those whose isReceiveNotification is
        // true. For example, three publications with two flagged produce a two-code list, which is
        // sent to registerDeviceNotification.
        WANDatabase.getInstance(NotificationSettingsActivity.this).wanDao().getPublications().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((publications, throwable) -> {
            ArrayList<String> pubCodeList = new ArrayList<>();

            for (Publication publication : publications) {
                if (publication.isReceiveNotification()) {
                    pubCodeList.add(publication.getPublicationCode());
                }
            }

            new Retrieve(this, this).registerDeviceNotification(pubCodeList);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
    }


    /**
     * A successful deletion needs no UI change.
     */
    @Override
    public void deleteDeviceNotificationSuccess() {

    }

    @Override
    public void deleteDeviceNotificationFail() {
        runOnUiThread(() -> {
            if (isActive)
                alert("Error", "Unable to save the changes. Please try again later.");
        });
    }

    /**
     * Dismissing the alert also closes the settings screen.
     */
    private void alert(String title, String msg) {
        Alert alert = new Alert(this);
        alert.showAlert(title, msg, new Alert.AlertOnClick() {
            @Override
            public void onClick() {
                NotificationSettingsActivity.this.finish();
            }
        });
    }

}
