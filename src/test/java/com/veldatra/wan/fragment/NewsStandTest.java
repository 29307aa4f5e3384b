/*
 * Drives the paper tab end to end. paperTab waits until the news stand reply is stored and the
 * hero shows its edition. Each test then acts through the UI or the database and polls stored
 * Edition rows with the edition helper. A download is observed as state changes of one row,
 * DOWNLOADING and then READ or ENTITLED again, and as files under the app's files directory.
 * States that clicks can't reach are set by writing through WANDao on the write executor. Private
 * methods are called by reflection.
 */
package com.veldatra.wan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.activity.SmediaReaderActivity;
import com.dordator.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veldatra.wan.TestSupport;
import com.veldatra.wan.activity.HomeActivity;
import com.veldatra.wan.activity.HomeActivityTest;
import com.veldatra.wan.database.Edition;
import com.veldatra.wan.database.Publication;
import com.veldatra.wan.database.WANDao;
import com.veldatra.wan.database.WANDatabase;
import com.veldatra.wan.network.DownloadEdition;
import com.veldatra.wan.network.Retrieve;
import com.veldatra.wan.network.RetrieveImp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

/** Today's paper against the local server: news stand, hero download, reading, auto-download. */
@RunWith(RobolectricTestRunner.class)
public class NewsStandTest {

    /** The stored edition, whatever its state (the shipped getLiveEditions reads every row). */
    public static Edition edition(WANDao dao, String id) {
        // A plain scan by id over every row. null is returned when no row has that id.
        for (Edition e : dao.getLiveEditions().subscribeOn(Schedulers.io()).blockingGet()) {
            if (e.getEditionID().equals(id)) return e;
        }
        return null;
    }

    /** Home on the paper tab, once the news stand has been fetched and the hero shows an edition. */
    public static HomeActivity paperTab() throws InterruptedException {
        HomeActivity home = HomeActivityTest.home("");
        ((BottomNavigationView) home.findViewById(R.id.bnv)).setSelectedItemId(R.id.today_paper_nav);
        TextView pages = home.findViewById(R.id.tv_news_pages);
        // Both conditions must hold: "4 pages" comes from the hero's edition, and the enabled
        // download button shows the hero can be acted on.
        TestSupport.waitFor(() -> "4 pages".equals(pages.getText().toString()) && home.findViewById(R.id.btn_download).isEnabled());
        return home;
    }

    @Test
    public void refreshFillsTheDatabaseSectionsAndHero() throws Exception {
        Context context = TestSupport.startProcess();
        HomeActivity home = paperTab();
        WANDao dao = WANDatabase.getInstance(context).wanDao();
        // The stored counts mirror the server's reply: 3 publications and 5 editions.
        assertEquals(3, dao.getPublications().subscribeOn(Schedulers.io()).blockingGet().size());
        assertEquals(5, dao.getLiveEditions().subscribeOn(Schedulers.io()).blockingGet().size());
        Edition hero = edition(dao, "WAN20220722");
        assertEquals(hero.getStringDate(), ((TextView) home.findViewById(R.id.tv_news_date)).getText().toString());
        assertEquals(hero.getWeekName(), ((TextView) home.findViewById(R.id.tv_news_title)).getText().toString());
        // the grid of sections, grouped from the stored publications (refreshed once they are stored)
        home.findViewById(R.id.iv_toolbar_refresh).performClick();
        RecyclerView sections = home.findViewById(R.id.rv_news_stand);
        TestSupport.waitFor(() -> sections.getAdapter() != null && sections.getAdapter().getItemCount() == 2);
        assertEquals(home.getString(R.string.download), ((Button) home.findViewById(R.id.btn_download)).getText().toString());

        // publications without the regional one: one section is left
        List<Publication> fewer = new ArrayList<>();
        for (Publication p : dao.getPublications().subscribeOn(Schedulers.io()).blockingGet()) {
            if (!p.getPublicationCode().equals("REG")) fewer.add(p);
        }
        // setSections is private and is reached by reflection. The fragment tagged "2" is the news
        // stand fragment inside home. Passing the list without REG leaves 1 section.
        Method setSections = NewsStandFragment.class.getDeclaredMethod("setSections", List.class);
        setSections.setAccessible(true);
        setSections.invoke(home.getSupportFragmentManager().findFragmentByTag("2"), fewer);
        assertEquals(1, sections.getAdapter().getItemCount());

        // a reply with an edition that lacks its id is a failure, not a success
        List<String> outcome = new ArrayList<>();
        // parseJSON is called directly with a reply whose only edition has a name but no id. The
        // RetrieveImp records which callback fires, and only the failure one may.
        Method parse = Retrieve.class.getDeclaredMethod("parseJSON", String.class);
        parse.setAccessible(true);
        parse.invoke(new Retrieve(context, new RetrieveImp() {
            @Override
            public void retrieveNewsStandFail(String message) {
                outcome.add("fail");
            }

            @Override
            public void retrieveNewsStandSuccess() {
                outcome.add("success");
            }
        }), "{\"appinfo\":{\"android\":{},\"library_download_limit\":\"5\"},\"publishers\":[{\"publications\":"
                + "[{\"publicationInfo\":{\"code\":\"WAN\"},\"editions\":[{\"name\":\"The West Australian\"}]}]}]}");
        assertEquals(List.of("fail"), outcome);
    }

