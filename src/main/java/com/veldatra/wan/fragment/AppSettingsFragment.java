/*
 * Builds the app settings screen. It shows the version name with the version code in parentheses
 * and wires five rows to outside destinations. Each row click first logs an analytics event and
 * then starts an activity. Three rows open a URL with ACTION_VIEW, one opens a URL inside
 * WebActivity through the "url" extra, and one opens a mail composer. A single page-view event is
 * logged when the listeners are set up.
 */
package com.veldatra.wan.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldatra.wan.AnalyticsManager;
import com.veldatra.wan.CONST;
import com.veldatra.wan.activity.WebActivity;
import com.dorvinor.util.NetworkCheck;
import com.dordator.BuildConfig;
import com.dordator.R;

public class AppSettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_settings, container, false);
        TextView textView = view.findViewById(R.id.tv_version);
        // There is no space before the parenthesis, so version name 2.1 with code 45 reads
        // "2.1(45)".
        textView.setText(BuildConfig.VERSION_NAME + "(" + BuildConfig.VERSION_CODE + ")");
        onClicks(view);
        return view;
    }

    private void onClicks(View view) {
        NetworkCheck networkCheck = new NetworkCheck();
        // The connection state is read once, when the view is built. The support email therefore
        // reports the state at that moment, not at the time of the click.
        NetworkCheck.NetworkStateEnum networkConnection = networkCheck.checkInternet(getContext());
        view.findViewById(R.id.ll_sub_term_cond).setOnClickListener(v -> {
            //Analytics
            AnalyticsManager analyticsManager = new AnalyticsManager(getActivity());
            analyticsManager.logEvent(AnalyticsManager.Payload.SETTINGS_APP.settingsAppEvent("Link", "Click", CONST.TERMS_CONDITIONS));
            // The system picks the app that handles the URL.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CONST.TERMS_CONDITIONS)));
        });
        view.findViewById(R.id.ll_terms_use).setOnClickListener(v -> {
            //Analytics
            AnalyticsManager analyticsManager = new AnalyticsManager(getActivity());
            analyticsManager.logEvent(AnalyticsManager.Payload.SETTINGS_APP.settingsAppEvent("Link", "Click", CONST.TERMS_OF_USE));
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CONST.TERMS_OF_USE)));
        });
        view.findViewById(R.id.ll_privacy_policy).setOnClickListener(v -> {
            //Analytics
            AnalyticsManager analyticsManager = new AnalyticsManager(getActivity());
            analyticsManager.logEvent(AnalyticsManager.Payload.SETTINGS_APP.settingsAppEvent("Link", "Click", CONST.PRIVACY_POLICY));
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CONST.PRIVACY_POLICY)));
        });
        view.findViewById(R.id.ll_nielsen).setOnClickListener(v -> {
            //Analytics
            AnalyticsManager analyticsManager = new AnalyticsManager(getActivity());
            // Unlike the other link rows, this one logs the action "Leave Site". It loads its URL
            // in the app's own WebActivity, passed as the "url" extra, rather than in an outside
            // handler.
            analyticsManager.logEvent(AnalyticsManager.Payload.SETTINGS_APP.settingsAppEvent("Link", "Leave Site", CONST.NIELSEN_MEASUREMENT));
            startActivity(new Intent(getActivity(), WebActivity.class).putExtra("url", CONST.NIELSEN_MEASUREMENT));
        });
        view.findViewById(R.id.ll_email_support).setOnClickListener(v -> {
            //Analytics
            AnalyticsManager analyticsManager = new AnalyticsManager(getActivity());
            analyticsManager.logEvent(AnalyticsManager.Payload.SETTINGS.contactEvent(
                    "MailTo: support@newsapp.example"));

            // ACTION_SENDTO with a mailto: URI is aimed at apps that handle email addresses.
            Intent email = new Intent(Intent.ACTION_SENDTO);
            email.setType("text/plain");
            email.setData(Uri.parse("mailto:support@newsapp.example"));

            // The body carries device and app details for support. Each line is label and value,
            // such as "Device: " followed by MODEL and then MANUFACTURER in parentheses, and
            // "Connection Type: " followed by the enum constant's name.
            String emailText = "Android Version: " + Build.VERSION.RELEASE +
                    "\nPlatform: Android" +
                    "\nDevice: " + Build.MODEL + "(" + Build.MANUFACTURER + ")" +
                    "\nConnection Type: " + networkConnection.name() +
                    "\nApp version: " + BuildConfig.VERSION_NAME +
                    "\nApp Build: " + BuildConfig.VERSION_CODE;
            email.putExtra(Intent.EXTRA_TEXT, emailText);
            // A device without a mail app has nothing to take the message.
            try {
                startActivity(email);
            } catch (ActivityNotFoundException e) {
                // The failure is only printed, and the user sees no message.
                e.printStackTrace();
            }
        });

        //Analytics
        AnalyticsManager analyticsManager = new AnalyticsManager(getContext());
        // This runs once per onCreateView, so the settings page view is logged as the screen is
        // built, not on each click.
        analyticsManager.logEvent(AnalyticsManager.Payload.SETTINGS_APP.pageView());
    }
}
