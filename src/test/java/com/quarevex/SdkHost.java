package com.quarevex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.dordator.start.Start;
import com.dorvinor.example.NewsStandExampleActivity;
import com.dorvinor.smedia_sdk.R;
import com.model.NewsFeedObj;
import com.veldatra.wan.TestSupport;
import com.view.IssueEditionView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The example host of the SDK's news stand, started as Android would, against the local server. */
final class SdkHost {

    static NewsStandExampleActivity host;

    /** Android's part (providers, bound service), then the example host, once the feed is shown. */
    static Context start() throws Exception {
        Context context = TestSupport.startProcess();
        Start.bindableServices(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(NewsStandExampleActivity.class).setup().visible().get();
        RecyclerView main = host.findViewById(R.id.recyclerMainIssue);
        TestSupport.waitFor(() -> main.getChildCount() == 1 && ((RecyclerView) host.findViewById(R.id.recyclerPhone)).getChildCount() > 0
                && latest().getNewsFeedState() == NewsFeedObj.NewsFeedState.available);
        return context;
    }

    static IssueEditionView mainTile() {
        return (IssueEditionView) ((RecyclerView) host.findViewById(R.id.recyclerMainIssue)).getChildAt(0);
    }

    static NewsFeedObj latest() {
        return FragmentHandler.getService().getFeedObjList().get(0);
    }

    static void downloadLatest() throws InterruptedException {
        mainTile().performClick();
        TestSupport.waitFor(() -> latest().getNewsFeedState() == NewsFeedObj.NewsFeedState.goodToRead);
    }

    /** The device on Wi-Fi, where the SDK's default "Wi-Fi only" setting lets a download go on. */
    static void wifi(Context... contexts) {
        for (Context context : contexts) {
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
    }
}
