/*
 * Runs WANDao against the real Room database to check what a news stand refresh relies on. The
 * public publication and edition builders fill every field with fixed values and are reused by
 * other tests. In edition, a downloadDate of 0 gives an ENTITLED row and any other value gives a
 * READ row. The test inserts one batch twice and checks that nothing is duplicated, then checks
 * which rows deleteEdition keeps.
 */
package com.veldatra.wan.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.reactivex.schedulers.Schedulers;

/** The Room database as the news stand uses it, through the shipped Impl classes. */
@RunWith(RobolectricTestRunner.class)
public class WANDatabaseTest {

    public static Publication publication(String code, String section) {
        // The only per-code flag is code.equals("WAN"), so WAN is the one publication with that
        // flag set. The display name is always "Name " plus the code.
        return new Publication(code, "Name " + code, "paper", section, section, "", "", "", "https://img/" + code + ".png", "",
                true, code.equals("WAN"), true, false);
    }

    public static Edition edition(String id, String code, String date, long downloadDate) {
        // The date string gets "T00:00+0800" appended and is used for both date fields.
        return new Edition(id, "Edition " + id, 1, "https://img/" + id + "_small.jpg", "", false, false, true, false, 12, 3.5, "",
                date + "T00:00+0800", date + "T00:00+0800", downloadDate == 0 ? Edition.EditionState.ENTITLED : Edition.EditionState.READ,
                downloadDate, 0, code, "Name " + code);
    }

    private static void onWriteExecutor(Runnable r) throws Exception {
        // get() blocks until the write is done and rethrows any failure inside an
        // ExecutionException, so a failing insert fails the test.
        WANDatabase.databaseWriteExecutor.submit(r).get();
    }

    @Test
    public void refreshKeepsRowsAndDownloadedEditions() throws Exception {
        WANDao dao = WANDatabase.getInstance(RuntimeEnvironment.getApplication()).wanDao();
        Runnable refresh = () -> {
            dao.insert(publication("WAN", "Daily"));
            dao.insert(publication("REG", "Regional Newspapers"));
            dao.insert(edition("e1", "WAN", "2022/07/21", 0));
            dao.insert(edition("e2", "WAN", "2022/07/22", 0));
            dao.insert(edition("e0", "WAN", "2022/07/20", 1658400000000L));
            dao.insert(edition("r1", "REG", "2022/07/22", 0));
        };
        onWriteExecutor(refresh);
        // a second news stand reply with the same rows: INSERT OR IGNORE keeps them, nothing throws
        onWriteExecutor(refresh);
        // After two passes there are still 2 publications, and WAN has 3 editions (e0, e1 and e2),
        // not 6.
        assertEquals(2, dao.getPublications().subscribeOn(Schedulers.io()).blockingGet().size());
        assertEquals(3, dao.getEditionsForPublication("WAN").subscribeOn(Schedulers.io()).blockingGet().size());

        // the hero: the selected publication and its newest edition
        assertEquals("WAN", dao.getSelected().subscribeOn(Schedulers.io()).blockingFirst().getPublicationCode());
        // The first edition is e2, whose date string is the latest of WAN's three.
        assertEquals("e2", dao.getFirstEdition("WAN").subscribeOn(Schedulers.io()).blockingGet().getEditionID());

        // a refresh deletes the editions never downloaded and keeps the downloaded one with its state
        onWriteExecutor(dao::deleteEdition);
        List<Edition> left = dao.getEditionsForPublication("WAN").subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(1, left.size());
        assertEquals("e0", left.get(0).getEditionID());
        assertEquals(Edition.EditionState.READ, left.get(0).getEditionState());
        assertTrue(dao.getEditionsForPublication("REG").subscribeOn(Schedulers.io()).blockingGet().isEmpty());
    }
}
