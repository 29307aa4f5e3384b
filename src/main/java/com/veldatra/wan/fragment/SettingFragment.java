/*
 * Builds the settings screen: a contact line with tappable phone and e-mail spans, the stored
 * name, and rows leading to edition, notification and app settings plus logout. The isTablet
 * resource chooses the wiring: phones open each row as its own activity, while tablets swap child
 * fragments into a container on the same screen. Both modes use the same logout flow, which logs
 * the tap, asks for confirmation and on proceed logs the user out and returns to the login screen.
 */
package com.veldatra.wan.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.veldatra.wan.AnalyticsManager;
import com.veldatra.wan.CONST;
import com.veldatra.wan.activity.AppSettingsActivity;
import com.veldatra.wan.activity.EditionSettingsActivity;
import com.veldatra.wan.activity.LoginActivity;
import com.veldatra.wan.activity.NotificationSettingsActivity;
import com.veldatra.wan.network.UserData;
import com.dorvinor.util.Alert;
import com.dorvinor.util.Preference;
import com.squareup.picasso.Picasso;
import com.dordator.R;

public class SettingFragment extends Fragment {

    /**
     * Kept as fields because onClick or forTablets attaches their listeners after onCreateView has
     * looked them up.
     */
    private LinearLayout llSettingsVeldaTra, llSettingsNotification, llSettingsApp;
    private Button btnLogout;
    private TextView tvManageAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        view.findViewById(R.id.textView3).setVisibility(View.INVISIBLE);
        TextView tvContactUs = view.findViewById(R.id.tv_settings_contact_us);
        TextView tvSubscriber = view.findViewById(R.id.tv_subscriber);
        TextView tvName = view.findViewById(R.id.tv_name);
        ImageView ivUserSettings = view.findViewById(R.id.iv_settings_user);
        ImageView ivNotificationSettings = view.findViewById(R.id.iv_settings_notification);
        ImageView ivAppSettings = view.findViewById(R.id.iv_settings_app);
        ImageView ivDigitalSettings = view.findViewById(R.id.iv_settings_digital_editions);
        ImageView ivLogo = view.findViewById(R.id.imageView);
        ImageView ivLibrary = view.findViewById(R.id.iv_toolbar_menu);
        tvManageAccount = view.findViewById(R.id.tv_manage_account);
        llSettingsVeldaTra = view.findViewById(R.id.ll_digital_edition);
        llSettingsNotification = view.findViewById(R.id.ll_settings_notifications);
        llSettingsApp = view.findViewById(R.id.ll_settings_app);
        btnLogout = view.findViewById(R.id.btn_logout);
        ivLibrary.setVisibility(View.GONE);
        Picasso.get().load(R.drawable.the_west_australian).into(ivLogo);
        Picasso.get().load(R.drawable.ic_library).into(ivLibrary);
        Picasso.get().load(R.drawable.user_setting_placeholder).into(ivUserSettings);
        Picasso.get().load(R.drawable.wan_digital_edition).into(ivDigitalSettings);
        Picasso.get().load(R.drawable.wan_notification).into(ivNotificationSettings);
        Picasso.get().load(R.drawable.wan_app).into(ivAppSettings);
        // Positions of the phone number and the e-mail address within the contact text
        int phoneStartIndex = 30, phoneEndIndex = 42, mailStartIndex = 52;
        // Spans are laid on the contact_us string, but the linked values are cut from
        // tvContactUs's own text, so the view must already hold text with the same layout and at
        // least 52 characters, or substring throws. The phone range 30 to 42 is end-exclusive, so
        // it covers 12 characters.
        SpannableString spannableString = new SpannableString(getString(R.string.contact_us));
        // Type 1 dials the number; type 2 writes mail to the address running from offset 52 to the
        // end.
        spannableString.setSpan(new Clickable(1, tvContactUs.getText().toString().substring(phoneStartIndex, phoneEndIndex)),
                phoneStartIndex, phoneEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new Clickable(2, tvContactUs.getText().toString().substring(mailStartIndex, tvContactUs.length())),
                mailStartIndex, tvContactUs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Bold and blue mark the same two ranges the click spans cover.
        spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), phoneStartIndex, phoneEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), mailStartIndex, tvContactUs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), phoneStartIndex, phoneEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), mailStartIndex, tvContactUs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContactUs.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        tvContactUs.setMovementMethod(LinkMovementMethod.getInstance());

        Preference preference = new Preference(getContext());
        tvName.setText(preference.getString("name"));
        tvSubscriber.setText(preference.getString("swm:subscription:occupant_id"));
        // Filled and then hidden; INVISIBLE keeps the view's space in the layout, unlike GONE.
        tvSubscriber.setVisibility(View.INVISIBLE);
        if (getResources().getBoolean(R.bool.isTablet)) {
            forTablets();
        } else {
            onClick();
        }
        return view;
    }

    /**
     * Phone wiring: each settings row logs a Nielsen page event and then opens its own activity;
     * manage account opens the account URL in an external app.
     */
    private void onClick() {
        llSettingsVeldaTra.setOnClickListener(v -> {
            new AnalyticsManager(getActivity()).logNielsenEvent("settings/digital-edition");
            startActivity(new Intent(getActivity(), EditionSettingsActivity.class));
        });
        llSettingsNotification.setOnClickListener(v -> {
            new AnalyticsManager(getActivity()).logNielsenEvent("settings/notifications");
            startActivity(new Intent(getActivity(), NotificationSettingsActivity.class));
        });
        llSettingsApp.setOnClickListener(v -> {
            new AnalyticsManager(getActivity()).logNielsenEvent("settings/app");
            startActivity(new Intent(getActivity(), AppSettingsActivity.class));
        });
        tvManageAccount.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CONST.MANAGE_ACCOUNT_URL))));
        // The logout event is logged on the tap, before confirmation, so a cancelled logout is
        // logged as well. On proceed UserData.logout runs first, the login screen starts with
        // FLAG_ACTIVITY_CLEAR_TOP, and the host activity is finished so back does not return here.
        btnLogout.setOnClickListener(v -> {
            new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.SETTINGS.logoutEvent());
            new Alert(getActivity()).logoutPopUp(new Alert.AlertOnClick() {
                @Override
                public void onLogoutProceed() {
                    UserData userData = new UserData(getContext());
                    userData.logout();
                    Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    requireActivity().finish();
                }
            });
        });
    }

    /**
     * The three child fragments are created once and reused on every tap, and the digital edition
     * pane is shown first. They live in this fragment's own manager, so they go with it.
     * tvManageAccount gets no click listener in this mode.
     */
    private void forTablets() {
        VeldaTraFragment veldaTraFragment = new VeldaTraFragment();
        AppSettingsFragment appSettingsFragment = new AppSettingsFragment();
        NotificationSettingsFragment notificationSettingsFragment = new NotificationSettingsFragment();
        // Commits the first pane right away; a commit is scheduled on the main thread rather than
        // run at once.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_settings, veldaTraFragment).commit();
        // Each tap replaces the container with the kept instance for that row, so tapping the row
        // already shown replaces the pane with itself.
        llSettingsVeldaTra.setOnClickListener(v -> getChildFragmentManager().beginTransaction().replace(R.id.fragment_settings, veldaTraFragment).commit());
        llSettingsNotification.setOnClickListener(v -> getChildFragmentManager().beginTransaction().replace(R.id.fragment_settings, notificationSettingsFragment).commit());
        llSettingsApp.setOnClickListener(v -> getChildFragmentManager().beginTransaction().replace(R.id.fragment_settings, appSettingsFragment).commit());
        // Same logout flow as the phone path; a change to one has to be made in the other too.
        btnLogout.setOnClickListener(v -> {
            new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.SETTINGS.logoutEvent());
            new Alert(getActivity()).logoutPopUp(new Alert.AlertOnClick() {
                @Override
                public void onLogoutProceed() {
                    UserData userData = new UserData(getContext());
                    userData.logout();
                    Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    requireActivity().finish();
                }
            });
        });
    }

    /**
     * A span that opens the dialer when type is 1 and a mail composer for any other value. Each tap
     * is logged first.
     */
    private class Clickable extends ClickableSpan {
        private final int type;
        /**
         * The number or address cut from the contact text, used both in the log entry and in the
         * intent URI.
         */
        private final String value;

        public Clickable(int type, String value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (type == 1) {
                // Logs the value with a Tel: prefix, then opens the dialer with the number filled
                // in; ACTION_DIAL does not place the call, so no call permission is needed.
                new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.SETTINGS.contactEvent("Tel: " + value));
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:" + value));
                // The outer fragment's startActivity is used because a span has no context of its
                // own.
                SettingFragment.this.startActivity(dialIntent);
            } else {
                // Logs with a MailTo: prefix, then opens a composer addressed to the value through
                // a mailto URI.
                new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.SETTINGS.contactEvent("MailTo: " + value));
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("text/plain");
                emailIntent.setData(Uri.parse("mailto:" + value));
                SettingFragment.this.startActivity(emailIntent);
            }
        }
    }
}
