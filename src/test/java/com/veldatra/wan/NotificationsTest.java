/*
 * Drives push registration from the notification settings and edition selector screens, checking
 * what the local server records under "devices", then feeds each push type through the messaging
 * service and checks the notification it posts and that notification's tap intent. Each
 * registration check first takes the current length of the devices list and passes it to
 * deviceAfter, which waits for the list to grow and returns the entry at that index, the first one
 * caused by the action under test. The publications helper seeds WAN and REG before any screen
 * opens, and the last test follows a new-edition tap through Splash into Home and its paper tab.
 */
package com.veldatra.wan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dordator.R;
import com.dorvinor.util.Preference;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.veldatra.wan.activity.HomeActivity;
import com.veldatra.wan.activity.NotificationSettingsActivity;
import com.veldatra.wan.activity.SettingsEditionSelector;
import com.veldatra.wan.activity.SplashActivity;
import com.veldatra.wan.adapter.EditionSelectorRecyclerAdapter;
import com.veldatra.wan.database.Publication;
import com.veldatra.wan.database.WANDao;
import com.veldatra.wan.database.WANDatabase;
import com.veldatra.wan.database.WANDatabaseTest;
import com.veldatra.wan.fragment.NewsStandFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import io.reactivex.schedulers.Schedulers;

