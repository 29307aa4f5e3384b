/*
 * Shows the app settings screen: the installed version and build, three legal links, an in-app
 * measurement page and a support email pre-filled with device details. onCreate fills the version
 * label and then wires the clicks. Each link tap logs an analytics event before it opens its
 * target, and opening the screen logs one page view.
 */
package com.veldatra.wan.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldatra.wan.AnalyticsManager;
import com.veldatra.wan.CONST;
import com.dorvinor.util.NetworkCheck;
import com.dordator.BuildConfig;
import com.dordator.R;

public class AppSettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        TextView tvVersion = findViewById(R.id.tv_version);
        try {
            // The package manager is asked about this app's own package, so the label reads
            // "versionName(versionCode)", for example "2.3(45)".
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            tvVersion.setText(pi.versionName + "(" + pi.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The fallback shows the version and build this code was built as.
            tvVersion.setText(BuildConfig.VERSION_NAME + "(" + BuildConfig.VERSION_CODE + ")");
        }
        onClicks();
    }

    private void onClicks() {
        NetworkCheck networkCheck = new NetworkCheck();
        // The connection state is read once, when the screen is built, so the email body reports
        // the state at that moment rather than at the time of the tap.
        NetworkCheck.NetworkStateEnum network = networkCheck.checkInternet(this);

        findViewById(R.id.ll_tool_lib_back).setOnClickListener(view -> finish());
        // The legal links hand their address to whatever app handles ACTION_VIEW. The measurement
        // link further down opens in WebActivity with the address in the "url" extra and is logged
        // as "Leave Site" rather than "Click".
        findViewById(R.id.ll_sub_term_cond).setOnClickListener(view -> {
            new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.SETTINGS_APP.settingsAppEvent("Link", "Click", CONST.TERMS_CONDITIONS));
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CONST.TERMS_CONDITIONS)));
        });
        findViewById(R.id.ll_terms_use).setOnClickListener(view -> {
            new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.SETTINGS_APP.settingsAppEvent("Link", "Click", CONST.TERMS_OF_USE));
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CONST.TERMS_OF_USE)));
        });
        findViewById(R.id.ll_privacy_policy).setOnClickListener(view -> {
            new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.SETTINGS_APP.settingsAppEvent("Link", "Click", CONST.PRIVACY_POLICY));
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CONST.PRIVACY_POLICY)));
        });
        findViewById(R.id.ll_nielsen).setOnClickListener(view -> {
            new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.SETTINGS_APP.settingsAppEvent("Link", "Leave Site", CONST.NIELSEN_MEASUREMENT));
            startActivity(new Intent(AppSettingsActivity.this, WebActivity.class).putExtra("url", CONST.NIELSEN_MEASUREMENT));
        });

        findViewById(R.id.ll_email_support).setOnClickListener(view -> {
            new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.SETTINGS.contactEvent("MailTo: support@newsapp.example"));
            // A plain-text ACTION_SEND is wrapped in a chooser so the user picks the mail app. The
            // recipient goes in as a one-element array because EXTRA_EMAIL takes a String array.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@newsapp.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "RE: Customer Support");
            // The body starts with two blank lines so the user writes above the device details.
            // Version and build come from BuildConfig, not from PackageInfo.
            intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + "Android Version: " + Build.VERSION.RELEASE + "\n" + "Platform: Android" + "\n" + "Device: " + Build.MODEL + "(" + Build.MANUFACTURER + ")" + "\n" + "Connection Type: " + network.name() + "\n" + "App version: " + BuildConfig.VERSION_NAME + "\n" + "App Build: " + BuildConfig.VERSION_CODE);
            startActivity(Intent.createChooser(intent, "Send mail..."));
        });
        // Logged once per onCreate, after all listeners are in place.
        new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.SETTINGS_APP.pageView());
    }
}
