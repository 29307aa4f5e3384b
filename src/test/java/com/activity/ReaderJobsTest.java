/*
 * Tests the work done inside an open sample edition with Robolectric, using native graphics so
 * pages render real bitmaps. Most tests call open, which starts the process, copies a fresh sample
 * edition and launches the reader. Tests that edit the edition's database first call install and
 * then launch directly, because open would copy over their edit. Touches are sent as synthetic
 * MotionEvents into the document view, and page positions are given in the database's 600 x 800
 * units. Screen size and orientation come from Robolectric qualifiers, set per test or mid-test.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.artifex.mupdf.android.PageView;
import com.dialog.ContentDialog;
import com.dorvinor.smedia_sdk.R;
import com.tallalin.Analytics;
import com.view.HeaderGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The jobs inside an open edition: zoom, two pages, resume, taps on boxes, search, sections, thumbnails, gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderJobsTest {

    /** The calls the reader makes on the app's analytics. */
    static class Calls implements Analytics {
        /**
         * Each callback is stored as one string built from its kind and first argument, so tests
         * can match whole entries.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void openPuzzleLink(String url, Activity cx) {
            calls.add("puzzle " + url);
        }

        @Override
        public void openArticle(String date, String page, String section) {
            // Only the first argument is recorded; page and section are dropped.
            calls.add("article " + date);
        }
    }

    static ActivityController<SmediaReaderActivity> open(Analytics analytics) throws Exception {
        // Brings up the process-wide state the reader relies on before the edition is installed.
        com.veldatra.wan.TestSupport.startProcess();
        SampleEdition.install(RuntimeEnvironment.getApplication());
        return launch(analytics);
    }

    static ActivityController<SmediaReaderActivity> launch(Analytics analytics) throws Exception {
        // Called before the activity is built, so the reader starts with the given analytics
        // object, which may be null.
        SmediaReaderActivity.getSmediaInstance(analytics);
        ActivityController<SmediaReaderActivity> reader = Robolectric.buildActivity(SmediaReaderActivity.class,
                SampleEdition.readerIntent(RuntimeEnvironment.getApplication())).setup().visible();
        // Returns only once the first page has drawn its sharp patch, so callers can tap or
        // measure straight away.
        settled(reader.get());
        return reader;
    }

    /** Waits until the displayed page has its sharp patch. */
    static PageView settled(SmediaReaderActivity reader) throws InterruptedException {
        SmediaReaderActivityTest.waitFor(() -> reader.mDocView.getDisplayedView() != null
                && SmediaReaderActivityTest.patch((PageView) reader.mDocView.getDisplayedView()) != null);
        return (PageView) reader.mDocView.getDisplayedView();
    }

    /** A tap on the displayed page at a point in database units (the page is 600 x 800). */
    static void tap(SmediaReaderActivity reader, int dbX, int dbY) {
        PageView page = (PageView) reader.mDocView.getDisplayedView();
        // Scales database units to pixels. On a page 1200 px wide, dbX 300 maps to 300 * 1200 /
        // 600 = 600 px from the page's left edge.
        float x = page.getLeft() + dbX * page.getWidth() / 600f;
        float y = page.getTop() + dbY * page.getHeight() / 800f;
        // Down and up share one down time and are 50 ms apart at the same point, so they form a
        // single tap.
        long t = SystemClock.uptimeMillis();
        reader.mDocView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.mDocView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static MotionEvent pinch(long down, long at, int action, float cx, float cy, float spread) {
        // The second pointer gets id 1, so the two pointers can be told apart.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = cx - spread;
        coords[0].y = cy;
        coords[1].x = cx + spread;
        coords[1].y = cy;
        // Two pointers sit level on either side of the centre, 2 * spread apart.
        return MotionEvent.obtain(down, at, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsAndTheSettledPageGetsASharpPatch() throws Exception {
        SmediaReaderActivity reader = open(null).get();
        PageView page = settled(reader);
        float cx = reader.mDocView.getWidth() / 2f, cy = reader.mDocView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The first finger goes down alone at cx - 20, the left pointer of a spread of 20, so the
        // following pinch events continue from it.
        reader.mDocView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 20, cy, 0));
        // The pointer index is shifted into the action bits, so the second finger down is reported
        // as pointer 1.
        reader.mDocView.dispatchTouchEvent(pinch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 20));
        // The spread grows from 60 at i = 1 to 420 at i = 10, so the fingers end 840 px apart
        // after starting 40 px apart.
        for (int i = 1; i <= 10; i++) {
            reader.mDocView.dispatchTouchEvent(pinch(t, t + 10 + i * 30, MotionEvent.ACTION_MOVE, cx, cy, 20 + i * 40));
        }
        reader.mDocView.dispatchTouchEvent(pinch(t, t + 350, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 420));
        // The last finger lifts at cx - 420, where the left pointer ended.
        reader.mDocView.dispatchTouchEvent(MotionEvent.obtain(t, t + 360, MotionEvent.ACTION_UP, cx - 420, cy, 0));
        assertTrue("scale " + reader.mDocView.mScale, reader.mDocView.mScale > 2);
        // the zoomed page is larger than the screen; the patch drawn after it settles covers just the screen
        SmediaReaderActivityTest.waitFor(() -> {
            android.graphics.Bitmap patch = SmediaReaderActivityTest.patch(page);
            return page.getWidth() > reader.mDocView.getWidth() && patch != null && patch.getWidth() == reader.mDocView.getWidth();
        });
    }

    @Test
    public void tapsOpenTheArticleFollowTheContinuationAndReportTheLink() throws Exception {
        Calls analytics = new Calls();
        SmediaReaderActivity reader = open(analytics).get();
        // These database points fall inside boxes on the sample page: first the lead article, then
        // its continuation line.
        tap(reader, 300, 130);
        SmediaReaderActivityTest.waitFor(() -> ContentDialog.getInstance(analytics).getDialog() != null);
        TextView headline = ContentDialog.getInstance(analytics).getDialog().findViewById(R.id.tv_article_headline);
        assertEquals("Harbour bridge reopens after repairs", headline.getText().toString());
        assertTrue(analytics.calls.contains("article A1"));
        ContentDialog.getInstance(analytics).dismiss();

        // "Continued on page 3": the reader jumps to page 3, zoomed onto the article
        tap(reader, 100, 285);
        // Index 2 is page 3, and a scale above 1 shows the reader zoomed onto the continued
        // article.
        SmediaReaderActivityTest.waitFor(() -> reader.mDocView.getDisplayedViewIndex() == 2 && reader.mDocView.mScale > 1);

        // Index 3 is page 4, which holds the puzzle link box.
        reader.mDocView.setDisplayedViewIndex(3);
        settled(reader);
        tap(reader, 100, 256);
        assertEquals("puzzle https://newspaper.example/puzzles/crossword", analytics.calls.get(analytics.calls.size() - 1));
    }

    @Test
    public void aContinuationToAMissingArticleKeepsThePage() throws Exception {
        // The database is edited before launch, so the reader only ever sees the broken
        // continuation.
        com.veldatra.wan.TestSupport.startProcess();
        File db = new File(SampleEdition.install(RuntimeEnvironment.getApplication()), SampleEdition.ID + ".sqlite");
        try (SQLiteDatabase edit = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // A9 is an article id that does not exist, so the continuation has no target.
            edit.execSQL("UPDATE PAGE_ARTICLE SET CONTINUATION_TO = 'A9' WHERE PAGE_NO = '1'");
        }
        // launch is used and not open, because open would reinstall the edition and undo the edit.
        SmediaReaderActivity reader = launch(null).get();
        tap(reader, 100, 285);
        // Pending work is run first, so a jump would have happened by the time the index is
        // checked.
        com.veldatra.wan.TestSupport.idle();
        assertEquals(0, reader.mDocView.getDisplayedViewIndex());
    }

    @Test
    public void searchListsHitsAndJumpsToTheArticle() throws Exception {
        SmediaReaderActivity reader = open(null).get();
        EditText field = reader.findViewById(R.id.et_search_field);
        field.setText("zebra");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A search with no hits shows a text popup naming the term.
        assertEquals("No result found for \"zebra\"", ((TextView) popup.getContentView()).getText().toString());

        popup.dismiss();
        field.setText("cricket");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With hits, the latest popup's content is the results list.
        ListView hits = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(1, hits.getAdapter().getCount());
        hits.performItemClick(null, 0, 0);
        // The single hit is on page 4, at index 3, and the reader zooms onto the article there.
        SmediaReaderActivityTest.waitFor(() -> reader.mDocView.getDisplayedViewIndex() == 3 && reader.mDocView.mScale > 1);
    }

    @Test
    public void sectionsAndThumbnailsJumpToTheirPage() throws Exception {
        SmediaReaderActivity reader = open(null).get();
        ListView sections = reader.findViewById(R.id.sections_phone);
        assertEquals(3, sections.getAdapter().getCount());
        // Section entries are labelled with their start page number and name; the entry at index 1
        // starts on page 2.
        assertEquals("2 News", sections.getAdapter().getItem(1));
        sections.performItemClick(null, 1, 0);
        SmediaReaderActivityTest.waitFor(() -> reader.mDocView.getDisplayedViewIndex() == 1);

        reader.pageThumbnailsClicked(null);
        SmediaReaderActivityTest.waitFor(() -> reader.findViewById(R.id.thumbnails_phone).getHeight() > 0);
        HeaderGridView thumbnails = reader.findViewById(R.id.thumbnails_phone);
        // a header row of 4 cells, the placeholder, then pages 1 to 4
        assertEquals(4 + 5, thumbnails.getAdapter().getCount());
        thumbnails.performItemClick(null, 4 + 3, 0);
        SmediaReaderActivityTest.waitFor(() -> reader.mDocView.getDisplayedViewIndex() == 2);
    }

    @Test
    public void galleryShowsItsPictures() throws Exception {
        open(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("PIC_TITLE", "G1");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible().get();
        ListView pictures = gallery.findViewById(R.id.gallery_list);
        assertEquals(2, pictures.getAdapter().getCount());
        assertTrue(new File((String) pictures.getAdapter().getItem(0)).isFile());
        assertEquals("Bridge at dusk", ((TextView) pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.tv_gallery_caption)).getText().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void twoPagesOnATabletAndTheLastPageComesBack() throws Exception {
        ActivityController<SmediaReaderActivity> controller = open(null);
        SmediaReaderActivity reader = controller.get();
        // In landscape on a tablet, 4 pages make 3 spreads: page 1, pages 2-3, and page 4.
        assertEquals(3, reader.mDocView.getAdapter().getCount());
        TextView label = reader.findViewById(R.id.tv_page_range);
        reader.mDocView.setDisplayedViewIndex(1);
        settled(reader);
        assertEquals("2-3 of 4", label.getText().toString());
        // recreated in the same orientation, it stays on that spread
        controller.recreate();
        reader = controller.get();
        settled(reader);
        assertEquals(1, reader.mDocView.getDisplayedViewIndex());
        label = reader.findViewById(R.id.tv_page_range);
        ((RadioButton) reader.findViewById(R.id.one_page)).performClick();
        // One-page mode lists all 4 pages, and index 1 is still page 2, the left page of the
        // spread that was shown.
        assertEquals(4, reader.mDocView.getAdapter().getCount());
        assertEquals(1, reader.mDocView.getDisplayedViewIndex());
        ((RadioButton) reader.findViewById(R.id.two_page)).performClick();
        // Index 2 in two-page mode is the last spread.
        reader.mDocView.setDisplayedViewIndex(2);
        settled(reader);
        // the last spread holds page 4 alone
        assertEquals("4 of 4", label.getText().toString());
        controller.pause().stop().destroy();

        // reopened in portrait, the reader comes back on page 4, the left page of that spread
        RuntimeEnvironment.setQualifiers("sw600dp-w600dp-h960dp-port");
        SmediaReaderActivity again = launch(null).get();
        // Index 3 is page 4 in single-page layout, matching the last spread shown in landscape.
        assertEquals(3, again.mDocView.getDisplayedViewIndex());
        assertEquals("4 of 4", ((TextView) again.findViewById(R.id.tv_page_range)).getText().toString());
    }

    @Test
    public void spreadSizeComesFromItsOwnTwoPages() throws Exception {
        File db = new File(SampleEdition.install(RuntimeEnvironment.getApplication()), SampleEdition.ID + ".sqlite");
        try (SQLiteDatabase edit = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // Widening page 3 to 700 makes the spread of pages 2 and 3 differ from the others.
            edit.execSQL("UPDATE PAGE_ARTICLE SET PAGE_WIDTH = 700 WHERE PAGE_NO = '3'");
        }
        RuntimeEnvironment.setQualifiers("sw600dp-w960dp-h600dp-land");
        SmediaReaderActivity reader = launch(null).get();
        reader.mDocView.setDisplayedViewIndex(1);
        // the spread of pages 2 and 3 is twice the wider one
        assertEquals(new PointF(1400, 800), settled(reader).getPageSize());
        reader.mDocView.setDisplayedViewIndex(2);
        // The last spread holds page 4 alone, yet it is still sized as two pages of 600, giving
        // 1200.
        assertEquals(new PointF(1200, 800), settled(reader).getPageSize());
        assertNotNull(reader);
    }
}
