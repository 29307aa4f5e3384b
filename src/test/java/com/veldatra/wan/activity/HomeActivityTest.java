/*
 * Drives HomeActivity built from an intent with an article address and empty newEdition and
 * messageId extras. The first test selects each bottom navigation item in turn and checks that
 * exactly one of the fragments tagged "1" to "5" is shown, the tag matching the tab's position.
 * The second stores an access token, checks the addresses the news feed and puzzle web views load,
 * then works the text size dialog and the news feed options dialog's copy and share.
 */
package com.veldatra.wan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.dordator.R;
import com.dorvinor.util.Preference;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veldatra.wan.CONST;
import com.veldatra.wan.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

/** Home: the five tabs, and the news feed and puzzle web views with their dialogs. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    public static HomeActivity home(String article) {
        // Also used by other tests to start Home; an empty article leaves the news feed without a
        // target article.
        return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("articleContent", article)
                .putExtra("newEdition", "").putExtra("messageId", "")).setup().get();
    }

    @Test
    public void eachTabShowsItsFragment() throws Exception {
        TestSupport.startProcess();
        HomeActivity home = home("");
        BottomNavigationView bnv = home.findViewById(R.id.bnv);
        int[] tabs = {R.id.news_nav, R.id.today_paper_nav, R.id.puzzles, R.id.west_rewards_nav, R.id.setting_nav};
        for (int i = 0; i < tabs.length; i++) {
            bnv.setSelectedItemId(tabs[i]);
            TestSupport.idle();
            // For tab i only the fragment tagged i + 1 may be visible, e.g. selecting
            // today_paper_nav (i = 1) shows only tag "2"; a missing fragment would throw here, so
            // all five must exist.
            for (int tag = 1; tag <= 5; tag++) {
                Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(String.valueOf(tag));
                assertEquals("tab " + i + " fragment " + tag, tag == i + 1, !fragment.isHidden());
            }
        }
    }

    @Test
    public void webViewsLoadWithTheAccessTokenAndDialogsWork() throws Exception {
        Context context = TestSupport.startProcess();
        // The token is stored before Home is created, so both web views build their addresses with
        // it.
        new Preference(context).setString(CONST.ACCESS_TOKEN, "tok");
        String article = "https://newspaper.example/news/a?x=1";
        HomeActivity home = home(article);
        WebView news = home.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.web_view);
        assertEquals(CONST.NEWS_FEED_COOKIE_URL + "?accessToken=tok&p=android&version=202207221&targetUrl="
                + URLEncoder.encode(article, "UTF-8"), shadowOf(news).getLastLoadedUrl());
        WebView puzzles = home.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.web_view);
        assertEquals(CONST.PUZZLE_URL + "?accessToken=tok", shadowOf(puzzles).getLastLoadedUrl());
        // progress reported before a page has an address
        shadowOf(news).getWebChromeClient().onProgressChanged(new WebView(home), 10);

        // Increase adds 10 and each decrease takes 10, so one increase and two decreases end 10
        // below the start, e.g. 100 to 110 to 90.
        int zoom = news.getSettings().getTextZoom();
        home.findViewById(R.id.iv_toolbar_text_size).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_text_increase).performClick();
        assertEquals(zoom + 10, news.getSettings().getTextZoom());
        // The latest dialog is still the text size dialog, so each button is looked up on the same
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_text_decrease).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_text_decrease).performClick();
        assertEquals(zoom - 10, news.getSettings().getTextZoom());

        // The options button sits in the news feed fragment's view, not in Home's toolbar.
        home.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.iv_toolbar_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_news_feed_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the news feed address on the clipboard, including its query, so only the
        // prefix is checked.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(CONST.NEWS_FEED_COOKIE_URL));
        home.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.iv_toolbar_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_news_feed_share).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share opens a chooser and closes the options dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
