package com.dorvinor.example;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.quarevex.FragmentHandler;
import com.quarevex.NewsStandUpdated;
import com.sellebex.Screen;
import com.tallalin.Analytics;

import java.util.Date;

/**
 * Example caller of the reader SDK's news stand, the caller's part and no more: it points the SDK
 * at its edition server (the SDK's debug base URL) and shows NewsStandUpdated with analytics of
 * its own.
 */
public class NewsStandExampleActivity extends AppCompatActivity {

    public static final String SERVER = "https://digitaleditions.newspaper.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        FragmentHandler.BASE_URL = SERVER;
        getSupportFragmentManager().beginTransaction()
                .add(container.getId(), NewsStandUpdated.newInstance(new ExampleAnalytics())).commit();
    }

    /**
     * The caller's analytics: it logs what the news stand reports.
     */
    static class ExampleAnalytics implements Analytics {
        @Override
        public void viewStart(Screen screen, String date) {
            Log.i("Example", "view " + screen + " " + date);
        }

        @Override
        public void onViewed(Screen screen, String date, Date start, long totalTime) {
            Log.i("Example", "viewed " + screen + " " + totalTime + " s");
        }

        @Override
        public void downloadStart(String date) {
            Log.i("Example", "download " + date);
        }
    }
}
