/*
 * Shows the past issues of one publication in a grid, with its logo above. The code and name come
 * from the launching intent, both analytics events are logged at once, and two independent
 * io-scheduler queries fill the logo and the grid on the main thread in whichever order they
 * finish.
 */
package com.veldatra.wan.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldatra.wan.AnalyticsManager;
import com.veldatra.wan.adapter.BackIssueRecyclerAdapter;
import com.veldatra.wan.database.WANDao;
import com.veldatra.wan.database.WANDatabase;
import com.squareup.picasso.Picasso;
import com.dordator.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BackIssueActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_issue);
        findViewById(R.id.ll_back_issue_back).setOnClickListener(view -> finish());
        ImageView ivBackIssues = findViewById(R.id.iv_back_issues);
        RecyclerView rvBackIssues = findViewById(R.id.rv_back_issues);
        // The launching intent must carry both extras. The name also builds the event path below.
        String publicationCode = getIntent().getExtras().getString("publicationCode");
        String publicationName = getIntent().getExtras().getString("publicationName");
        WANDao wanDao = WANDatabase.getInstance(this).wanDao();
        // Lowercasing and turning spaces into hyphens makes "West Weekend" into
        // "todays-paper/west-weekend/back-issues".
        new AnalyticsManager(this).logNielsenEvent("todays-paper" + "/" + publicationName.toLowerCase().replace(" ", "-") + "/back-issues");
        new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.BACK_ISSUES.viewEdition(publicationCode, publicationName));
        // Picasso loads the returned string straight into the image view, and the throwable is not
        // examined.
        wanDao.getPublicationLogo(publicationCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((s, throwable) -> {
            Picasso.get().load(s).into(ivBackIssues);
        });
        wanDao.getEditionsForPublication(publicationCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((editions, throwable) -> {
            // Columns: 2 on phones, 4 on tablets in portrait and 6 in tablet landscape. The
            // orientation is read when the editions arrive.
            if (getResources().getBoolean(R.bool.isTablet)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    rvBackIssues.setLayoutManager(new GridLayoutManager(this, 6));
                } else {
                    rvBackIssues.setLayoutManager(new GridLayoutManager(this, 4));
                }
            } else {
                rvBackIssues.setLayoutManager(new GridLayoutManager(this, 2));
            }
            rvBackIssues.setAdapter(new BackIssueRecyclerAdapter(BackIssueActivity.this, editions));
        });
    }
}
