/*
 * Settings screen for push notifications, backed by the Preference keys "enablePushNotification"
 * and "receiveBreakingNews". setViews shows the stored state first, and onClicks then attaches the
 * listeners. Turning push on registers the device through Retrieve with the codes of publications
 * flagged to receive notifications, and turning it off sends a delete request. A failed delete is
 * reported back through the RetrieveImp callbacks and shows an alert.
 */
package com.veldatra.wan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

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

public class NotificationSettingsFragment extends Fragment implements RetrieveImp {
    private Preference preference;
    private SwitchCompat switchEnablePush, switchBreakingNewsNotify;
    private LinearLayout llDigitalEditions;

    public NotificationSettingsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_settings, container, false);

        preference = new Preference(getContext());
        llDigitalEditions = view.findViewById(R.id.ll_digital_edition);
        switchEnablePush = view.findViewById(R.id.switch_enable_notification);
        switchBreakingNewsNotify = view.findViewById(R.id.switch_breaking_news_notification);

        // setViews runs before onClicks, so restoring the switch states fires no listener and
        // sends no registration request.
        setViews();
        onClicks();
        return view;
    }

    private void setViews() {
        boolean enableNotification = preference.getBoolean("enablePushNotification");
        switchEnablePush.setChecked(enableNotification);

        if (enableNotification) {
            switchBreakingNewsNotify.setChecked(preference.getBoolean("receiveBreakingNews"));
            llDigitalEditions.setClickable(true);
            llDigitalEditions.setEnabled(true);
        } else {
            // The stored receiveBreakingNews value is left unchanged here; only the switch is
            // shown unchecked and locked.
            switchBreakingNewsNotify.setClickable(false);
            switchBreakingNewsNotify.setChecked(false);
            llDigitalEditions.setClickable(false);
            llDigitalEditions.setEnabled(false);
        }
    }

    private void onClicks() {

        switchEnablePush.setOnCheckedChangeListener((buttonView, checked) -> {
            preference.setBoolean("enablePushNotification",checked);
            if (!checked) {
                // If the switch was checked, unchecking it fires the breaking-news listener. That
                // stores receiveBreakingNews as false; with push off it registers nothing, so only
                // the delete request is sent.
                switchBreakingNewsNotify.setChecked(false);
                switchBreakingNewsNotify.setClickable(false);
                llDigitalEditions.setClickable(false);
                llDigitalEditions.setEnabled(false);

                new Retrieve(getActivity(),this).deleteDeviceNotification();

            } else {
                // If the stored breaking-news value differs from the switch, the setChecked call
                // below fires that listener. Since push is enabled by then, it registers the
                // device a second time.
                registerDevice();
                switchBreakingNewsNotify.setClickable(true);
                llDigitalEditions.setClickable(true);
                llDigitalEditions.setEnabled(true);
                switchBreakingNewsNotify.setChecked(preference.getBoolean("receiveBreakingNews"));
            }
        });

        switchBreakingNewsNotify.setOnCheckedChangeListener((buttonView, checked) -> {
            // Every change is stored, but the device is re-registered only while push is enabled.
            preference.setBoolean("receiveBreakingNews",checked);
            if (preference.getBoolean("enablePushNotification"))
                registerDevice();
        });

        llDigitalEditions.setOnClickListener(view ->
                getFragmentManager().beginTransaction().replace(R.id.fragment_settings,new NotificationSelectEditionFragment()).commit());

        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.SETTINGS_NOTIFICATION.pageView());
    }

    private void registerDevice() {
        WANDatabase.getInstance(getContext()).wanDao().getPublications()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((lst,err) -> {
                    // Only publications flagged with isReceiveNotification add their code. The
                    // request is sent even when the list is empty.
                    ArrayList<String> codes = new ArrayList<>();
                    for (Publication pub : lst) {
                        if (pub.isReceiveNotification()) codes.add(pub.getPublicationCode());
                    }

        new Retrieve(getActivity(),this).registerDeviceNotification(codes);

            });
    }

    @Override
    public void deleteDeviceNotificationFail() {
        // Only a failed delete shows an alert here; the success callback below does nothing.
        alert("Error","Unable to save the changes. Please try agin later.");
    }

    private void alert(String title, String msg) {
        new Alert(getActivity()).showAlert(title, msg, new Alert.AlertOnClick() {
            @Override
            public void onClick() {

            }
        });
    }

    /**
     * Nothing is needed on success, because the switches already show the new state.
     */
    @Override
    public void deleteDeviceNotificationSuccess() {
    }
}
