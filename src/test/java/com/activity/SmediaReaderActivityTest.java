/*
 * Drives the reader activity under Robolectric with native graphics. Each test first installs the
 * sample edition and builds the activity from its reader intent. The main test polls until the
 * displayed PageView holds a bitmap, then checks pixels of page 1. It swipes by synthetic touch
 * events to reach page 2, makes a page show its spinner, and sends a second intent to check that
 * the reader finishes and starts the other edition only after it is destroyed. The other test
 * deletes the PDF and expects the reader to finish at create with a toast.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.artifex.mupdf.android.PageView;
import com.dorvinor.smedia_sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The reader opens the sample edition as the app opens it: page 1 drawn from the PDF, its label, page 2 after a swipe. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmediaReaderActivityTest {

    /**
     * Polls for up to 200 rounds. Each round moves the paused main looper on by 50 ms of clock
     * time and then sleeps 20 ms of real time, so work on other threads can post back and run. The
     * final assert checks the condition once more, so a condition met in the last round still
     * passes, and one that is never met fails with "timed out" instead of hanging.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Returns null until the patch view holds a BitmapDrawable, so waitFor can use a non-null
     * result as the sign that the page has been drawn.
     */
    static Bitmap patch(PageView page) {
        return page.getPatchView() == null || !(page.getPatchView().getDrawable() instanceof BitmapDrawable) ? null
                : ((BitmapDrawable) page.getPatchView().getDrawable()).getBitmap();
    }

    /**
     * Sends one down event, ten moves and one up event along the view's middle row. The moves are
     * 40 ms apart, and the up event comes at 440 ms. For example, with fromX 900 and toX 50, move
     * 5 lands at 900 + (-850)*5/10 = 475.
     */
    static void swipe(SmediaReaderActivity activity, float fromX, float toX) {
        android.view.View view = activity.mDocView;
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 440, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void showsRenderedPagesAndSwipes() throws Exception {
        // The reader intent refers to this installed edition, so the edition must be installed
        // before the activity is built.
        SampleEdition.install(RuntimeEnvironment.getApplication());
        ActivityController<SmediaReaderActivity> controller = Robolectric.buildActivity(SmediaReaderActivity.class,
                SampleEdition.readerIntent(RuntimeEnvironment.getApplication())).setup().visible();
        SmediaReaderActivity activity = controller.get();
        TextView label = activity.findViewById(R.id.tv_page_range);

        waitFor(() -> activity.mDocView.getDisplayedView() != null && patch((PageView) activity.mDocView.getDisplayedView()) != null);
        PageView page = (PageView) activity.mDocView.getDisplayedView();
        // getPage counts from zero, while the label counts from one.
        assertEquals(0, page.getPage());
        assertEquals("1 of 4", label.getText().toString());
        Bitmap bitmap = patch(page);
        // the PDF's blue section band on top, white paper below it: drawn from the PDF, not the preview
        int band = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 40);
        // The sample point, at half the width and a fortieth of the height, falls inside the top
        // band. The hex colour is used as the failure message.
        assertTrue(Integer.toHexString(band), Color.blue(band) > 120 && Color.red(band) < 80);
        assertEquals(Color.WHITE, bitmap.getPixel(bitmap.getWidth() - 2, bitmap.getHeight() - 2));

        int width = activity.mDocView.getWidth();
        // Moving right to left, from 90% to 5% of the width, advances to the next page.
        swipe(activity, width * 0.9f, width * 0.05f);
        waitFor(() -> activity.mDocView.getDisplayedViewIndex() == 1 && patch((PageView) activity.mDocView.getDisplayedView()) != null);
        assertEquals(1, ((PageView) activity.mDocView.getDisplayedView()).getPage());
        assertEquals("2 of 4", label.getText().toString());
        Bitmap second = patch((PageView) activity.mDocView.getDisplayedView());
        int secondBand = second.getPixel(second.getWidth() / 2, second.getHeight() / 40);
        // A greener band than page 1's blue shows that the new page's own content was drawn.
        assertTrue(Integer.toHexString(secondBand), Color.green(secondBand) > Color.blue(secondBand));

        // a page not ready yet shows its spinner
        PageView shown = (PageView) activity.mDocView.getDisplayedView();
        shown.blank(1);
        // Checking width > 0 makes sure the spinner has been laid out, not merely added as the
        // last child.
        waitFor(() -> shown.getChildAt(shown.getChildCount() - 1) instanceof ProgressBar
                && shown.getChildAt(shown.getChildCount() - 1).getWidth() > 0);

        // another edition asked for while this one is open opens once this one has closed
        Intent other = SampleEdition.readerIntent(activity).putExtra("file_key", "WAN20220721");
        // Delivers the intent to the running activity, as a second launch would.
        controller.newIntent(other);
        assertTrue(activity.isFinishing());
        // Only after pause, stop and destroy is the other edition's start recorded.
        assertNotNull(controller.pause().stop().destroy());
        assertEquals("WAN20220721", shadowOf(activity).getNextStartedActivity().getStringExtra("file_key"));
    }

    @Test
    public void anEditionWithoutItsPdfClosesWithAMessage() throws Exception {
        File dir = SampleEdition.install(RuntimeEnvironment.getApplication());
        // delete() returns true only if the file existed, so this assert also confirms the install
        // wrote the PDF.
        assertTrue(new File(dir, SampleEdition.ID + ".pdf").delete());
        SmediaReaderActivity activity = Robolectric.buildActivity(SmediaReaderActivity.class,
                SampleEdition.readerIntent(RuntimeEnvironment.getApplication())).create().get();
        assertTrue(activity.isFinishing());
        assertEquals("Cannot open the PDF now. Please try again later", ShadowToast.getTextOfLatestToast());
    }
}
