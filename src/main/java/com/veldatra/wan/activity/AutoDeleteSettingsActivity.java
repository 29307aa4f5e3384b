/*
 * Shows a back button and a vertical list of auto-delete choices built from
 * CONST.AUTO_DELETE_ARRAY, then logs a page view. This activity writes no setting itself, and back
 * simply finishes it.
 */
package com.veldatra.wan.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldatra.wan.AnalyticsManager;
import com.veldatra.wan.CONST;
import com.veldatra.wan.adapter.AutoDeleteAdapter;
import com.dordator.R;

public class AutoDeleteSettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_delete_settings);
        findViewById(R.id.ll_tool_lib_back).setOnClickListener(view -> finish());
        RecyclerView recyclerView = findViewById(R.id.rv_auto_delete);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AutoDeleteAdapter(AutoDeleteSettingsActivity.this,
                CONST.AUTO_DELETE_ARRAY));
        new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.SETTINGS_AUTO_DELETE.pageView());
    }
}