/** Push registration from the settings screens, and the handling of each kind of push message. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /** The first registration record the server got after the given count. */
    private static JSONObject deviceAfter(int count) throws Exception {
        // Polls until the server holds more than count records; a failed request counts as not yet
        // ready.
        TestSupport.waitFor(() -> {
            try {
                return TestSupport.records("devices").length() > count;
            } catch (Exception e) {
                return false;
            }
        });
        // The list is zero-based, so index count is the first record beyond the snapshot, e.g.
        // with 3 records before, the new one is at index 3.
        return TestSupport.records("devices").getJSONObject(count);
    }

    private static String token() {
        // getResult reads the task's result without waiting, so this expects the token task to
        // have completed by the time it is called.
        return FirebaseMessaging.getInstance().getToken().getResult();
    }

    private static WANDao publications(Context context) throws Exception {
        WANDao dao = WANDatabase.getInstance(context).wanDao();
        // The inserts run on the database's own write executor, and get() blocks until they
        // finish, so any screen opened afterwards sees both rows; a failed insert surfaces here as
        // an ExecutionException.
        WANDatabase.databaseWriteExecutor.submit(() -> {
            dao.insert(WANDatabaseTest.publication("WAN", "Daily"));
            dao.insert(new Publication("REG", "Regional Herald", "paper", "Regional Newspapers", "Regional Newspapers", "", "", "", "", "",
                    true, false, false, false));
        }).get();
        return dao;
    }

    @Test
    public void switchingOnRegistersTheSelectedEditionsAndOffRemovesTheDevice() throws Exception {
        Context context = TestSupport.startProcess();
        publications(context);
        NotificationSettingsActivity screen = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        SwitchCompat enable = screen.findViewById(R.id.switch_enable_notification);
        // Snapshot taken just before the click, so deviceAfter returns the record this click
        // causes.
        int count = TestSupport.records("devices").length();
        enable.performClick();
        JSONObject registered = deviceAfter(count);
        assertEquals("register", registered.getString("action"));
        assertEquals(token(), registered.getString("deviceToken"));
        // Although REG is stored too, enabling push registers only WAN.
        assertEquals("[\"WAN\"]", registered.getJSONArray("publications").toString());
        // breaking news on, then push off: the device is only removed, never registered again
        count = TestSupport.records("devices").length();
        ((SwitchCompat) screen.findViewById(R.id.switch_breaking_news_notification)).performClick();
        // Turning breaking news on also sends a register record.
        assertEquals("register", deviceAfter(count).getString("action"));
        count = TestSupport.records("devices").length();
        enable.performClick();
        assertEquals("remove", deviceAfter(count).getString("action"));
        // Twenty rounds of idling plus a 20 ms sleep, at least 400 ms in all, give a late request
        // time to arrive before the exact count check.
        for (int i = 0; i < 20; i++) {
            TestSupport.idle();
            Thread.sleep(20);
        }
        // Exactly one record, the remove, followed the switch-off.
        assertEquals(count + 1, TestSupport.records("devices").length());
        assertEquals(false, new Preference(context).getBoolean("enablePushNotification"));
    }

    @Test
    public void editionSelectorRegistersTheToggledPublication() throws Exception {
        Context context = TestSupport.startProcess();
        WANDao dao = publications(context);
        // visible() attaches the window so the RecyclerView lays out its rows; without it the
        // child count would stay 0.
        SettingsEditionSelector screen = Robolectric.buildActivity(SettingsEditionSelector.class).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.rv_settings_editions);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        int count = TestSupport.records("devices").length();
        // Only unchecked toggles are clicked, since clicking a checked one would switch it off.
        for (int i = 0; i < 2; i++) {
            SwitchCompat toggle = list.getChildAt(i).findViewById(R.id.switch_edition_selector);
            if (!toggle.isChecked()) toggle.performClick();
        }
        // The first record after the snapshot is expected to list both publications already.
        assertEquals(2, deviceAfter(count).getJSONArray("publications").length());
        TestSupport.waitFor(() -> {
            // subscribeOn runs the query on an io thread while this thread blocks for the list;
            // every stored publication must have receiving turned on.
            for (Publication p : dao.getPublications().subscribeOn(Schedulers.io()).blockingGet()) {
                if (!p.isReceiveNotification()) return false;
            }
            return true;
        });

        // rows bound again, the first row's holder even to the other publication: nothing flips,
        // and a toggle registers each publication that is on, once
        EditionSelectorRecyclerAdapter adapter = (EditionSelectorRecyclerAdapter) list.getAdapter();
        // Row 1 is turned off below, and the resulting record lists only WAN, so that row holds
        // REG.
        count = TestSupport.records("devices").length();
        ((SwitchCompat) list.getChildAt(1).findViewById(R.id.switch_edition_selector)).performClick();
        assertEquals("[\"WAN\"]", deviceAfter(count).getJSONArray("publications").toString());
        adapter.notifyDataSetChanged();
        TestSupport.idle();
        // The first row's holder is rebound below to position 1 and back to 0, exercising a holder
        // that shows another publication and then its own again.
        EditionSelectorRecyclerAdapter.ViewHolder first = (EditionSelectorRecyclerAdapter.ViewHolder) list.getChildViewHolder(list.getChildAt(0));
        count = TestSupport.records("devices").length();
        adapter.onBindViewHolder(first, 1);
        adapter.onBindViewHolder(first, 0);
        TestSupport.idle();
        // The rebinding must send nothing: the devices list keeps its length, so binding does not
        // fire the toggle listener.
        assertEquals(count, TestSupport.records("devices").length());
        ((SwitchCompat) list.getChildAt(1).findViewById(R.id.switch_edition_selector)).performClick();
        // Turning REG back on registers every publication that is on, in list order, each once.
        assertEquals("[\"WAN\",\"REG\"]", deviceAfter(count).getJSONArray("publications").toString());
    }

    @Test
    public void editionSelectorWithoutTheMainPaperListsTheOthers() throws Exception {
        Context context = TestSupport.startProcess();
        WANDao dao = WANDatabase.getInstance(context).wanDao();
        // Only REG is stored here, so there is no WAN row for the selector to depend on.
        WANDatabase.databaseWriteExecutor.submit(() -> dao.insert(new Publication("REG", "Regional Herald", "paper",
                "Regional Newspapers", "Regional Newspapers", "", "", "", "", "", true, false, false, false))).get();
        SettingsEditionSelector screen = Robolectric.buildActivity(SettingsEditionSelector.class).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.rv_settings_editions);
        // The adapter may be set only after the load, hence the null check; one item means REG is
        // listed on its own.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    private static Notification push(Context context, Bundle extras) {
        // push requires that starting the service posts exactly one notification and returns it.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> before = shadowOf(manager).getAllNotifications();
        Intent intent = new Intent(FirebaseMessagingService.ACTION).putExtras(extras);
        // The service is created and given one start command; flags 0 and start id 1 are the
        // arguments of that single start.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        List<Notification> after = shadowOf(manager).getAllNotifications();
        assertEquals(before.size() + 1, after.size());
        // Removing the earlier notifications from the later list leaves only the one this message
        // posted.
        after.removeAll(before);
        return after.get(0);
    }

    private static Bundle data(String type) {
        // Fields shared by every push; the message id "m-" plus the type is later expected as the
        // paper fragment's messageId.
        Bundle b = new Bundle();
        b.putString("pushNotificationType", type);
        b.putString("alertTitle", "Title " + type);
        b.putString("alertSubtitle", "Subtitle");
        b.putString("alertBody", "Body " + type);
        b.putString("google.message_id", "m-" + type);
        b.putString("from", "sender");
        return b;
    }

    @Test
    public void eachPushPostsItsNotificationAndANewEditionOpensThePaperTab() throws Exception {
        Context context = TestSupport.startProcess();
        publications(context);

        Bundle article = data("new_article");
        article.putString("articleContent", "https://newspaper.example/news/a");
        Notification articleNote = push(context, article);
        // An article push's tap intent carries the article address under articleContent.
        assertEquals("https://newspaper.example/news/a", shadowOf(articleNote.contentIntent).getSavedIntent().getStringExtra("articleContent"));

        Bundle update = data("app_update");
        update.putString("appOS", "android");
        update.putString("newAppBuild", "202207300");
        update.putString("appStoreURL", "https://store.example/wan");
        Notification updateNote = push(context, update);
        // An update push's tap intent carries the store address under wanAppUpdate.
        assertEquals("https://store.example/wan", shadowOf(updateNote.contentIntent).getSavedIntent().getStringExtra("wanAppUpdate"));

        Bundle message = data("message");
        message.putString("gcm.notification.title", "Hello");
        message.putString("gcm.notification.body", "A message");
        // For a plain message the title comes from gcm.notification.title, "Hello", not from
        // alertTitle.
        assertEquals("Hello", push(context, message).extras.getString(Notification.EXTRA_TITLE));

        Bundle edition = data("new_edition");
        edition.putString("publicationCode", "REG");
        Notification editionNote = push(context, edition);
        // A new-edition push takes its title from alertTitle.
        assertEquals("Title new_edition", editionNote.extras.getString(Notification.EXTRA_TITLE));

        // tapping it: Splash (a later, offline launch) goes on to Home on the paper tab with REG selected
        Intent tap = shadowOf(editionNote.contentIntent).getSavedIntent();
        // The tap opens Splash rather than Home directly.
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        new Preference(context).setBoolean("firstTime", true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, tap);
        // The network is taken away between build and setup, so Splash's onCreate already finds no
        // connection.
        TestSupport.offline(splash.get());
        splash.setup();
        // Home is built from the intent Splash actually started, so only the extras Splash passes
        // on reach it.
        Intent homeIntent = TestSupport.nextStarted(splash.get());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        TestSupport.idle();
        // Tag "2" is the paper tab, the second of Home's five tab fragments.
        NewsStandFragment paper = (NewsStandFragment) home.getSupportFragmentManager().findFragmentByTag("2");
        assertTrue(!paper.isHidden());
        // The message id of the push arrives as the fragment's messageId argument.
        assertEquals("m-new_edition", paper.getArguments().getString("messageId"));
        TestSupport.waitFor(() -> "REG".equals(paper.getPublicationCode()));

        // the reader then picks another paper; a refresh keeps that choice
        WANDao dao = WANDatabase.getInstance(context).wanDao();
        // Clearing the selection and choosing WAN run as one executor task, and get() blocks until
        // both are written.
        WANDatabase.databaseWriteExecutor.submit(() -> {
            dao.flushSelected();
            dao.setSelected("WAN");
        }).get();
        TestSupport.waitFor(() -> "WAN".equals(paper.getPublicationCode()));
        // After a refresh the fragment must keep WAN rather than going back to REG from the
        // notification.
        home.findViewById(R.id.iv_toolbar_refresh).performClick();
        // At least 400 ms of idling lets the refresh finish before the check.
        for (int i = 0; i < 20; i++) {
            TestSupport.idle();
            Thread.sleep(20);
        }
        assertEquals("WAN", paper.getPublicationCode());
    }
}
