/*
 * Builds the settings panel from one SettingsInfo loaded at creation. Each control is preset to
 * its stored value, then given a listener that writes the change back and calls stateChanged. The
 * three switches share bind. The auto-delete radio group maps between button ids and day values
 * through two parallel arrays.
 */
package com.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.dorvinor.smedia_sdk.R;
import com.model.SettingsInfo;
import com.renrofen.SmediaSettings;

/**
 * The SDK news stand's settings panel: auto-download, Wi-Fi only, article highlighting and after
 * how many days downloads are deleted. Each change is stored in SettingsInfo and applied by
 * SmediaSettings.
 */
public class Settings extends Fragment {

    /**
     * Parallel to AUTO_DELETE_IDS: entry i here belongs to entry i there, so both arrays must keep
     * the same order and length.
     */
    private static final int[] AUTO_DELETE_DAYS = {SettingsInfo.NEVER, SettingsInfo.THREEDAYS, SettingsInfo.SEVENDAYS,
            SettingsInfo.FOURTEENDAYS, SettingsInfo.TWENTYONEDAYS};
    private static final int[] AUTO_DELETE_IDS = {R.id.rb_auto_delete_never, R.id.rb_auto_delete_3, R.id.rb_auto_delete_7,
            R.id.rb_auto_delete_14, R.id.rb_auto_delete_21};

    /**
     * Returns a new, unconfigured fragment and leaves this one untouched.
     */
    public Fragment newInstance() {
        return new Settings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smedia_fragment_settings, container, false);
        // Every listener below captures this one object, so all changes land on the same instance.
        SettingsInfo settings = new SmediaSettings(requireContext()).getSettings();

        bind(view.findViewById(R.id.sw_auto_download), settings.getAutoDownloadSwitch(), (b, on) -> {
            settings.setAutoDownloadSwitch(on);
            settings.stateChanged();
        });
        bind(view.findViewById(R.id.sw_wifi_only), settings.getWifiOnlySwitch(), (b, on) -> {
            settings.setAllowWifiOnlySwitch(on);
            settings.stateChanged();
        });
        bind(view.findViewById(R.id.sw_highlight), settings.getHighlightSwitch(), (b, on) -> {
            settings.setEnableHighlightSwitch(on);
            settings.stateChanged();
        });

        RadioGroup autoDelete = view.findViewById(R.id.rg_auto_delete);
        // When the stored value matches no entry, no button is checked. This preset runs before
        // the group listener is attached, so it stores nothing.
        for (int i = 0; i < AUTO_DELETE_DAYS.length; i++) {
            if (AUTO_DELETE_DAYS[i] == settings.getAutoDeleteItem()) {
                ((RadioButton) view.findViewById(AUTO_DELETE_IDS[i])).setChecked(true);
            }
        }
        // An id found in neither array, such as -1 when the group is cleared, leaves the settings
        // unchanged.
        autoDelete.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < AUTO_DELETE_IDS.length; i++) {
                if (AUTO_DELETE_IDS[i] == checkedId) {
                    settings.setAutoDeleteItem(AUTO_DELETE_DAYS[i]);
                    settings.stateChanged();
                }
            }
        });
        return view;
    }

    /**
     * The checked state is set before the listener is attached, so presetting the switch does not
     * write the value back.
     */
    private static void bind(CompoundButton button, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
    }
}