    @Test
    public void heroDownloadsUnzipsAndOpensTheReader() throws Exception {
        Context context = TestSupport.startProcess();
        HomeActivity home = paperTab();
        WANDao dao = WANDatabase.getInstance(context).wanDao();
        List<Edition.EditionState> states = new ArrayList<>();
        home.findViewById(R.id.btn_download).performClick();
        Button button = home.findViewById(R.id.btn_download);
        // Each poll records the row's state when it differs from the last one recorded, building a
        // list of transitions. A brief state can fall between polls, so DOWNLOADING is checked
        // with contains rather than by its position.
        TestSupport.waitFor(() -> {
            Edition.EditionState state = edition(dao, "WAN20220722").getEditionState();
            if (states.isEmpty() || states.get(states.size() - 1) != state) states.add(state);
            return home.getString(R.string.read).equals(button.getText().toString());
        });
        assertTrue(states.toString(), states.contains(Edition.EditionState.DOWNLOADING));
        assertEquals(Edition.EditionState.READ, states.get(states.size() - 1));
        assertTrue(edition(dao, "WAN20220722").getDownloadDate() > 0);
        // The edition unzips to files/<code>/.archive/<edition id>, which holds the PDF and the
        // page images.
        File archive = new File(context.getFilesDir(), "WAN/.archive/WAN20220722");
        assertTrue(new File(archive, "WAN20220722.pdf").isFile());
        assertTrue(new File(archive, "pagepng/t_004.png").isFile());

        // read: the reader opens on the downloaded files
        button.performClick();
        Intent read = TestSupport.nextStarted(home);
        assertEquals(SmediaReaderActivity.class.getName(), read.getComponent().getClassName());
        // The reader is given the edition id as file_key. Once built from the intent, it shows "1
        // of 4", matching the hero's 4 pages.
        assertEquals("WAN20220722", read.getStringExtra("file_key"));
        SmediaReaderActivity reader = Robolectric.buildActivity(SmediaReaderActivity.class, read).setup().get();
        assertEquals("1 of 4", ((TextView) reader.findViewById(com.dorvinor.smedia_sdk.R.id.tv_page_range)).getText().toString());
    }

    @Test
    public void aHeroPausedBeforeThisScreenResumes() throws Exception {
        Context context = TestSupport.startProcess();
        HomeActivity home = paperTab();
        WANDao dao = WANDatabase.getInstance(context).wanDao();
        Edition hero = edition(dao, "WAN20220722");
        // PAUSE is set on the loaded row and written back. flushSelected followed by
        // setSelected("WAN") makes the hero read the row again, as a tap on the tile would.
        hero.setEditionState(Edition.EditionState.PAUSE);
        // the hero is shown again from the stored row, as when its publication is picked
        WANDatabase.databaseWriteExecutor.submit(() -> {
            dao.update(hero);
            dao.flushSelected();
            dao.setSelected("WAN");
        }).get();
        Button button = home.findViewById(R.id.btn_download);
        // The button shows the pause label for a paused row, and clicking it resumes the download
        // to READ.
        TestSupport.waitFor(() -> home.getString(R.string.pause).equals(button.getText().toString()));
        button.performClick();
        TestSupport.waitFor(() -> edition(dao, "WAN20220722").getEditionState() == Edition.EditionState.READ);
    }

    @Test
    public void missingEditionFileGoesBackToEntitled() throws Exception {
        Context context = TestSupport.startProcess();
        // The download slot count is taken before any download, so that the failed one can be
        // checked to release its slot.
        int slots = DownloadEdition.currentDownloads.get();
        HomeActivity home = paperTab();
        WANDao dao = WANDatabase.getInstance(context).wanDao();
        // a tap on the Sunday Times tile selects it for the hero
        WANDatabase.databaseWriteExecutor.submit(() -> {
            dao.flushSelected();
            dao.setSelected("WANST");
        }).get();
        TextView pages = home.findViewById(R.id.tv_news_pages);
        // "0 pages" shows the hero has switched to the WANST edition.
        TestSupport.waitFor(() -> "0 pages".equals(pages.getText().toString()));
        home.findViewById(R.id.btn_download).performClick();
        TestSupport.waitFor(() -> edition(dao, "WANST20220716").getEditionState() == Edition.EditionState.DOWNLOADING);
        // Its file is missing, so the row goes DOWNLOADING and then back to ENTITLED.
        TestSupport.waitFor(() -> edition(dao, "WANST20220716").getEditionState() == Edition.EditionState.ENTITLED);
        // the failed download gives its slot back
        assertEquals(slots, DownloadEdition.currentDownloads.get());
    }

    @Test
    public void autoDownloadFetchesTodaysEdition() throws Exception {
        Context context = TestSupport.startProcess();
        paperTab();
        WANDao dao = WANDatabase.getInstance(context).wanDao();
        // Only the WAN publication is flagged for auto-download and updated. No click follows, so
        // the READ state and the unzipped sqlite file both come from the auto-download alone.
        for (Publication p : dao.getPublications().subscribeOn(Schedulers.io()).blockingGet()) {
            if (p.getPublicationCode().equals("WAN")) {
                p.setAutoDownload(true);
                WANDatabase.databaseWriteExecutor.submit(() -> dao.update(p)).get();
            }
        }
        TestSupport.waitFor(() -> edition(dao, "WAN20220722").getEditionState() == Edition.EditionState.READ);
        assertTrue(new File(context.getFilesDir(), "WAN/.archive/WAN20220722/WAN20220722.sqlite").isFile());
    }
}
