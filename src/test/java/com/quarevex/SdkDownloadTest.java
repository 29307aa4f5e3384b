/*
 * Drives the example news stand through SdkHost. With the device on Wi-Fi, three taps on the main
 * tile start, pause and resume the latest issue's download, which must end as a PDF under
 * DEBUG/.archive. A fourth tap launches the reader. The test then fills the shared download
 * counter to its limit so a back issue is queued, and frees one slot. The second test points
 * BASE_URL at a host that cannot be reached and expects the issue look-up to return null well
 * inside its timeout.
 */
package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.activity.SmediaReaderActivity;
import com.dorvinor.smedia_sdk.R;
import com.model.NewsFeedObj;
import com.norsarix.StartDownload;
import com.sellebex.CONFIG;
import com.service.SmediaService;
import com.util.Downloader;
import com.veldatra.wan.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Download, pause, resume, unzip and read an issue of the SDK news stand. */
@RunWith(RobolectricTestRunner.class)
public class SdkDownloadTest {

    @Test
    public void downloadPauseResumeUnzipAndRead() throws Exception {
        Context context = SdkHost.start();
        // Both the application context and the service get a Wi-Fi connection, so the download can
        // go ahead under the default "Wi-Fi only" setting.
        SdkHost.wifi(context, FragmentHandler.getService());
        SdkHost.mainTile().performClick();
        TestSupport.waitFor(() -> SdkHost.latest().getNewsFeedState() == NewsFeedObj.NewsFeedState.downloading);
        SdkHost.mainTile().performClick();
        // The pause must reach both the feed state and the downloader's own state.
        TestSupport.waitFor(() -> SdkHost.latest().getNewsFeedState() == NewsFeedObj.NewsFeedState.pauseDownload
                && SdkHost.latest().getDownloader().getState() == Downloader.PAUSED);
        SdkHost.mainTile().performClick();
        TestSupport.waitFor(() -> SdkHost.latest().getNewsFeedState() == NewsFeedObj.NewsFeedState.goodToRead);
        String key = SdkHost.latest().getFileKey();
        // The expected location is the files dir, then DEBUG/.archive, then the key as folder
        // name, then key.pdf.
        assertTrue(new File(context.getFilesDir(), "DEBUG/.archive/" + key + "/" + key + ".pdf").isFile());

        SdkHost.mainTile().performClick();
        // The tap starts the reader through the application, so the shadow records the intent
        // instead of launching anything.
        Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SmediaReaderActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("DEBUG", read.getStringExtra("folder_name"));
        SmediaReaderActivity reader = Robolectric.buildActivity(SmediaReaderActivity.class, read).setup().get();
        assertEquals("1 of 4", ((TextView) reader.findViewById(R.id.tv_page_range)).getText().toString());

        // past the limit a back issue is queued, and starts when a slot frees up
        SmediaService service = FragmentHandler.getService();
        NewsFeedObj back = service.getFeedObjList().get(1);
        // Setting the shared counter to the limit makes every download slot look taken.
        SmediaService.mNumDownloading.set(SmediaService.DEFAULT_NUM_DOWNLOAD_LIMIT);
        ((RecyclerView) SdkHost.host.findViewById(R.id.recyclerPhone)).getChildAt(0).findViewById(R.id.backissue).performClick();
        TestSupport.waitFor(() -> back.getNewsFeedState() == NewsFeedObj.NewsFeedState.queuedDownload);
        // another download ends, and its slot goes to the queued issue as checkAndStartQueuedDownloader does
        SmediaService.mNumDownloading.decrementAndGet();
        service.requestChange(context, back, SmediaService.RequestEvent.notify);
        TestSupport.waitFor(() -> back.getNewsFeedState() == NewsFeedObj.NewsFeedState.goodToRead);
        // The counter goes limit, then limit-1 when a slot frees, then limit when the queued issue
        // starts, then limit-1 when it finishes. That shows the queued issue took the slot and
        // gave it back.
        assertEquals(SmediaService.DEFAULT_NUM_DOWNLOAD_LIMIT - 1, SmediaService.mNumDownloading.get());
    }

    @Test
    public void anUnreachableServerEndsTheLookUpAtOnce() throws Exception {
        // BASE_URL is a static field, so this value holds for everything that reads it afterwards
        // in the process.
        CONFIG.BASE_URL = "https://unreachable.example/";
        StartDownload lookUp = new StartDownload(RuntimeEnvironment.getApplication(), new NewsFeedObj(), null);
        lookUp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject());
        // get() with a timeout throws if the task has not finished, so this assert passes only if
        // the look-up ended with null within a quarter of TIME_OUT_RETRIEVE_TASK.
        assertNull(lookUp.get(CONFIG.TIME_OUT_RETRIEVE_TASK / 4, TimeUnit.MILLISECONDS));
    }
}
