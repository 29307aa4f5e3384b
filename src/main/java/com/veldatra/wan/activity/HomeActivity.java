/*
 * The main screen: a bottom navigation bar over five tab fragments (news feed, today's paper,
 * puzzles, rewards and settings). onCreate passes notification extras to the news feed or paper
 * fragment, starts the auto-delete pass, adds all five fragments with every one hidden except the
 * news feed, and selects a tab. Selecting a tab runs the listener, which swaps the shown fragment
 * through the active field and logs tab analytics. Back first steps back inside the news feed's
 * web view or the puzzle pages before leaving.
 */
package com.veldatra.wan.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldatra.wan.AnalyticsManager;
import com.veldatra.wan.database.Edition;
import com.veldatra.wan.database.WANDatabase;
import com.veldatra.wan.fragment.NewsFeedFragment;
import com.veldatra.wan.fragment.NewsStandFragment;
import com.veldatra.wan.fragment.PuzzleFragment;
import com.veldatra.wan.fragment.RewardFragment;
import com.veldatra.wan.fragment.SettingFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dorvinor.util.Preference;
import com.dordator.R;
import com.sellebex.CONFIG;
import com.veldatra.wan.CONST;
import com.util.FileManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

public class HomeActivity extends AppCompatActivity {

    private BottomNavigationView bottomNavigationView;
    private final NewsFeedFragment newsFeedFragment = new NewsFeedFragment();
    private final NewsStandFragment newsStandFragment = new NewsStandFragment();
    private final PuzzleFragment puzzleFragment = new PuzzleFragment();
    private final RewardFragment rewardFragment = new RewardFragment();
    private final SettingFragment settingFragment = new SettingFragment();
    private final FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Starts as the news feed because that is the one fragment added without hide. The listener
     * hides whatever this holds.
     */
    public Fragment active = newsFeedFragment;
    private String newArticleURL = "", newEdition = "", messageId = "";
    /**
     * The last tab whose page-path event was sent. Selecting the same tab again skips that event,
     * but moving away and back sends it again.
     */
    private String eventLogged = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait, and tablets may rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Arguments are set here, before the add transactions below attach the fragments.
        if (getIntent().hasExtra("articleContent")) {
            newArticleURL = getIntent().getStringExtra("articleContent");
            if (!newArticleURL.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putString("articleContent", newArticleURL);
                newsFeedFragment.setArguments(bundle);
            }
        }
        if (getIntent().hasExtra("newEdition")) {
            newEdition = getIntent().getStringExtra("newEdition");
            if (!newEdition.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putString("newEdition", newEdition);
                // The id of the notification that opened the app, passed on by SplashActivity.
                messageId = getIntent().getStringExtra("messageId");
                bundle.putString("messageId", messageId);
                newsStandFragment.setArguments(bundle);
            }
        }
        autoDeleteValidation();
        setContentView(R.layout.activity_home);
        // Installs one process-wide handler for RxJava errors that reach no subscriber. It logs
        // the message, replacing the default, which rethrows them.
        RxJavaPlugins.setErrorHandler(e -> Log.e("ERROR:::", e.getMessage()));

