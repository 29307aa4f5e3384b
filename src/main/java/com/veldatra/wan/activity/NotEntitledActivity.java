/*
 * Shows the not-entitled notice and logs a page view when created. Its button logs a not-entitled
 * event and closes the screen, which returns the user to the screen that opened it.
 */
package com.veldatra.wan.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.veldatra.wan.AnalyticsManager;
import com.dordator.R;

public class NotEntitledActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_entitled);

        findViewById(R.id.btn_no_entitle).setOnClickListener(view -> {
            new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.LOGIN_DENIED.notEntitledEvent());
            finish();
        });

        new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.LOGIN_DENIED.view());

    }
}
