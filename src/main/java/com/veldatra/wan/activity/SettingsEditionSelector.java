/*
 * Lists publications for choosing which ones notify. They are loaded from the database on io,
 * sorted by name, and the one with code "WAN" is moved to the top. The list is then shown in a
 * vertical RecyclerView through EditionSelectorRecyclerAdapter, and a page view is logged once the
 * list is set.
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
import com.veldatra.wan.network.RetrieveImp;
import com.dordator.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

public class SettingsEditionSelector extends AppCompatActivity implements RetrieveImp {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_edition_selector);

        recyclerView = findViewById(R.id.rv_settings_editions);

        findViewById(R.id.ll_tool_lib_back).setOnClickListener(view -> onBackPressed());

        WANDatabase.getInstance(SettingsEditionSelector.this).wanDao().getPublications().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((publications, throwable) -> {
            // String.compareTo is case-sensitive, so capitals sort first: "Zeta" comes before
            // "alpha".
            Collections.sort(publications, (publication, t1) -> publication.getName().compareTo(t1.getName()));
            // move the "WAN" publication to the top of the alphabetical list
            Publication temp = null;
            // The loop does not stop at the first match; if several codes match "WAN" in any case,
            // the last one is the one moved.
            for (Publication publication : publications) {
                if (publication.getPublicationCode().equalsIgnoreCase("WAN"))
                    temp = publication;
            }
            // With no such publication the list stays as sorted.
            if (temp != null) {
                // Removing the entry and reinserting it at index 0 leaves the other publications
                // in sorted order.
                publications.remove(temp);
                publications.add(0, temp);
            }
            setView(publications);
        });
    }

    /**
     * Sets the layout manager and a new adapter on each call, then logs the page view.
     */
    private void setView(List<Publication> publication) {
        recyclerView.setLayoutManager(new LinearLayoutManager(SettingsEditionSelector.this));

        EditionSelectorRecyclerAdapter adapter = new EditionSelectorRecyclerAdapter(this, publication, false);
        recyclerView.setAdapter(adapter);

        new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.SETTINGS_NOTIFICATION_SELECT_EDITION.pageView());
    }
}