        bottomNavigationView = findViewById(R.id.bnv);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavItemSelectedListener);

        // A recreated activity gets back the fragments saved before; they give way to this
        // activity's own, so each tab is there once.
        if (savedInstanceState != null) {
            FragmentTransaction restored = fragmentManager.beginTransaction();
            for (Fragment fragment : fragmentManager.getFragments()) {
                restored.remove(fragment);
            }
            restored.commitNow();
        }
        // Each fragment is added in its own transaction under a numbered tag. All of them share
        // one container and are shown or hidden, so their views and state stay alive across tab
        // switches.
        fragmentManager.beginTransaction().add(R.id.fragment, settingFragment, "5").hide(settingFragment).commit();
        fragmentManager.beginTransaction().add(R.id.fragment, rewardFragment, "4").hide(rewardFragment).commit();
        fragmentManager.beginTransaction().add(R.id.fragment, puzzleFragment, "3").hide(puzzleFragment).commit();
        fragmentManager.beginTransaction().add(R.id.fragment, newsStandFragment, "2").hide(newsStandFragment).commit();
        fragmentManager.beginTransaction().add(R.id.fragment, newsFeedFragment, "1").commit();

        // Selecting the item runs the listener. A new-edition notification opens on the paper tab.
        if (!newEdition.isEmpty()) {
            bottomNavigationView.setSelectedItemId(R.id.today_paper_nav);
        } else {
            bottomNavigationView.setSelectedItemId(R.id.news_nav);
        }
    }

    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavItemSelectedListener
            = item -> {
        if (item.getItemId() == R.id.news_nav) {
            fragmentManager.beginTransaction().hide(active).show(newsFeedFragment).commit();
            active = newsFeedFragment;
            if (eventLogged.isEmpty() || !eventLogged.equalsIgnoreCase("news")) {
                new AnalyticsManager(this).logNielsenEvent("news");
                eventLogged = "news";
            }
            return true;
        } else if (item.getItemId() == R.id.today_paper_nav) {
            fragmentManager.beginTransaction().hide(active).show(newsStandFragment).commit();
            active = newsStandFragment;
            if (eventLogged.isEmpty() || !eventLogged.equalsIgnoreCase("paper")) {
                // The path event is sent only if the fragment already has a publication name, but
                // eventLogged becomes "paper" either way. A name that arrives later is therefore
                // not logged until another tab has been visited.
                if (!newsStandFragment.getPublicationName().isEmpty()) {
                    new AnalyticsManager(this).logNielsenEvent("todays-paper" + "/" + newsStandFragment.getPublicationName().toLowerCase().replace(" ", "-"));
                }
                eventLogged = "paper";
            }
            // Unlike the path event, this edition view is logged on every selection of the tab.
            new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.TODAY_PAPER.viewEdition(newsStandFragment.getPublicationCode(), newsStandFragment.getPublicationName()));
            return true;
        } else if (item.getItemId() == R.id.puzzles) {
            fragmentManager.beginTransaction().hide(active).show(puzzleFragment).commit();
            active = puzzleFragment;
            return true;
        } else if (item.getItemId() == R.id.west_rewards_nav) {
            fragmentManager.beginTransaction().hide(active).show(rewardFragment).commit();
            active = rewardFragment;
            new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.WEST_REWARD.pageView());
            if (eventLogged.isEmpty() || !eventLogged.equalsIgnoreCase("reward")) {
                new AnalyticsManager(this).logNielsenEvent("west-rewards-card");
                eventLogged = "reward";
            }
            return true;
        } else if (item.getItemId() == R.id.setting_nav) {
            fragmentManager.beginTransaction().hide(active).show(settingFragment).commit();
            active = settingFragment;
            new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.SETTINGS.pageView());
            if (eventLogged.isEmpty() || !eventLogged.equalsIgnoreCase("settings")) {
                new AnalyticsManager(this).logNielsenEvent("settings");
                eventLogged = "settings";
            }
            return true;
        }
        return false;
    };

    /**
     * An empty string only switches tabs. The switch is posted 1500 ms later on the calling
     * thread's looper.
     */
    public void foundPuzzle(String puzzles) {
        if (!puzzles.isEmpty()) {
            puzzleFragment.loadPuzzles(puzzles);
        }
        new Handler().postDelayed(() -> bottomNavigationView.setSelectedItemId(R.id.puzzles), 1500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the activity was opened for a new edition, every resume goes back to the paper
        // tab, even after the user picked another tab.
        if (!newEdition.isEmpty()) bottomNavigationView.setSelectedItemId(R.id.today_paper_nav);
    }

    private void autoDeleteValidation() {
        Preference preference = new Preference(this);
        // The number of days an edition may stay downloaded, where 0 turns auto-delete off.
        int autoDeleteInt = preference.getAutoDeleteInt("autoDownload");

        // This is queued whether or not auto-delete is on.
        WANDatabase.databaseWriteExecutor.execute(() -> {
            WANDatabase.getInstance(this).wanDao().clearDownloading(Edition.EditionState.ENTITLED);
        });
        if (preference.getAutoDeleteInt("autoDownload") != 0) {
            WANDatabase.databaseWriteExecutor.execute(() -> {
                WANDatabase.getInstance(HomeActivity.this).wanDao().getLiveEditions().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(editions -> {
                    if (!editions.isEmpty()) {
                        for (Edition edition : editions) {
                            // Editions with a download date of 0 are skipped.
                            if (edition.getDownloadDate() != 0) {
                                // Whole days, truncated, at 86,400,000 ms per day. With a limit of
                                // 10, 10.5 days gives 10 and deletes the edition, while 9.9 days
                                // gives 9 and keeps it.
                                int diffInDays = (int) ((System.currentTimeMillis() - edition.getDownloadDate()) / (1000 * 60 * 60 * 24));
                                if (diffInDays >= autoDeleteInt)
                                    deleteEdition(edition);
                            }
                        }
                    }
                });
            });
        }
    }

    /**
     * Called from the main-thread callback, so the files are removed on the main thread before the
     * database task is queued.
     */
    private void deleteEdition(Edition edition) {
        Preference preference = new Preference(this);
        // The files are removed on the calling thread, before the state update is queued, from the
        // folder the app downloads into.
        CONFIG.MAIN_FOLDER = CONST.dirName;
        FileManager.deleteEdition(this, edition.getEditionID());
        WANDatabase.databaseWriteExecutor.execute(() -> {
            edition.setEditionState(Edition.EditionState.ENTITLED);
            WANDatabase.getInstance(this).wanDao().update(edition);
            // The downloaded-edition counter is read and written back inside the queued task, once
            // per deleted edition.
            preference.setInteger("editionDownloaded", preference.getInteger("editionDownloaded") - 1);
        });
    }

    @Override
    public void onBackPressed() {
        // Web history comes first, then puzzle pages, and only then the normal back.
        if (newsFeedFragment.canWebGoBack()) {
            newsFeedFragment.backPressed();
        } else if (puzzleFragment.canPageGoBack()) {
            puzzleFragment.backPressed();
        } else {
            // super may already finish the activity, and finish makes sure it closes.
            super.onBackPressed();
            finish();
        }
    }
}
