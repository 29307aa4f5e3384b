/*
 * Lets the user pick which publications download automatically. Publications are loaded on the io
 * scheduler, sorted by name with the "WAN" code moved to the front, and shown through
 * EditionSelectorRecyclerAdapter. On back, each Publication in the static publications list is
 * written through the DAO on the database write executor, and then the activity closes.
 */
package com.veldatra.wan.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldatra.wan.AnalyticsManager;
import com.veldatra.wan.adapter.EditionSelectorRecyclerAdapter;
import com.veldatra.wan.database.Publication;
import com.veldatra.wan.database.WANDatabase;
import com.dordator.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutoDownloadSettingsActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    /**
     * Static, so it outlives the activity and is shared process-wide. savePreference reads only
     * this list, and the callback parameter in onCreate has the same name, which hides this field
     * there.
     */
    public static ArrayList<Publication> publications = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_download_settings);
        recyclerView = findViewById(R.id.rv_settings_editions);
        // The callback runs on the main thread, so it can touch the RecyclerView. It receives a
        // result and a throwable, and the throwable is not examined.
        WANDatabase.getInstance(this).wanDao().getPublications().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((publications, throwable) -> {
            // String.compareTo is case-sensitive, so every upper-case initial sorts before any
            // lower-case one.
            Collections.sort(publications, (publication1, publication2) -> publication1.getName().compareTo(publication2.getName()));
            // Move the main "WAN" publication to the top of the list
            Publication temp = null;
            // If more than one code equals "WAN" ignoring case, the last match wins.
            for (Publication publication : publications) {
                if (publication.getPublicationCode().equalsIgnoreCase("WAN"))
                    temp = publication;
            }
            // With no such publication the list stays as sorted.
            if (temp != null) {
                publications.remove(temp);
                publications.add(0, temp);
            }
            setView(publications);
            new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.SETTINGS_AUTO_DOWNLOAD.pageView());
        });

        // Back goes through onBackPressed instead of finish, so this button also runs the save.
        findViewById(R.id.ll_tool_lib_back).setOnClickListener(view -> onBackPressed());
    }

    private void setView(List<Publication> publications) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new EditionSelectorRecyclerAdapter(this, publications, true));
    }

    @Override
    public void onBackPressed() {
        savePreference();
        super.onBackPressed();
    }

    /**
     * The updates are queued, so they may run after the activity is gone. Each publication is a
     * separate DAO update.
     */
    private void savePreference() {
        WANDatabase.databaseWriteExecutor.execute(() -> {
            for (Publication publication : publications) {
                WANDatabase.getInstance(this).wanDao().update(publication);
            }
        });
    }
}
