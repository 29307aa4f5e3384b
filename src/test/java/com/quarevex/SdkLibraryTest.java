/*
 * Downloads the latest issue and one back issue, then checks that the library grid lists both. A
 * row reused by the adapter for the second issue must open that issue. Then edit mode is switched
 * on, and tapping the first tile deletes the latest issue: its state returns to available and its
 * archive folder is removed.
 */
package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.adapter.LibraryissuesAdapter;
import com.dorvinor.smedia_sdk.R;
import com.model.NewsFeedObj;
import com.veldatra.wan.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The SDK news stand's library of downloaded issues, and deleting one in edit mode. */
@RunWith(RobolectricTestRunner.class)
public class SdkLibraryTest {

    @Test
    public void libraryListsTheDownloadAndEditModeDeletesIt() throws Exception {
        Context context = SdkHost.start();
        SdkHost.downloadLatest();
        // The second entry of the service's feed list is the back issue downloaded from the phone
        // list.
        NewsFeedObj back = FragmentHandler.getService().getFeedObjList().get(1);
        ((RecyclerView) SdkHost.host.findViewById(R.id.recyclerPhone)).getChildAt(0).findViewById(R.id.backissue).performClick();
        TestSupport.waitFor(() -> back.getNewsFeedState() == NewsFeedObj.NewsFeedState.goodToRead);
        SdkHost.host.findViewById(R.id.library_btn).performClick();
        GridView library = SdkHost.host.findViewById(R.id.libraryissuelist);
        TestSupport.waitFor(() -> library.getAdapter() != null && library.getAdapter().getCount() == 2);

        // a row recycled for the second issue shows and opens that issue, whatever the first one does
        LibraryissuesAdapter adapter = (LibraryissuesAdapter) library.getAdapter();
        // A row is created for position 0 and then reused for position 1. After that, item 0
        // reports a state change, which must not pull the reused row back to item 0.
        View row = adapter.getView(0, null, library);
        adapter.getView(1, row, library);
        adapter.getList().get(0).stateChanged();
        row.findViewById(R.id.libraryissue).performClick();
        assertEquals(adapter.getList().get(1).getId(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("newsfeed_id"));

        SdkHost.host.findViewById(R.id.edit).performClick();
        // The wait ensures both tiles are laid out before one is tapped.
        TestSupport.waitFor(() -> library.getChildCount() == 2);
        // The key is read before the delete so that its folder can be checked afterwards.
        String key = SdkHost.latest().getFileKey();
        library.getChildAt(0).findViewById(R.id.libraryissue).performClick();
        TestSupport.waitFor(() -> SdkHost.latest().getNewsFeedState() == NewsFeedObj.NewsFeedState.available);
        // The issue's whole archive folder is gone, not just its PDF.
        assertFalse(new File(context.getFilesDir(), "DEBUG/.archive/" + key).exists());
    }
}
