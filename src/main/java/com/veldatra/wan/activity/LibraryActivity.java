/*
 * Shows the editions whose state is READ as a grid, or an empty-state panel when there are none. A
 * live editions stream from the database is read on the io scheduler and delivered on the main
 * thread. Each list it delivers refills downloadedEditions, switches between the grid and the
 * empty views, and builds a new adapter and grid layout. Tapping the trash icon flips isDeletable
 * and builds a new adapter over the same list. Each adapter receives both downloadedEditions and
 * isDeletable, which the stream callback and the trash handler share.
 */
package com.veldatra.wan.activity;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldatra.wan.AnalyticsManager;
import com.veldatra.wan.adapter.LibraryRecyclerAdapter;
import com.veldatra.wan.database.Edition;
import com.veldatra.wan.database.WANDatabase;
import com.tallalin.Analytics;
import com.squareup.picasso.Picasso;
import com.dordator.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class LibraryActivity extends AppCompatActivity implements Analytics {

    private RecyclerView recyclerView;

    private TextView tvTitle, tvDesc;
    private Button btnEmpty;
    private ImageView ivTrash, ivEmpty;
    private LinearLayout llBack;

    private LibraryRecyclerAdapter libraryGridAdapter;

    /**
     * One list instance is created in onCreate and reused for the whole life of the screen. It is
     * cleared and refilled on each delivery, and the trash handler rebuilds the adapter over
     * whatever the last delivery left in it.
     */
    private List<Edition> downloadedEditions;

    /**
     * Starts false and is flipped only by the trash icon. Each adapter is built with its current
     * value, so a new delivery from the stream keeps the delete mode the user chose.
     */
    private boolean isDeletable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);

        llBack = findViewById(R.id.ll_tool_lib_back);
        ivTrash = findViewById(R.id.iv_trash_library);
        ivEmpty = findViewById(R.id.iv_empty);
        recyclerView = findViewById(R.id.rv_lib);
        tvTitle = findViewById(R.id.tv_title_empty);
        tvDesc = findViewById(R.id.tv_desc_empty);
        btnEmpty = findViewById(R.id.btn_empty);

        isDeletable = false;

        // On API 23 and below both images load through Picasso; on newer versions the drawables
        // are set directly.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Picasso.get().load(R.drawable.wan_app_icon).into(ivEmpty);
            Picasso.get().load(R.drawable.trash).into(ivTrash);
        } else {
            ivEmpty.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.wan_app_icon));
            ivTrash.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.trash));
        }

        downloadedEditions = new ArrayList<>();
        // The callback touches views, which is why results are observed on the main thread while
        // the query runs on io.
        WANDatabase.getInstance(getApplicationContext()).wanDao().getLiveEditions().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(editions -> {
            // Clearing first makes each delivery replace the list rather than append to it.
            downloadedEditions.clear();
            for (Edition e : editions) {
                if (e.getEditionState() == Edition.EditionState.READ)
                    downloadedEditions.add(e);
            }

            // An empty result hands off to onEmptyState. Otherwise the trash icon is re-enabled
            // and the empty-state views are hidden in favour of the grid.
            if (downloadedEditions.isEmpty())
                onEmptyState();
            else {
                ivTrash.setEnabled(true);
                ivEmpty.setVisibility(View.GONE);
                tvTitle.setVisibility(View.GONE);
                tvDesc.setVisibility(View.GONE);
                btnEmpty.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

            }

            libraryGridAdapter = new LibraryRecyclerAdapter(LibraryActivity.this, downloadedEditions, isDeletable);

            // Column count comes from device type and orientation: a tablet in landscape gets 6, a
            // tablet in portrait 4, and a phone 2 in either orientation.
            if (getResources().getBoolean(R.bool.isTablet)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    recyclerView.setLayoutManager(new GridLayoutManager(LibraryActivity.this, 6));
                else
                    recyclerView.setLayoutManager(new GridLayoutManager(LibraryActivity.this, 4));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(LibraryActivity.this, 2));
            }

            recyclerView.setAdapter(libraryGridAdapter);
            // Logged inside the callback, so a page view is recorded on every delivery, not once
            // per screen.
            new AnalyticsManager(LibraryActivity.this).logEvent(AnalyticsManager.Payload.LIBRARY.pageView());

        });


        // Listeners can be attached before any data arrives. A trash tap at that point builds an
        // adapter over the still-empty list created above.
        onClick();
    }

    @Override
    protected void onResume () {
        super.onResume();
        new AnalyticsManager(this).logNielsenEvent("todays-paper/library");
    }

    /**
     * Disables the trash icon and resets it to the plain image, then shows the empty-state texts.
     * The button on this panel closes the screen.
     */
    public void onEmptyState() {
        ivTrash.setEnabled(false);
        Picasso.get().load(R.drawable.trash).into(ivTrash);
        recyclerView.setVisibility(View.GONE);
        ivEmpty.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        tvDesc.setVisibility(View.VISIBLE);
        btnEmpty.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.title_no_edition);
        tvDesc.setText(R.string.desc_no_edition);
        btnEmpty.setText(R.string.btn_no_edition);
        btnEmpty.setOnClickListener(view -> finish());
    }

    private void onClick() {
        llBack.setOnClickListener(view -> finish());

        ivTrash.setOnClickListener(view -> {

            if (isDeletable) {
                isDeletable = false;
                Picasso.get().load(R.drawable.trash).into(ivTrash);
            } else {
                isDeletable = true;
                Picasso.get().load(R.drawable.trash_enabled).into(ivTrash);
            }

            // A fresh adapter is built rather than updating the existing one, because the delete
            // flag is passed in at construction.
            libraryGridAdapter = new LibraryRecyclerAdapter(LibraryActivity.this, downloadedEditions, isDeletable);
            recyclerView.setAdapter(libraryGridAdapter);
        });
    }
}
