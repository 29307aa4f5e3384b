/*
 * Opens the sample edition's database through the shared DatabaseHelper singleton and checks the
 * reader's queries. These cover full-text search, page size, article, continuation and link areas,
 * article text, and the outline. Every test closes the helper at the end because the singleton is
 * reused by later tests. Further tests check that a search over all libraries closes the database
 * it switches away from, and that opening a database that is missing and then present again works
 * the second time.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.graphics.Rect;

import com.activity.SampleEdition;
import com.model.ArticleArticle;
import com.model.NewsFeedObj;
import com.sellebex.CONFIG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The reader's queries on the sample edition's database. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = SampleEdition.install(context);
        DatabaseHelper helper = DatabaseHelper.getInstance();
        // The folder path is passed with a trailing "/".
        helper.openDatabase(context, new File(dir, SampleEdition.ID + ".sqlite").getPath(), dir.getPath() + "/");
        return helper;
    }

    @Test
    public void searchFindsArticlesByWord() throws Exception {
        DatabaseHelper helper = open();
        List<ArticleArticle> harbour = helper.searchKeywordFTS("harbour");
        assertEquals(3, harbour.size());
        List<ArticleArticle> cricket = helper.searchKeywordFTS("cricket");
        assertEquals(1, cricket.size());
        assertEquals("A4", cricket.get(0).getArticleId());
        assertEquals(4, cricket.get(0).getPage_No());
        // A word that does not appear in the edition gives an empty list, not null.
        assertTrue(helper.searchKeywordFTS("zebra").isEmpty());
        helper.closeDatabase();
    }

    @Test
    public void pageDimensionsLinksAndArticles() throws Exception {
        DatabaseHelper helper = open();
        assertEquals(new PointF(600, 800), helper.getPageDimensions(0));
        // Index 9 is beyond the edition's four pages, so the lookup returns null.
        assertNull(helper.getPageDimensions(9));
        // The Rect is left, top, right, bottom in the page's own units.
        assertEquals(new Rect(20, 110, 580, 150), helper.getArticleDimensionsForPage(0).get(0).getRect());
        assertEquals("A3", helper.getContinuationDimensionsForPage(0).get(0).getArticleId());
        assertEquals(1, helper.getUrlDimensionsForPage(3).size());
        // an article reads on into its continuation
        ArticleArticle a1 = helper.getArticleInfo("A1");
        // "steel cables" is taken from A1's continuation, so the content covers more than the
        // first part of the article.
        assertTrue(a1.getContent().contains("steel cables"));
        assertEquals(3, helper.getOutlineInfos().size());
        helper.closeDatabase();
    }

    @Test
    public void librarySearchClosesEachDatabaseItLeaves() throws Exception {
        DatabaseHelper helper = open();
        // A reference to the currently open database is kept so the test can check it is closed
        // after the search.
        SQLiteDatabase reader = helper.mDatabase;
        PicassoUtils.context = RuntimeEnvironment.getApplication();
        // The search looks up each issue's database through this static context and main folder.
        CONFIG.MAIN_FOLDER = "WAN";
        NewsFeedObj feed = new NewsFeedObj();
        feed.setFileKey(SampleEdition.ID);
        // The same issue appears twice, and each pass finds the one cricket hit, giving 2.
        assertEquals(2, helper.searchKeywordInAllDatabase(List.of(feed, feed), "cricket").size());
        assertFalse(reader.isOpen());
        helper.closeDatabase();
    }

    @Test
    public void aDatabaseThatFailedToCopyIsCopiedAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = SampleEdition.install(context);
        File db = new File(dir, SampleEdition.ID + ".sqlite");
        File moved = new File(dir, "moved");
        Files.move(db.toPath(), moved.toPath());
        DatabaseHelper helper = DatabaseHelper.getInstance();
        try {
            // With the file moved away, opening is expected to throw a RuntimeException, which the
            // test catches.
            helper.openDatabase(context, db.getPath(), dir.getPath() + "/");
        } catch (RuntimeException expected) {
            // no database to open
        }
        Files.move(moved.toPath(), db.toPath());
        helper.openDatabase(context, db.getPath(), dir.getPath() + "/");
        // After the file is put back, the second open works and the search finds the cricket
        // article again.
        assertEquals(1, helper.searchKeywordFTS("cricket").size());
        helper.closeDatabase();
    }
}
