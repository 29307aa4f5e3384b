/*
 * Covers back issues reached from the paper tab, the library of downloaded editions and the
 * removal of old downloads when Home starts. The downloaded helper installs the sample edition's
 * files, stores the WAN publication and an edition row with a given download date, and returns the
 * DAO. The tests poll the stored edition state through NewsStandTest.edition and check files under
 * the app's files directory at WAN/.archive. Both back issue tests snapshot
 * BackDownloadEdition.currentDownloads first and wait for it to return to that value, so a
 * download that never gives back its slot fails the test.
 */
package com.veldatra.wan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.activity.SampleEdition;
import com.activity.SmediaReaderActivity;
import com.dordator.R;
import com.dorvinor.util.Preference;
import com.veldatra.wan.CONST;
import com.veldatra.wan.TestSupport;
import com.veldatra.wan.database.Edition;
import com.veldatra.wan.database.WANDao;
import com.veldatra.wan.database.WANDatabase;
import com.veldatra.wan.database.WANDatabaseTest;
import com.veldatra.wan.fragment.NewsStandTest;
import com.veldatra.wan.network.BackDownloadEdition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Back issues, the library of downloaded editions, and auto-delete at start. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** A downloaded edition: its files where the app unzips them and its row READ. */
    private static WANDao downloaded(Context context, long downloadDate) throws Exception {
        // The sample edition's files are installed before its row is stored.
        SampleEdition.install(context);
        WANDao dao = WANDatabase.getInstance(context).wanDao();
        WANDatabase.databaseWriteExecutor.submit(() -> {
            dao.insert(WANDatabaseTest.publication("WAN", "Daily"));
            dao.insert(WANDatabaseTest.edition(SampleEdition.ID, "WAN", "2022/07/22", downloadDate));
        }).get();
        return dao;
    }

    @Test
    public void backIssueDownloadsAndReads() throws Exception {
        Context context = TestSupport.startProcess();
        // The counter is static and shared, so the test compares with its own snapshot rather than
        // with 0.
        int slots = BackDownloadEdition.currentDownloads.get();
        Preference preference = new Preference(context);
        // Baseline of the downloaded-editions count, checked later to have grown by exactly one.
        int downloaded = preference.getInteger(CONST.EDITION_DOWNLOADED);
        HomeActivity home = NewsStandTest.paperTab();
        home.findViewById(R.id.btn_back_issue).performClick();
        Intent intent = TestSupport.nextStarted(home);
        BackIssueActivity backIssues = Robolectric.buildActivity(BackIssueActivity.class, intent).setup().visible().get();
        RecyclerView list = backIssues.findViewById(R.id.rv_back_issues);
        // Both back issues must be laid out before a tile is clicked.
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        // newest first: the second tile is yesterday's edition
        View tile = list.getChildAt(1).findViewById(R.id.fl_edition_view);
        // The first click downloads the edition; the wait below checks its state becomes READ and
        // its PDF lands at WAN/.archive/WAN20220721/WAN20220721.pdf.
        tile.performClick();
        WANDao dao = WANDatabase.getInstance(context).wanDao();
        TestSupport.waitFor(() -> NewsStandTest.edition(dao, "WAN20220721").getEditionState() == Edition.EditionState.READ);
        assertTrue(new File(context.getFilesDir(), "WAN/.archive/WAN20220721/WAN20220721.pdf").isFile());
        // A second click on the same, now downloaded tile opens the reader instead of downloading
        // again.
        tile.performClick();
        Intent read = TestSupport.nextStarted(backIssues);
        assertEquals(SmediaReaderActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("WAN20220721", read.getStringExtra("file_key"));
        // one download counts once, and its slot is back, also after its tile is shown again
        assertEquals(downloaded + 1, preference.getInteger(CONST.EDITION_DOWNLOADED));
        // The screen is built again from the same intent, so the tile is bound anew after its
        // download.
        BackIssueActivity again = Robolectric.buildActivity(BackIssueActivity.class, intent).setup().visible().get();
        RecyclerView shownAgain = again.findViewById(R.id.rv_back_issues);
        TestSupport.waitFor(() -> shownAgain.getChildCount() == 2);
        // The slot count must come back to the snapshot value.
        TestSupport.waitFor(() -> BackDownloadEdition.currentDownloads.get() == slots);
    }

    @Test
    public void aBackIssueWithoutItsFileIsPausedAndFreesItsSlot() throws Exception {
        Context context = TestSupport.startProcess();
        int slots = BackDownloadEdition.currentDownloads.get();
        HomeActivity home = NewsStandTest.paperTab();
        WANDao dao = WANDatabase.getInstance(context).wanDao();
        // Selecting WANST, the paper tab's page text turning to "0 pages" shows the switch has
        // reached the screen.
        WANDatabase.databaseWriteExecutor.submit(() -> {
            dao.flushSelected();
            dao.setSelected("WANST");
        }).get();
        TestSupport.waitFor(() -> "0 pages".equals(((android.widget.TextView) home.findViewById(R.id.tv_news_pages)).getText().toString()));
        home.findViewById(R.id.btn_back_issue).performClick();
        BackIssueActivity backIssues = Robolectric.buildActivity(BackIssueActivity.class, TestSupport.nextStarted(home)).setup().visible().get();
        RecyclerView list = backIssues.findViewById(R.id.rv_back_issues);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        // Row 0 is the newer issue; with no file to fetch its state must become PAUSE and its slot
        // be returned.
        list.getChildAt(0).findViewById(R.id.fl_edition_view).performClick();
        TestSupport.waitFor(() -> NewsStandTest.edition(dao, "WANST20220716").getEditionState() == Edition.EditionState.PAUSE);
        TestSupport.waitFor(() -> BackDownloadEdition.currentDownloads.get() == slots);
    }

    @Test
    public void libraryListsReadEditionsAndDeletesOne() throws Exception {
        Context context = TestSupport.startProcess();
        // The download date is the current time, so the edition is listed as a fresh download.
        WANDao dao = downloaded(context, System.currentTimeMillis());
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().visible().get();
        RecyclerView list = library.findViewById(R.id.rv_lib);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.cv_lib).performClick();
        // Opening a library item starts the reader with the edition's id as file_key.
        assertEquals(SampleEdition.ID, TestSupport.nextStarted(library).getStringExtra("file_key"));

        // The trash button shows each item's delete icon; the wait checks the first item's icon
        // turns visible.
        library.findViewById(R.id.iv_trash_library).performClick();
        TestSupport.waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.iv_lib_delete_item).getVisibility() == View.VISIBLE);
        list.getChildAt(0).findViewById(R.id.iv_lib_delete_item).performClick();
        // Deleting sets the edition back to ENTITLED, removes its folder and leaves the
        // empty-library text showing.
        TestSupport.waitFor(() -> NewsStandTest.edition(dao, SampleEdition.ID).getEditionState() == Edition.EditionState.ENTITLED);
        assertFalse(new File(context.getFilesDir(), "WAN/.archive/" + SampleEdition.ID).exists());
        assertEquals(View.VISIBLE, library.findViewById(R.id.tv_title_empty).getVisibility());
    }

    @Test
    public void autoDeleteAtStartRemovesOldDownloads() throws Exception {
        Context context = TestSupport.startProcess();
        // 40 days in milliseconds is 40 × 24 × 60 × 60 × 1000 = 3,456,000,000, above the int
        // maximum of 2,147,483,647, so 40L keeps the arithmetic in long.
        WANDao dao = downloaded(context, System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000);
        // With the preference at 30 and a download 40 days old, starting Home is expected to
        // remove it.
        new Preference(context).setInteger("autoDownload", 30);
        HomeActivityTest.home("");
        File folder = new File(context.getFilesDir(), "WAN/.archive/" + SampleEdition.ID);
        // Removal runs after Home starts, so the test waits for the folder to go and then for the
        // row to return to ENTITLED.
        TestSupport.waitFor(() -> !folder.exists());
        TestSupport.waitFor(() -> NewsStandTest.edition(dao, SampleEdition.ID).getEditionState() == Edition.EditionState.ENTITLED);
    }
}
