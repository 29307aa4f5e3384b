/*
 * Tests the news stand's feed and its service. The tests cover the issue counts, a refresh that
 * reaches the local server, a cover that is cached while the collector runs, and RefreshFeed's
 * handling of a server reply in which one entry has no page count. They check that the broadcast
 * receivers are registered as not exported and that the auto-update alarm can arrive with no
 * service connected. They also cover the tablet layout, with two main tiles that shrink to one
 * when the feed shrinks, and a Timer thread that lives exactly as long as the service.
 */
package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dordator.start.Start;
import com.dorvinor.example.NewsStandExampleActivity;
import com.dorvinor.smedia_sdk.R;
import com.norsarix.RefreshFeed;
import com.service.NewsMagService;
import com.util.PicassoUtils;
import com.veldatra.wan.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;

/** The SDK news stand's feed from the server, and its refresh button. */
@RunWith(RobolectricTestRunner.class)
public class SdkFeedTest {

    @Test
    public void feedShowsTheServersIssuesAndRefreshAsksAgain() throws Exception {
        Context context = SdkHost.start();
        assertEquals(5, FragmentHandler.getService().getFeedObjList().size());
        assertEquals(4, ((RecyclerView) SdkHost.host.findViewById(R.id.recyclerPhone)).getAdapter().getItemCount());
        // The number of "feeds" requests the local server has recorded so far is taken before the
        // click, so growth afterwards proves the refresh reached the server.
        int feeds = TestSupport.records("feeds").length();
        SdkHost.host.findViewById(R.id.btnRefresh).performClick();
        TestSupport.waitFor(() -> {
            try {
                return TestSupport.records("feeds").length() > feeds;
            } catch (Exception e) {
                // An error while reading the server's records counts as "not yet", so the poll
                // keeps going.
                return false;
            }
        });

        // a cover is cached even when the collector runs while it loads
        String cover = SdkHost.latest().getItemThumbPath() + "?again";
        // The query suffix makes this a different address from the cover already shown, so the
        // check covers a fresh load.
        PicassoUtils.imageDownload(context, cover);
        TestSupport.waitFor(() -> {
            // A collection is forced on every poll, so the collector runs while the load may still
            // be in flight.
            System.gc();
            return PicassoUtils.isCacheExist(context, cover);
        });

        // an entry with no page count is skipped, the others are kept
        JSONObject good = new JSONObject().put("id", "WAN20220722").put("cover", "wan.png").put("pages", "4")
                .put("size", "20 KB").put("date", "2022-07-22").put("displaydate", "22 July 2022").put("version", 1);
        // The second issue is a copy of good made through a toString round trip, so changing its
        // id and blanking its pages leaves good as it was.
        JSONObject reply = new JSONObject().put("result", "1").put("issues", new org.json.JSONArray()
                .put(new JSONObject().put("issue", good))
                .put(new JSONObject().put("issue", new JSONObject(good.toString()).put("id", "WAN20220721").put("pages", ""))));
        // onPostExecute is called directly by reflection, so the reply is handled without any
        // network request.
        Method onPostExecute = RefreshFeed.class.getDeclaredMethod("onPostExecute", JSONObject.class);
        onPostExecute.setAccessible(true);
        onPostExecute.invoke(new RefreshFeed(context, FragmentHandler.getService()), reply);
        // The list goes from five entries to one: the entry with an empty page count is dropped,
        // and the rest replace the old list instead of being added to it.
        assertEquals(1, FragmentHandler.getService().getFeedObjList().size());
    }

    @Test
    public void receiversHearOnlyThisApp() throws Exception {
        Context context = SdkHost.start();
        int notExported = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Only receivers whose first action has the SDK broadcast prefix are counted.
            // getAction(0) assumes every registered filter has at least one action.
            if (wrapper.getIntentFilter().getAction(0).startsWith("com.dorvinor.smedia.broadcast.")) {
                // The registration flags must include RECEIVER_NOT_EXPORTED.
                assertNotEquals(0, wrapper.flags & Context.RECEIVER_NOT_EXPORTED);
                notExported++;
            }
        }
        assertEquals(4, notExported);

        // the auto-update alarm while the service is not connected
        NewsStandUpdated fragment = (NewsStandUpdated) SdkHost.host.getSupportFragmentManager().getFragments().get(0);
        // With the service field cleared, the test passes as long as handling the alarm does not
        // throw.
        fragment.newsmagService = null;
        fragment.new Receiver().onReceive(context, new Intent("ALARM_FROM_AUTO_UPDATE"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsTheOnlyIssueOfTheFeed() throws Exception {
        TestSupport.startProcess();
        Start.bindableServices(RuntimeEnvironment.getApplication());
        // SdkHost.start is not used because its wait expects one main tile, while the sw600dp
        // layout shows two.
        SdkHost.host = Robolectric.buildActivity(NewsStandExampleActivity.class).setup().visible().get();
        RecyclerView main = SdkHost.host.findViewById(R.id.recyclerMainIssue);
        TestSupport.waitFor(() -> main.getChildCount() == 2);
        NewsMagService service = (NewsMagService) FragmentHandler.getService();
        // The one-item subList is copied into a new ArrayList, so the feed passed in does not
        // share storage with the list it replaces.
        service.refreshFeeds(new ArrayList<>(service.getFeedObjList().subList(0, 1)));
        TestSupport.waitFor(() -> main.getAdapter().getItemCount() == 1);
    }

    @Test
    public void theRefreshTimerStopsWithTheService() throws Exception {
        TestSupport.startProcess();
        // The number of threads named "Timer-" is taken as a baseline. Creating the service must
        // add exactly one, and destroying it must bring the count back, which is awaited because
        // the thread ends on its own schedule.
        long timers = timerThreads();
        ServiceController<NewsMagService> service = Robolectric.buildService(NewsMagService.class).create();
        assertEquals(timers + 1, timerThreads());
        service.destroy();
        TestSupport.waitFor(() -> timerThreads() == timers);
    }

    /**
     * Counts every live thread whose name starts with "Timer-".
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }
}
