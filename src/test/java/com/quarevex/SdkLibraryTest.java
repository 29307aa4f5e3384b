package com.quarevex;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.GridView;

import com.dorvinor.smedia_sdk.R;
import com.model.NewsFeedObj;
import com.veldatra.wan.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The SDK news stand's library of downloaded issues, and deleting one in edit mode. */
@RunWith(RobolectricTestRunner.class)
public class SdkLibraryTest {

    @Test
    public void libraryListsTheDownloadAndEditModeDeletesIt() throws Exception {
        Context context = SdkHost.start();
        SdkHost.downloadLatest();
        SdkHost.host.findViewById(R.id.library_btn).performClick();
        GridView library = SdkHost.host.findViewById(R.id.libraryissuelist);
        TestSupport.waitFor(() -> library.getAdapter() != null && library.getAdapter().getCount() == 1);
        SdkHost.host.findViewById(R.id.edit).performClick();
        TestSupport.waitFor(() -> library.getChildCount() == 1);
        String key = SdkHost.latest().getFileKey();
        library.getChildAt(0).findViewById(R.id.libraryissue).performClick();
        TestSupport.waitFor(() -> SdkHost.latest().getNewsFeedState() == NewsFeedObj.NewsFeedState.available);
        assertFalse(new File(context.getFilesDir(), "DEBUG/.archive/" + key).exists());
    }
}
