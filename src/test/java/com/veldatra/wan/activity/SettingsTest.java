/*
 * Exercises the settings tab of HomeActivity and the screens it opens, each test in a fresh
 * process from TestSupport.startProcess. Most checks click a row and read the next started intent,
 * comparing its activity class or its data URI. Others check what a screen stores in Preference
 * or, through WANDao, in the Room database. Database writes go through
 * WANDatabase.databaseWriteExecutor and are awaited with get() before the screen is built, so the
 * screen's queries find the rows.
 */
package com.veldatra.wan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dordator.R;
import com.dorvinor.util.Preference;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veldatra.wan.CONST;
import com.veldatra.wan.TestSupport;
import com.veldatra.wan.database.Publication;
import com.veldatra.wan.database.WANDao;
import com.veldatra.wan.database.WANDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import io.reactivex.schedulers.Schedulers;

/** The settings hub and its screens: digital edition, auto-delete, auto-download, app settings; rewards. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Gives the class name of the next activity started from the given one.
     * TestSupport.nextStarted may wait, which is why InterruptedException is declared.
     */
    private static String started(android.app.Activity activity) throws InterruptedException {
        return TestSupport.nextStarted(activity).getComponent().getClassName();
    }

    @Test
    public void hubRowsOpenTheirScreensAndLogoutGoesToLogin() throws Exception {
        TestSupport.startProcess();
        HomeActivity home = HomeActivityTest.home("");
        ((BottomNavigationView) home.findViewById(R.id.bnv)).setSelectedItemId(R.id.setting_nav);
        // Idling after the tab change lets the settings views be laid out before the row ids are
        // looked up.
        TestSupport.idle();
        home.findViewById(R.id.ll_digital_edition).performClick();
        assertEquals(EditionSettingsActivity.class.getName(), started(home));
        home.findViewById(R.id.ll_settings_notifications).performClick();
        assertEquals(NotificationSettingsActivity.class.getName(), started(home));
        home.findViewById(R.id.ll_settings_app).performClick();
        assertEquals(AppSettingsActivity.class.getName(), started(home));

        // Logout first asks for confirmation in an AlertDialog. Only its positive button leads to
        // LoginActivity, and the home activity is finishing afterwards.
        home.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), started(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void digitalEditionStoresThe4GSwitchAndShowsAutoDeleteDays() throws Exception {
        Context context = TestSupport.startProcess();
        // The value 20 stored under "autoDownload" appears on the auto-delete row as "After 20".
        // The auto-delete days are therefore read from the "autoDownload" key, the same key the
        // auto-delete screen writes.
        new Preference(context).setInteger("autoDownload", 20);
        EditionSettingsActivity settings = Robolectric.buildActivity(EditionSettingsActivity.class).setup().get();
        TextView autoDelete = settings.findViewById(R.id.tv_auto_delete_selected);
        // Polled rather than asserted at once, since the label may be filled after setup returns.
        TestSupport.waitFor(() -> "After 20".equals(autoDelete.getText().toString()));
        assertEquals("Inactive", ((TextView) settings.findViewById(R.id.tv_auto_download_selected)).getText().toString());
        SwitchCompat fourG = settings.findViewById(R.id.switch_4g);
        // In a fresh process the 4G switch starts off. A single click both checks it and writes
        // is4GEnabled as true, with no separate save step.
        assertFalse(fourG.isChecked());
        fourG.performClick();
        assertTrue(new Preference(context).getBoolean("is4GEnabled"));
        settings.findViewById(R.id.ll_auto_delete).performClick();
        assertEquals(AutoDeleteSettingsActivity.class.getName(), started(settings));
    }

    @Test
    public void autoDeleteRowStoresItsDays() throws Exception {
        Context context = TestSupport.startProcess();
        // visible() attaches the window so the RecyclerView lays out its rows; without it
        // getChildAt would have no row views to return.
        AutoDeleteSettingsActivity screen = Robolectric.buildActivity(AutoDeleteSettingsActivity.class).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.rv_auto_delete);
        // Clicking the row at index 1 stores CONST.AUTO_DELETE_ARRAY[1] under "autoDownload". It
        // also moves the check mark from row 0 to row 1, which the two visibility checks confirm.
        list.getChildAt(1).findViewById(R.id.ll_auto_delete).performClick();
        TestSupport.idle();
        assertEquals(CONST.AUTO_DELETE_ARRAY[1], new Preference(context).getAutoDeleteInt("autoDownload"));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_auto_delete).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_auto_delete).getVisibility());
    }

    @Test
    public void autoDownloadSwitchIsSavedOnBack() throws Exception {
        Context context = TestSupport.startProcess();
        WANDao dao = WANDatabase.getInstance(context).wanDao();
        WANDatabase.databaseWriteExecutor.submit(() -> {
            dao.insert(com.veldatra.wan.database.WANDatabaseTest.publication("REG", "Regional Newspapers"));
            dao.insert(com.veldatra.wan.database.WANDatabaseTest.publication("WAN", "Daily"));
        }).get();
        AutoDownloadSettingsActivity screen = Robolectric.buildActivity(AutoDownloadSettingsActivity.class).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.rv_settings_editions);
        // The rows come from an asynchronous database query, so the test waits until both
        // publications are listed.
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        // "WAN" is listed first
        assertEquals("Name WAN", ((TextView) list.getChildAt(0).findViewById(R.id.tv_edition_selector)).getText().toString());
        ((SwitchCompat) list.getChildAt(0).findViewById(R.id.switch_edition_selector)).performClick();
        // Pressing back is what saves the switch. The stored rows are then polled on the io
        // scheduler until the WAN publication reports isAutoDownload; false is returned while it
        // is missing or still unset.
        screen.onBackPressed();
        TestSupport.waitFor(() -> {
            // subscribeOn(Schedulers.io()) keeps the blocking Room read off the main thread, where
            // Room refuses queries by default.
            for (Publication p : dao.getPublications().subscribeOn(Schedulers.io()).blockingGet()) {
                if (p.getPublicationCode().equals("WAN")) return p.isAutoDownload();
            }
            return false;
        });
    }

    @Test
    public void appSettingsShowsVersionAndOpensItsLinks() throws Exception {
        TestSupport.startProcess();
        AppSettingsActivity screen = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        assertEquals("2.0.40(202207221)", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
        screen.findViewById(R.id.ll_terms_use).performClick();
        // Each link row starts an intent whose data is the matching CONST address, compared as a
        // parsed Uri.
        assertEquals(Uri.parse(CONST.TERMS_OF_USE), TestSupport.nextStarted(screen).getData());
        screen.findViewById(R.id.ll_sub_term_cond).performClick();
        assertEquals(Uri.parse(CONST.TERMS_CONDITIONS), TestSupport.nextStarted(screen).getData());
        screen.findViewById(R.id.ll_privacy_policy).performClick();
        assertEquals(Uri.parse(CONST.PRIVACY_POLICY), TestSupport.nextStarted(screen).getData());
        screen.findViewById(R.id.ll_nielsen).performClick();
        // This row opens the in-app WebActivity with the address in the "url" extra. Building
        // WebActivity from that same intent checks that the WebView, the first child of its
        // content view, loads it.
        Intent web = TestSupport.nextStarted(screen);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(CONST.NIELSEN_MEASUREMENT, web.getStringExtra("url"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        android.webkit.WebView webView = (android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(CONST.NIELSEN_MEASUREMENT, org.robolectric.Shadows.shadowOf(webView).getLastLoadedUrl());
        screen.findViewById(R.id.ll_email_support).performClick();
        // The started intent wraps the SEND intent under EXTRA_INTENT, so it is unwrapped before
        // its recipient and body are checked. The body must include a connection type line.
        Intent mail = TestSupport.nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@newsapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Connection Type: "));
    }

    @Test
    public void rewardsShowNameDateAndOpenTheRewardsSite() throws Exception {
        Context context = TestSupport.startProcess();
        // The name is stored before home is built so that the rewards tab can read it when it is
        // first shown.
        new Preference(context).setString("name", "Jane Citizen");
        HomeActivity home = HomeActivityTest.home("");
        ((BottomNavigationView) home.findViewById(R.id.bnv)).setSelectedItemId(R.id.west_rewards_nav);
        TestSupport.idle();
        assertEquals("Jane Citizen", ((TextView) home.findViewById(R.id.tv_reward_name)).getText().toString());
        // The expected date is today, formatted as "d MMMM yyyy" in the default locale, as the tab
        // shows it.
        assertEquals("Valid on: " + new SimpleDateFormat("d MMMM yyyy").format(new Date()),
                ((TextView) home.findViewById(R.id.tv_reward_date)).getText().toString());
        // The barcode image is set asynchronously, so the test waits for a drawable before tapping
        // the rewards button.
        TestSupport.waitFor(() -> ((android.widget.ImageView) home.findViewById(R.id.iv_reward_barcode)).getDrawable() != null);
        home.findViewById(R.id.btn_reward).performClick();
        assertEquals(Uri.parse(CONST.WAN_REWARD), TestSupport.nextStarted(home).getData());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletPanesWithoutAMailAppAndAfterARecreate() throws Exception {
        TestSupport.startProcess();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("articleContent", "").putExtra("newEdition", "").putExtra("messageId", "")).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.bnv)).setSelectedItemId(R.id.setting_nav);
        // With the sw600dp qualifier, app settings open as a pane inside home, so the support row
        // is found in home's own view tree.
        controller.get().findViewById(R.id.ll_settings_app).performClick();
        TestSupport.idle();
        // no app on the device takes the support mail
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true), Robolectric throws when a started intent resolves to no
        // activity. This click passing therefore shows that the screen copes when no mail app is
        // installed.
        controller.get().findViewById(R.id.ll_email_support).performClick();

        // recreated, home has each tab once
        controller.recreate();
        TestSupport.idle();
        // Five is one fragment per bottom-navigation tab. A recreate that added the tabs again on
        // top of the restored ones would raise this count.
        assertEquals(5, controller.get().getSupportFragmentManager().getFragments().size());
    }
}
