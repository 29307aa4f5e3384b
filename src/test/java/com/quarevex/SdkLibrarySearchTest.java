/*
 * Downloads the latest issue, opens the library and types a word into the search field. The test
 * then fires the keyboard's search action and reads the results from the popup window's ListView.
 * Tapping the only hit must start the reader on that article's page, and the built reader must
 * show that page in its label.
 */
package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.SmediaReaderActivity;
import com.dorvinor.smedia_sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Searching the downloaded issues from the SDK news stand's library. */
@RunWith(RobolectricTestRunner.class)
public class SdkLibrarySearchTest {

    @Test
    public void librarySearchFindsAnArticleAndOpensItsPage() throws Exception {
        SdkHost.start();
        SdkHost.downloadLatest();
        SdkHost.host.findViewById(R.id.library_btn).performClick();
        EditText search = SdkHost.host.findViewById(R.id.et_search_field);
        search.setText("cricket");
        // Search runs on the keyboard's search action, not on each character typed.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The results appear in a popup window whose content view is the ListView.
        ListView results = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(1, results.getAdapter().getCount());
        // A null view with position 0 and id 0 is enough to select the first hit.
        results.performItemClick(null, 0, 0);
        Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The page number counts from one, matching the "4 of 4" label shown by the reader.
        assertEquals(4, read.getIntExtra("page_num", 0));
        SmediaReaderActivity reader = Robolectric.buildActivity(SmediaReaderActivity.class, read).setup().get();
        assertEquals("4 of 4", ((TextView) reader.findViewById(R.id.tv_page_range)).getText().toString());
    }
}
