package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.activity.SmediaReaderActivity;
import com.dorvinor.smedia_sdk.R;
import com.model.NewsFeedObj;
import com.util.Downloader;
import com.veldatra.wan.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Download, pause, resume, unzip and read an issue of the SDK news stand. */
@RunWith(RobolectricTestRunner.class)
public class SdkDownloadTest {

    @Test
    public void downloadPauseResumeUnzipAndRead() throws Exception {
        Context context = SdkHost.start();
        SdkHost.wifi(context, FragmentHandler.getService());
        SdkHost.mainTile().performClick();
        TestSupport.waitFor(() -> SdkHost.latest().getNewsFeedState() == NewsFeedObj.NewsFeedState.downloading);
        SdkHost.mainTile().performClick();
        TestSupport.waitFor(() -> SdkHost.latest().getNewsFeedState() == NewsFeedObj.NewsFeedState.pauseDownload
                && SdkHost.latest().getDownloader().getState() == Downloader.PAUSED);
        SdkHost.mainTile().performClick();
        TestSupport.waitFor(() -> SdkHost.latest().getNewsFeedState() == NewsFeedObj.NewsFeedState.goodToRead);
        String key = SdkHost.latest().getFileKey();
        assertTrue(new File(context.getFilesDir(), "DEBUG/.archive/" + key + "/" + key + ".pdf").isFile());

        SdkHost.mainTile().performClick();
        Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SmediaReaderActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("DEBUG", read.getStringExtra("folder_name"));
        SmediaReaderActivity reader = Robolectric.buildActivity(SmediaReaderActivity.class, read).setup().get();
        assertEquals("1 of 4", ((TextView) reader.findViewById(R.id.tv_page_range)).getText().toString());
    }
}
