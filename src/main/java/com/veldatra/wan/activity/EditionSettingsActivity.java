/*
 * A hub for digital-edition settings. It shows the mobile-data download switch, how many
 * publications auto-download and the auto-delete choice, and links to the screens that change the
 * last two. setView fills the labels from the DAO and preferences, and onClick wires navigation
 * and the switch.
 */
package com.veldatra.wan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.veldatra.wan.AnalyticsManager;
import com.veldatra.wan.database.Publication;
import com.veldatra.wan.database.WANDao;
import com.veldatra.wan.database.WANDatabase;
import com.dorvinor.util.Preference;
import com.dordator.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class EditionSettingsActivity extends AppCompatActivity {

    private Preference preference;
    private SwitchCompat switchCompat;
    private TextView tvAutoDownloadSelected, tvAutoDeleteSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edition_settings);
        preference = new Preference(this);
        switchCompat = findViewById(R.id.switch_4g);
        tvAutoDownloadSelected = findViewById(R.id.tv_auto_download_selected);
        tvAutoDeleteSelected = findViewById(R.id.tv_auto_delete_selected);
        setView();
        onClick();
    }

    private void setView() {
        // The saved value is applied before onClick attaches the listener, so loading it does not
        // write it back.
        switchCompat.setChecked(preference.getBoolean("is4GEnabled"));
        WANDao wanDao = WANDatabase.getInstance(this).wanDao();
        wanDao.getLivePublications().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(publications -> {
            // Publications with auto-download on are counted: zero shows "Inactive", and three
            // shows "3".
            int autoDownloadCount = 0;
            // The size check only skips the loop, because an empty list also ends at zero.
            if (publications.size() > 0) {
                for (Publication publication : publications) {
                    if (publication.isAutoDownload()) {
                        autoDownloadCount++;
                    }
                }
            }
            if (autoDownloadCount == 0) {
                tvAutoDownloadSelected.setText("Inactive");
            } else {
                tvAutoDownloadSelected.setText(String.valueOf(autoDownloadCount));
            }
            // The auto-delete choice is stored under the "autoDownload" key, the same key
            // HomeActivity reads as its age limit in days.
            int selected = new Preference(this).getAutoDeleteInt("autoDownload");
            // 0 shows "Never" and 10, 20 or 30 show "After N". Any other value leaves the text as
            // laid out.
            switch (selected) {
                case 0:
                    tvAutoDeleteSelected.setText("Never");
                    break;
                case 10:
                    tvAutoDeleteSelected.setText("After 10");
                    break;
                case 20:
                    tvAutoDeleteSelected.setText("After 20");
                    break;
                case 30:
                    tvAutoDeleteSelected.setText("After 30");
                    break;
            }
            // Sits inside the callback, so each time the query delivers, one page view is logged.
            new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.SETTINGS_DIGITAL_EDITION.pageView());
        });
    }

    private void onClick() {
        findViewById(R.id.ll_tool_lib_back).setOnClickListener(view -> finish());
        // These labels are refreshed only by setView, which runs from onCreate.
        findViewById(R.id.ll_auto_download).setOnClickListener(view -> startActivity(new Intent(EditionSettingsActivity.this, AutoDownloadSettingsActivity.class)));
        findViewById(R.id.ll_auto_delete).setOnClickListener(view -> startActivity(new Intent(EditionSettingsActivity.this, AutoDeleteSettingsActivity.class)));
        switchCompat.setOnCheckedChangeListener((compoundButton, b) -> preference.setBoolean("is4GEnabled", b));
    }


}
