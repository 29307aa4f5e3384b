/*
 * Runs the full life of a clipping in one Robolectric test against the installed sample edition.
 * Each step uses the state left by the one before it: the crop result saved here is the row that
 * is later listed, selected, printed, shared and deleted. The reader is driven through its click
 * handlers, passing null views. waitFor polls for list and page changes that the reader completes
 * later, while plain assertions check state that holds once a call returns.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvinor.smedia_sdk.R;
import com.model.ClippingItem;
import com.util.SmediaCropDatabaseHelper;
import com.util.cropimage.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Clippings of the open edition: crop and save, badge, list, jump, print, share, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClippingsTest {

    /** The document the print manager lays out for two selected clippings has a page for each. */
    private static void assertPrintsOnePagePerClipping(Activity activity, String clip) throws Exception {
        // The same decoded clipping is passed twice, to stand for two selected clippings.
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(clip);
        com.adapter.MyPrintDocumentAdapter adapter = new com.adapter.MyPrintDocumentAdapter(activity, java.util.Arrays.asList(bitmap, bitmap));
        android.print.PrintAttributes a4 = new android.print.PrintAttributes.Builder().setMediaSize(android.print.PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new android.print.PrintAttributes.Resolution("r", "r", 300, 300)).setMinMargins(android.print.PrintAttributes.Margins.NO_MARGINS).build();
        // An anonymous callback can only write to an effectively final variable, so the page count
        // is returned through a one-element array.
        int[] pages = {0};
        // The assertion that follows relies on onLayoutFinished being called before onLayout
        // returns.
        adapter.onLayout(null, a4, new android.os.CancellationSignal(), new android.print.PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(android.print.PrintDocumentInfo info, boolean changed) {
                pages[0] = info.getPageCount();
            }
        }, null);
        assertEquals(2, pages[0]);
    }

    @Test
    public void clipListJumpPrintShareAndDelete() throws Exception {
        // Opens the sample edition on its first page, with no analytics attached.
        SmediaReaderActivity reader = ReaderJobsTest.open(null).get();

        // add: a screenshot of the page goes to the crop screen, whose result is saved as a clipping of page 1
        reader.addClippingClicked(null);
        // Robolectric records a started activity instead of running it, so the crop screen is
        // built by hand from the recorded intent.
        ShadowActivity.IntentForResult crop = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        // The screenshot file named in the intent must already be on disk when the crop screen
        // starts.
        assertTrue(new File(crop.intent.getStringExtra("image-path")).isFile());
        CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop.intent).setup().visible().get();
        cropScreen.findViewById(R.id.btn_crop_save).performClick();
        Intent result = shadowOf(cropScreen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        // The crop result carries the saved clipping's file path as its action string.
        assertTrue(new File(result.getAction()).isFile());
        Rect cropped = result.getParcelableExtra("crop-rect");
        assertTrue(cropped.width() > 0);
        // Handing the result back to the reader is what stores the clipping in the database.
        shadowOf(reader).receiveResult(crop.intent, Activity.RESULT_OK, result);
        List<ClippingItem> saved = SmediaCropDatabaseHelper.getInstance(reader).getAllClippingsForFeedId(SampleEdition.ID);
        assertEquals(1, saved.size());
        // The clipping is recorded against page 1, since the reader is still on the first page.
        assertEquals(1, saved.get(0).getPageNum());
        assertEquals(result.getAction(), saved.get(0).getUriPath());

        reader.menuClicked(null);
        // The badge is read after the menu opens, and it shows the clipping count for this
        // edition.
        assertEquals("1", ((TextView) reader.findViewById(R.id.clip_badge)).getText().toString());

        // list and jump
        reader.mDocView.setDisplayedViewIndex(2);
        reader.pageClippingsClicked(null);
        ListView list = reader.findViewById(R.id.clippings_tablet);
        // The list fills later, so the test polls until its one row appears.
        SmediaReaderActivityTest.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        SmediaReaderActivityTest.waitFor(() -> reader.mDocView.getDisplayedViewIndex() == 0);

        // a long press opens the row's delete area, and select mode closes it
        reader.pageClippingsClicked(null);
        SmediaReaderActivityTest.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performLongClick();
        SmediaReaderActivityTest.waitFor(() -> list.getChildAt(0).findViewById(R.id.delete_area).getVisibility() == android.view.View.VISIBLE);

        // select it, then print and share
        reader.selectClippingPhone(null);
        // Entering select mode rebuilds the row, so the test waits until the delete area is hidden
        // again.
        SmediaReaderActivityTest.waitFor(() -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.delete_area).getVisibility() == android.view.View.GONE);
        list.getChildAt(0).performClick();
        // Printing is enabled only once a clipping is selected.
        assertTrue(reader.findViewById(R.id.tv_clipping_print).isEnabled());
        reader.clippingPrintClicked(null);
        // The print system cannot run here, so the print adapter's layout is checked directly on
        // the saved file.
        assertPrintsOnePagePerClipping(reader, result.getAction());

        reader.toEmailClicked(null);
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        // The share intent is wrapped inside a chooser, so it is read from the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Clipping files are shared through the app's file provider and not as raw file paths.
        assertEquals("com.dordator.fileprovider", streams.get(0).getAuthority());
        // The share text includes the publication name from the reader's launch intent.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("The West Australian"));

        // delete
        reader.clippingDeletePhone(null);
        assertEquals(0, SmediaCropDatabaseHelper.getInstance(reader).getClippingCountForFeedId(SampleEdition.ID));
        // Once the last clipping is gone, the list shows its empty view.
        assertEquals(android.view.View.VISIBLE, reader.findViewById(R.id.empty).getVisibility());
    }
}
