package com.quarevex;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinor.smedia_sdk.R;
import com.veldatra.wan.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK news stand's feed from the server, and its refresh button. */
@RunWith(RobolectricTestRunner.class)
public class SdkFeedTest {

    @Test
    public void feedShowsTheServersIssuesAndRefreshAsksAgain() throws Exception {
        SdkHost.start();
        assertEquals(5, FragmentHandler.getService().getFeedObjList().size());
        assertEquals(4, ((RecyclerView) SdkHost.host.findViewById(R.id.recyclerPhone)).getAdapter().getItemCount());
        int feeds = TestSupport.records("feeds").length();
        SdkHost.host.findViewById(R.id.btnRefresh).performClick();
        TestSupport.waitFor(() -> {
            try {
                return TestSupport.records("feeds").length() > feeds;
            } catch (Exception e) {
                return false;
            }
        });
    }
}
