/*
 * Opens one edition's PDF and its SQLite database from an archive folder chosen by the intent's
 * file key, and shows the pages in a SmediaReaderView in single-page mode or, in landscape,
 * two-page mode. onCreate has to call getBundleValues before setDatabasePath, which builds the
 * core and database, and both before initializeUI, which creates the reader view and its adapter.
 * The static core, instance and news-feed id are shared with other classes and are cleared or
 * replaced as activities are created and destroyed. Page number, orientation, two-page choice and
 * search results are saved across recreation and converted back in onCreate. Full-text search
 * results appear in a popup, and screenshot clippings are cropped in another activity and stored
 * by feed id.
 */
package com.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.adapter.MupdfPageAdapter;
import com.adapter.SmediaSearchListviewAdapter;
import com.artifex.mupdf.android.PageView;
import com.artifex.mupdf.android.ReaderView;
import com.artifex.mupdf.android.SmediaMuPDFCore;
import com.artifex.mupdf.android.SmediaReaderView;
import com.sellebex.CONFIG;
import com.dialog.bubble.BubbleDialog;
import com.helper.SharedPreferenceHelper;
import com.tallalin.Analytics;
import com.tallalin.IPDFView;
import com.tallalin.PageLink;
import com.model.ArticleArticle;
import com.model.ClippingItem;
import com.model.EditionStateKeeper;
import com.dorvinor.smedia_sdk.R;
import com.util.ClippingUtils;
import com.util.CommonUtils;
import com.util.DatabaseHelper;
import com.util.FileManager;
import com.util.SmediaCropDatabaseHelper;
import com.util.cropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PdfActivity extends FragmentActivity {

    private static final String TAG = "PDFActivity";
    /**
     * Sub-folder of mMainPath where saveScreenShot writes numbered JPEG screenshots for cropping.
     */
    private static final String CLIPPING_PATH = "clip_dir";

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate.
     */
    private static final String NEED_START_CROP_IMAGE = "need_start_crop_image";
    private static final String CURRENT_PAGE_NUM = "current_page_num";
    private static final String ORIENTATION_VAL = "orientation_val";
    private static final String TWO_PAGES = "two_pages";
    /**
     * Request code that ties startCropActivity to the branch in onActivityResult.
     */
    private static final int CROP_REQUEST = 1;


    public Analytics analytics;
    @SuppressLint("StaticFieldLeak")
    public static SmediaMuPDFCore mCore;

    @SuppressLint("StaticFieldLeak")
    public static PdfActivity mInstance;
    private String mMainPath;
    private String mGalleryPath;
    private String mFileSize;
    private String mDateInfo = null;
    private String mPublicationName;
    private String mPublisher;
    private String mClippingInfoName;
    private boolean mIsPDFInvalid = false;
    /**
     * Set when the crop activity reports an orientation change; operationAfterLayout then starts
     * cropping again after the next layout.
     */
    private boolean mIsCropImageNeeded = false;
    /**
     * Whether landscape should show two pages per screen; portrait always shows one.
     */
    private boolean mIsTwoPagePreference = true;
    private boolean mIsSearchingFromLib = false;
    /**
     * 1-based page requested by the launching intent, 1 when the extra is missing; used only when
     * opening from a library search.
     */
    private int jumpToPageNum;
    private String mFileKey;
    /**
     * Static feed id that keys saved preferences, clippings and analytics calls.
     */
    private static String mNewsFeedId;
    private TextView mPageRangeTV = null;
    private EditText mSearchFieldET = null;
    private ImageView mSearchFieldClose = null;
    private ImageView mThumbnailView = null;
    private ImageView mOutlineView = null;
    private LinearLayout mClippingView = null;
    /**
     * Page count of the PDF, set in initializeDatabase; setPageRange clamps against it.
     */
    private int mNumOfPages;
    public int mOrientation;
    /**
     * 1-based position of the displayed reader item. In two-page mode this counts screens, not PDF
     * pages, so 4 means the spread with pages 6 and 7.
     */
    public int mCurrentPageNum = 1;
    public String mThumbnailFolderName;
    private RelativeLayout searchResultRL;
    /**
     * Saved list-view state of the search results, carried through the instance-state bundle.
     */
    private Parcelable state;
    private ListView searchResultListView;
    private PopupWindow searchResultPopupWindow;
    private SmediaSearchListviewAdapter resultListAdapter;
    /**
     * Becomes true when the results popup is dismissed by a touch outside it; onCreate then does
     * not reopen the popup after recreation.
     */
    private Boolean isSearchArticleCanceled = false;


    // DATABASE HELPER
    public DatabaseHelper mDBHelper;

    // THE READERVIEW
    protected SmediaReaderView mDocView;

    // PARENT VIEW SIZE PARAMETER
    private Point mParentSize;
    private RelativeLayout page_container;


    /**
     * True only between onResume and onPause; startCropActivity refuses to run otherwise.
     */
    private boolean mIsTop = false;
    private boolean mIsListenerRegistered = false;
    private List<ArticleArticle> articleArticleList;
    /**
     * Main-thread handler that delays page-view analytics in onMoveToChild so they can be
     * cancelled.
     */
    private Handler handler = new Handler();


    ///////////////////////////
    ////System Life
    ///////////////////////////
    public static Date startTime, endTime;
    public static boolean isActive = false;
    boolean isKeyBoardOpen = false;
    public String copyrightText;
    /**
     * Intent for a different file that arrived while this one was open; onDestroy starts it after
     * this activity finishes.
     */
    private Intent mNewTaskIntent = null;
    protected BubbleDialog bubbleDialog = null;
    /**
     * Returns the live reader, or null before onCreate and after onDestroy.
     */
    public static PdfActivity getInstance() {
        return mInstance;
    }
    @Override
    protected void onResume() {
        // Marks the reader active, starts the visit timer and gives focus back to the page
        // container so it receives key input.
        isActive = true;
        startTime = new Date();
        if (page_container != null) {
            page_container.requestFocus();
        }
        super.onResume();
        mIsTop = true;
    }

    @Override
    protected void onPause() {
        // Only stamps the end time; the start time stays until the next onResume.
        endTime = new Date();
        super.onPause();
        mIsTop = false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Inflates the layout whose views are looked up below; none of the findViewById calls work
        // before this.
        setContentView(R.layout.smedia_64bit_activity_mainpdf);



        // Must run before any page arithmetic below, because it sets mOrientation, which decides
        // single or two-page indexing.
        setScreenOrientationBasedOnDevice();


        // Published early so adapters created later in onCreate can call getInstance.
        mInstance = this;

        // CONNECT TO VIEWS
        mPageRangeTV = findViewById(R.id.tv_page_range);
        mSearchFieldET = findViewById(R.id.et_search_field);
        mSearchFieldClose = findViewById(R.id.search_field_close_btn);
        mThumbnailView = findViewById(R.id.btn_show_thumbnail);
        mOutlineView = findViewById(R.id.btn_show_outline);
        mClippingView = findViewById(R.id.btn_to_clippings);
        searchResultRL = findViewById(R.id.search_result_rl);

        page_container = findViewById(R.id.page_container);
        // Resets the article-box flag to its default; getBundleValues may turn it off from the
        // intent.
        CONFIG.FLOAT_VIEW_FLAG = CONFIG.FLOAT_VIEW_DEFAULT;

        // Fills mFileKey and mNewsFeedId, which setDatabasePath and the preference lookups below
        // depend on.
        getBundleValues();
        setDatabasePath();
        // An unreadable PDF leaves no core to show: the reader says so and closes.
        if (mIsPDFInvalid) {
            Toast.makeText(getApplicationContext(), getString(R.string.cannot_open_pdf), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        int singleOrDoublePage=0;
        // The last page read is stored per feed id, and 0 means there is none. It is a reader
        // index, so a value saved in two-page mode has to be converted for portrait.
        int initialPageNum = SharedPreferenceHelper.getInstance(this).getLastReadPDFNo("saved"+mNewsFeedId);
        if(initialPageNum!=0) {
            if (!getResources().getBoolean(R.bool.smedia_portrait_only)) {
                singleOrDoublePage = SharedPreferenceHelper.getInstance(this).getIsSingleOrDoubleDisplayPage(mNewsFeedId + "displayPages");
                if ((((singleOrDoublePage == 1) && (this.mOrientation == Configuration.ORIENTATION_PORTRAIT)))) {
                    initialPageNum = initialPageNum;
                } else if (((singleOrDoublePage == 1) && (this.mOrientation == Configuration.ORIENTATION_LANDSCAPE)) && !mIsTwoPagePreference) {
                    initialPageNum = initialPageNum;
                } else if (singleOrDoublePage == 2 && this.mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    // The value was saved as a two-page index, and here it is converted to a
                    // single-page index: 3 becomes 3*2-1 = 5. The other combinations keep the
                    // stored value unchanged.
                    initialPageNum = (initialPageNum * 2 - 1);
                }

            }
        }else {
            initialPageNum = 0;
        }

        // A jump from a library search overrides the saved page. In two-page landscape, page 7
        // gives index 7/2 = 3, the spread with pages 6 and 7; in single mode it gives index 6.
        if (mIsSearchingFromLib) {
            if (this.mOrientation == Configuration.ORIENTATION_LANDSCAPE && mIsTwoPagePreference) {
                initialPageNum = (jumpToPageNum / 2);
            } else {
                initialPageNum = jumpToPageNum - 1;
            }
        }

        // After recreation the saved state replaces everything computed above: the page, the crop
        // flag, the two-page choice and any open search results.
        if (savedInstanceState != null) {
            int savedOrientation = savedInstanceState.getInt(ORIENTATION_VAL, mOrientation);
            int savedCurrentPageNum = savedInstanceState.getInt(CURRENT_PAGE_NUM, mCurrentPageNum);
            List<ArticleArticle> articleArticleList = savedInstanceState.getParcelableArrayList("searchResults");
            String searchText = savedInstanceState.getString("searchText");
            isSearchArticleCanceled = savedInstanceState.getBoolean("isSearchCanceled");
            // The results popup is rebuilt only if there was search text and saved results, and
            // only if the user had not dismissed it.
            if(!searchText.isEmpty() && articleArticleList!=null) {
                mSearchFieldET.setText(searchText);
                if(!isSearchArticleCanceled) {
                    CommonUtils.getInstance().setPDFSearchArticles(articleArticleList);
                    // Deferred by 100 ms so that showAsDropDown runs after onCreate returns and
                    // the anchor view is in the window. It replaces the popup created at the end
                    // of onCreate, so later searches reuse this one.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        searchResultPopupWindow = new PopupWindow(getApplicationContext());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            searchResultPopupWindow.setElevation(2.0f);
                        }
                        searchResultPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.smedia_white));
                        searchResultListView = new ListView(getApplicationContext());
                        searchResultListView.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        if (mSearchFieldET != null) {
                            resultListAdapter = new SmediaSearchListviewAdapter(getApplicationContext(), articleArticleList, getInstance());
                            searchResultListView.setAdapter(resultListAdapter);
                            // The list state is captured right after the adapter is attached;
                            // onSaveInstanceState stores it.
                            state = searchResultListView.onSaveInstanceState();
                            searchResultListView.setAdapter(resultListAdapter);
                            searchResultPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.smedia_bg_white));
                            searchResultPopupWindow.setContentView(searchResultListView);
                            // Picking a result jumps to the article, clears the query and closes
                            // the popup.
                            searchResultListView.setOnItemClickListener((parent, view, position, id) -> {
                                finishSearch(articleArticleList, position);
                                mSearchFieldET.getText().clear();
                                searchResultPopupWindow.dismiss();

                            });
                        }
                        searchResultPopupWindow.setOutsideTouchable(true);
                        searchResultPopupWindow.setFocusable(false);
                        // An outside touch marks the search as cancelled, so the popup is not
                        // reopened after the next recreation. Returning false lets the touch pass
                        // on.
                        searchResultPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                Log.d("debug", String.valueOf(event.getAction()));
                                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                    isSearchArticleCanceled = true;
                                    searchResultPopupWindow.dismiss();
                                }
                                return false;
                            }
                        });
                        searchResultPopupWindow.showAsDropDown(searchResultRL);
                        searchResultPopupWindow.update(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }, 100);
                }
            }
            mIsCropImageNeeded = savedInstanceState.getBoolean(NEED_START_CROP_IMAGE, false);
            Log.d(TAG, savedCurrentPageNum + " ----- saveInstanceState");
            // Fallback page index. Both branches below replace it whenever the orientation is
            // portrait or landscape.
            initialPageNum = savedInstanceState.getInt("mShouldDisplayPage");
            mIsTwoPagePreference = savedInstanceState.getBoolean(TWO_PAGES, true);
            // If the device turned while the activity was gone, the saved index belongs to the
            // other layout and has to be converted.
            if (savedOrientation != mOrientation) {
                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (mIsTwoPagePreference) {
                        // Landscape spreads to portrait pages: a saved position of 4 (pages 6 and
                        // 7) gives (4-1)*2-1 = 5, the index of page 6.
                        initialPageNum = (savedCurrentPageNum - 1) * 2 - 1;
                    } else {
                        initialPageNum = savedCurrentPageNum - 1;
                    }
                } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (mIsTwoPagePreference) {
                        // Portrait to landscape spreads: a saved 7 gives 7/2 = 3, the spread
                        // showing pages 6 and 7.
                        initialPageNum = savedCurrentPageNum / 2;
                    } else {
                        initialPageNum = savedCurrentPageNum - 1;
                    }
                }
            } else {
                // Tablets saved the 1-based mCurrentPageNum, phones the 0-based index.
                initialPageNum = CommonUtils.isPad(this) ? savedCurrentPageNum - 1 : savedCurrentPageNum;
            }
        }

        // Two pages per screen only in landscape with the two-page choice on; every other case
        // shows one page.
        int displayPages = (mOrientation == Configuration.ORIENTATION_LANDSCAPE) &&
                mIsTwoPagePreference ? 2 : 1;
        // Set before initializeUI, because setPageRange and the adapter read the core's
        // display-page count.
        mCore.setDisplayPages(displayPages);
        this.initializeUI(initialPageNum, mIsTwoPagePreference, false);



        // HIDE THE KEYBOARD
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchFieldET.getWindowToken(), 0);
        }
        // Keeps the screen on while the reader is shown.
        getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        // Popup and list view that every search from addListenerForSearch fills and shows again.
        searchResultPopupWindow = new PopupWindow(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            searchResultPopupWindow.setElevation(2.0f);
        }
        searchResultPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.smedia_white));
        searchResultListView = new ListView(getApplicationContext());
        searchResultListView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // REGISTER LISTENER FOR SEARCH
        addListenerForSearch();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate. It restores the query text and puts the saved results into the
        // field, which the local list in onCreate did not set.
        mSearchFieldET.setText(savedInstanceState.getString("searchText"));
        articleArticleList = savedInstanceState.getParcelableArrayList("searchResults");
        state = savedInstanceState.getParcelable("state");
        if(state!=null) {
            if (mSearchFieldET.getText().toString().equals("")) {
            }
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (!CommonUtils.isPad(this)) {
            // Phones save the 0-based reader index and tablets the 1-based page; the else branch
            // near the end of onCreate undoes this difference.
            savedInstanceState.putInt(CURRENT_PAGE_NUM, mDocView.getDisplayedViewIndex());
        } else {
            savedInstanceState.putInt(CURRENT_PAGE_NUM, mCurrentPageNum);
        }
        savedInstanceState.putInt(ORIENTATION_VAL, mOrientation);
        savedInstanceState.putBoolean(NEED_START_CROP_IMAGE, mIsCropImageNeeded);
        // Persists the current edition state through EditionStateKeeper each time the activity
        // state is saved.
        EditionStateKeeper.getInstance(this).saveArticleToPersist();
        savedInstanceState.putBoolean("isKeyBoardOpen", isKeyBoardOpen);
        savedInstanceState.putString("searchText", mSearchFieldET.getText().toString());
        savedInstanceState.putBoolean("isSearchCanceled", isSearchArticleCanceled);
        // Always the 0-based reader index; onCreate uses it when the orientation value matches
        // neither case.
        savedInstanceState.putInt("mShouldDisplayPage", mDocView.getDisplayedViewIndex());
        savedInstanceState.putParcelableArrayList("searchResults", (ArrayList<? extends Parcelable>) articleArticleList);
        savedInstanceState.putParcelable("state",state);
        // In landscape the saved choice is the mode actually shown; in portrait no mode is shown,
        // so the stored preference is kept.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            savedInstanceState.putBoolean(TWO_PAGES, mCore.getDisplayPages() == 2);
        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            savedInstanceState.putBoolean(TWO_PAGES, mIsTwoPagePreference);
        }
        // Closes any open bubble dialog before the window is torn down.
        if (bubbleDialog != null) {
            bubbleDialog.dismiss();
        }
    }

    /**
     * Devices flagged portrait-only are locked to portrait. Others are held in their starting
     * orientation, portrait or landscape either way up, and orientationRunnable frees full sensor
     * rotation after 2 seconds.
     */
    public void setScreenOrientationBasedOnDevice() {

        if (this.getResources().getBoolean(R.bool.smedia_portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            mOrientation = this.getResources().getConfiguration().orientation;
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            Handler handler = new Handler();
            handler.postDelayed(orientationRunnable, 2000);
        }
    }

    /**
     * Frees rotation after the startup delay; from then on a turn recreates the activity and
     * onCreate converts the page index.
     */
    private final Runnable orientationRunnable = () -> {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    };


    /**
     * Description : Reads the launch parameters from the intent extras.
     */
    public void getBundleValues(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            jumpToPageNum = bundle.getInt("page_num", 1);
            mFileKey = bundle.getString("file_key");
            mNewsFeedId = bundle.getString("newsfeed_id");
            mDateInfo =  bundle.getString("date_info");
            // Keeps the date string without its last four characters.
            mDateInfo = mDateInfo.substring(0, mDateInfo.length() - 4);
            mIsSearchingFromLib = bundle.getBoolean("is_for_search_library");
            mPublicationName =  bundle.getString("publication");
            // Writes the folder name into global CONFIG, so other classes see this edition's
            // folder.
            CONFIG.MAIN_FOLDER=bundle.getString("folder_name");
            copyrightText= bundle.getString("copy_right_new");
            if (bundle.getBoolean("article_box_enabled")){
                CONFIG.FLOAT_VIEW_FLAG=CONFIG.FLOAT_VIEW_DEFAULT;
            }else{
                CONFIG.FLOAT_VIEW_FLAG=0;
            }
            // When no publisher extra is present, the publication name is used in its place.
            if (bundle.containsKey("publisher"))
                mPublisher = bundle.getString("publisher");
            else
                mPublisher = mPublicationName;
        }
    }

    public static boolean isTwoPage() {
        // False while no core is open, for example after onDestroy.
        return mCore != null && mCore.getDisplayPages() == 2;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNewIntent(intent);
    }

    /**
     * If the intent opens another file, this activity is finished;
     * otherwise it jumps to the requested page.
     */
    public void handleNewIntent(Intent intent){
        Bundle bundle = intent.getExtras();
        if(bundle != null){
            String fileKey =bundle.getString("file_key");

            if(fileKey != null && fileKey.compareTo(mFileKey) != 0){
                // The new intent is kept and started from onDestroy, so only one reader holds the
                // static core at a time.
                this.mNewTaskIntent = intent;
                this.finish();

            }
            else{
                int pageNum = bundle.getInt("page_num");
                int requiredPageNum = 0;
                if(pageNum > 1) {
                    requiredPageNum = getViewerPageNum(pageNum);
                }
                else {
                    requiredPageNum = mCurrentPageNum -1;
                }
                mDocView.setDisplayedViewIndex(requiredPageNum);
                setPageRange(requiredPageNum);
                mNewTaskIntent = null;
            }
        }
    }

    /**
     * Description : Set the database path. Used to read the relative data from it.
     */
    public void setDatabasePath(){
        mMainPath = FileManager.getArchiveDir(this) + mFileKey + "/";
        String pdfFileName = mFileKey + ".pdf";
        String path = mMainPath + pdfFileName;
        String dbFileName = mFileKey + ".sqlite";
        String dbPath = mMainPath + dbFileName;
        String thumbnailFolderName = mMainPath + "pagepng/";
        mGalleryPath = mMainPath + "ImageGallery/";
        mClippingInfoName = mMainPath + ".clipping_info";
        this.setThumbnailFolder(thumbnailFolderName);

        // GET THE WIDTH AND HEIGHT OF THE PARENT VIEW
        Point size = new Point();
        // Display size in pixels; convertRect uses its width to decide which half of a spread was
        // clipped.
        getWindowManager().getDefaultDisplay().getSize(size);
        mParentSize = size;

        // INITIALIZE CORE
        mCore = initializeCore(path);
        // If the PDF cannot be opened, the database is not opened either and onCreate closes the
        // activity.
        if(mCore == null){
            mIsPDFInvalid = true;
            return;
        }
        // INITIALZE DATABASE
        mDBHelper = DatabaseHelper.getInstance();
        initializeDatabase(dbPath);


    }

    public void setThumbnailFolder(String fName){
        mThumbnailFolderName = fName;
    }

    public String getDateInfo() {
        return mDateInfo;
    }

    public String getPublicationName(){
        return mPublicationName;
    }

    private void initializeDatabase(String path){



        // INITIALIZE DATABASE HELPER CONFIGURATION VARIABLES
        mNumOfPages = mCore.countPages();
        mDBHelper.openDatabase(getApplicationContext(), path, mMainPath);

    }

    /**
     * countPages makes the core read the file, so a bad PDF fails here. Any exception is printed
     * and gives null instead of being thrown.
     */
    private SmediaMuPDFCore initializeCore(String path){
        try {

            SmediaMuPDFCore core = new SmediaMuPDFCore(path);
            core.countPages();
            return core;
        }

        catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * pageNumber is a reader index for the current display mode. When listenerReset is true it
     * comes from the other mode and is converted below.
     */
    public void initializeUI(int pageNumber, boolean isTwoPagePreference,
                             boolean listenerReset) {
        setPageRange(pageNumber);
        // Outline sections are read once and captured by the callback below to name the section of
        // each page.
        List<DatabaseHelper.OutlineInfo> sectionList = mDBHelper.getOutlineInfos();
        // INITIALIZE THE DOCUMENT VIEW
        try {
            mDocView = new SmediaReaderView(this,getNewsfeedId(), mCurrentPageNum, analytics) {
                @Override
                protected void onMoveToChild(final int i) {
                    // Moving to another page cancels the report still pending for the previous
                    // one, so only a page that stays in view for 2 seconds is reported.
                    if (PdfActivity.this.handler.hasMessages(0)) {
                        PdfActivity.this.handler.removeCallbacksAndMessages(null);
                    }
                    PdfActivity.this.handler.postDelayed(() -> {
                        String mSectionVal = "none";
                        // The section is the last outline entry, in list order, whose page is at
                        // or below the 1-based page i+1; it is "none" if no entry qualifies.
                        for (DatabaseHelper.OutlineInfo item : sectionList)
                            if (item.getPageNum() <= i+1)
                                mSectionVal = item.getmName();
                        if(PdfActivity.this.analytics != null) {
                            if (mSectionVal.contains("puzzle"))
                                PdfActivity.this.analytics.pageViewPuzzle(getNewsfeedId(), mSectionVal, i + 1);
                            else {
                                if (mCore == null) {
                                    setDatabasePath();
                                }
                                // A landscape spread is reported as two pages: index 3 reports
                                // pages 6 and 7.
                                if (PdfActivity.this.mOrientation == Configuration.ORIENTATION_LANDSCAPE && mCore.getDisplayPages() == 2) {
                                    PdfActivity.this.analytics.pageViewSection(getNewsfeedId(), mSectionVal, (i*2));
                                    PdfActivity.this.analytics.pageViewSection(getNewsfeedId(), mSectionVal, (i*2+1));
                                }
                                else
                                PdfActivity.this.analytics.pageViewSection(getNewsfeedId(), mSectionVal, (i + 1));
                            }
                        }
                    }, 2000);
                    // Updated at once, even though the analytics report is delayed.
                    PdfActivity.this.mCurrentPageNum = i + 1;
                    // setPageRange reads the core, so the label is left unchanged when the core is
                    // gone.
                    if (mCore == null) {
                        return;
                    }
                    setPageRange(i);
                    super.onMoveToChild(i);
                }

                @Override
                protected void onTapMainDocArea() {
                }

                @Override
                protected void onDocMotion() {

                }
            };

        } catch (NullPointerException e) {
            try {
                recreate();  // Re-create the activity to recover the app.
            } catch (Exception e2) {
                onBackPressed();  // Exit gracefully in cases where we cannot recover by recreate.
            }
            return;
        }


        //INITILIAZE THE ADAPTER
        MupdfPageAdapter adapter = new MupdfPageAdapter(this, mCore, mDBHelper, analytics,getNewsfeedId(),mCurrentPageNum);
        // Setting the adapter before the index lets the reader view build the requested page.
        mDocView.setAdapter(adapter);
        mDocView.setDisplayedViewIndex(pageNumber);
        if (listenerReset) {
            if (isTwoPagePreference) {
                // Going from single to two pages: index 5 (page 6) becomes (5+1)/2 = 3, the spread
                // of pages 6 and 7.
                mDocView.setDisplayedViewIndex((pageNumber+1) / 2);
            } else {
                // Going from two pages to single: spread index 3 becomes 3*2-1 = 5, which is page
                // 6.
                mDocView.setDisplayedViewIndex(pageNumber * 2 - 1);
            }
        }
        // Callers must first remove any earlier reader view, as setIsTwoPages does.
        page_container.addView(mDocView);
        page_container.requestFocus();
        // This listener is never removed, so operationAfterLayout runs on every layout pass of the
        // reader view.
        mDocView.getViewTreeObserver().addOnGlobalLayoutListener(this::operationAfterLayout);
    }

    /**
     * toPage is a 1-based PDF page. The reader moves to the screen that contains it and zooms to
     * areaRect.
     */
    protected void jumpToPage(int toPage, Rect areaRect) {
        int destinationPageToSet = getViewerPageNum(toPage);
        mDocView.setDisplayedViewIndex(destinationPageToSet);
        mDocView.zoomWithTitleRect(mOrientation, areaRect);
    }

    /**
     * Zooms to the stored rectangle of the article with this id.
     */
    public void jumpToPage(int toPage, String artId) {
        jumpToPage(toPage, mDBHelper.getArticleDimensions(artId).getRect());
    }

    /**
     * Takes a reader index as it is, without conversion from a PDF page.
     */
    protected void jumpToPage(int toPage) {
        mDocView.setDisplayedViewIndex(toPage);
    }

    /**
     * In two-page mode one screen shows two pages
     * of the database, so the viewer index is the page number halved.
     */
    public int getViewerPageNum(int toPage) {
        return (mCore.getDisplayPages() == 1)? toPage - 1 : toPage / 2;
    }

    ///////////////////////////////
    ///ACTIVITY LIFE OF DF ACTIVITY
    ///////////////////////////////
    @Override
    protected void onDestroy() {

        super.onDestroy();

        // DEALLOCATE CORE OBJECTS
        if (mCore != null) {
            // Closes the shared core and clears the static reference, so isTwoPage returns false
            // and a new reader can open its own core.
            mCore.onDestroy();
            mCore = null;
        }

        //RELEASE BITMAPS
        if (mDocView != null) {
            // Every child page view is cast to IPDFView and asked to release its bitmaps.
            mDocView.applyToChildren(new ReaderView.ViewMapper() {
                @Override
                public void applyToView(View view) {
                    ((IPDFView) view).releaseBitmaps();
                }
            }) ;
        }

        // CLOSE DATABASE CONNECTION
        if (mDBHelper != null) {
            mDBHelper.closeDatabase();
        }

        // RESET LISTENER FLAG
        if (mIsListenerRegistered) {
            mIsListenerRegistered = false;
        }
        // Cleared before the pending intent starts, so the next reader's onCreate sets a fresh
        // instance.
        mInstance = null;

        // Another edition asked for while this one was open opens now.
        if (mNewTaskIntent != null) {
            startActivity(mNewTaskIntent);
        }

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // A successful crop clears the flag. RESULT_ORIENTATION_CHANGED sets it, so the crop
        // activity is started again after the next layout.
        if (requestCode == CROP_REQUEST) {
            if (resultCode == RESULT_OK) {
                // GET URI AND RECT
                String uri = intent.getAction();
                Rect screenRect =  intent.getParcelableExtra("crop-rect");
                // A copy of the crop rectangle, used to hit-test articles on the displayed page in
                // screen coordinates.
                Rect targetRect = new Rect(screenRect.left, screenRect.top,
                        screenRect.right, screenRect.bottom);
                PageView pageView = (PageView) mDocView.getDisplayedView();
                ArticleArticle article = pageView.getArticleIdByRect(targetRect);

                //  SAVE CLIPPINGS IN DATABASE
                final ClippingItem item = new ClippingItem();
                //CONVERT ANDROID UI RECTANGLE TO DATABASE RECTANGLE AND SAVE PAGE NUMBER
                item.setUriPath(uri);
                // Records the orientation of the clip, since page coordinates differ between
                // portrait and two-page landscape.
                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    item.setClippedFromPortraitMode(false);
                } else {
                    item.setClippedFromPortraitMode(true);
                }

                // Sets the page number and a placeholder article id on the item; the article
                // branch below overwrites both.
                Rect realRect = convertRect(screenRect, item);
                if (article != null) {
                    item.setIsArticleClippingItem(true);
                    item.setArticleID(article.getArticleId());
                    item.setTitleString(article.getHeadline1());
                    item.setContentString(article.getContent());
                    item.setPageNum(article.getPage_No());
                } else {
                    PageLink pageLink = pageView.getPageSegmentByRect(realRect);
                    // With no article under the crop, a page link of type 2 under it marks the
                    // item as a URL clipping.
                    if ((pageLink != null) && (pageLink.getType() == 2)) {
                        item.setIsUrlClippingItem(true);
                        item.setUrlId(pageLink.getLinkId());
                    }
                }

                // Every saved clipping is also marked as a picture clipping with its page-space
                // rectangle, whatever else it is.
                item.setIsPicClippingItem(true);
                item.setImageRect(realRect);
                item.setNewsFeedObjId(mNewsFeedId);
                //ADD ITEM TO THE DATABASE
                SmediaCropDatabaseHelper.getInstance(this).addClipping(item);



                mIsCropImageNeeded = false;
            } else if (resultCode  ==  CONFIG.RESULT_ORIENTATION_CHANGED) {
                mIsCropImageNeeded = true;
            }
        }
    }

    protected final List<ClippingItem> loadClippingItemsFromDB() {
        // Clippings are stored per feed id, so these calls see only this edition's items.
        return SmediaCropDatabaseHelper.getInstance(this).getAllClippingsForFeedId(mNewsFeedId);
    }

    protected final long getClippingItemCount() {
        return SmediaCropDatabaseHelper.getInstance(this).getClippingCountForFeedId(mNewsFeedId);
    }

    /**
     * Does nothing if the requested mode is already shown. Otherwise it rebuilds the reader, and
     * the old view's index is read before initializeUI replaces mDocView, so it can be converted
     * there.
     */
    protected final void setIsTwoPages(boolean isTwoPages){
        if (isTwoPage() != isTwoPages) {
            // CHANGE PREFERENCES
            mIsTwoPagePreference = isTwoPages;

            mCore.setDisplayPages(isTwoPages? 2:1);
            setPageRange(mDocView.getDisplayedViewIndex());
            getPage_container().removeView(mDocView);
            initializeUI(mDocView.getDisplayedViewIndex(), isTwoPages, true);
        }
    }

    /**
     * Clamps the position: an index past the page count shows the last page, a negative index
     * shows 1, and any other index shows index+1. The label then uses the same index.
     */
    protected void setPageRange(int pageIndex) {
        if (pageIndex > this.mNumOfPages) {
            this.mCurrentPageNum = mNumOfPages;
        } else {
            if (pageIndex < 0) {
                this.mCurrentPageNum = 1;
            } else {
                this.mCurrentPageNum = pageIndex + 1;
            }}
        if (mPageRangeTV != null) {

            String text = String.valueOf(mCurrentPageNum);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mCore.getDisplayPages() == 2) {
                    // In two-page landscape, index 0 stays a single "1", and the index whose
                    // double equals the page count shows only the last page: with 12 pages, index
                    // 6 shows "12". Any other index shows pages pageIndex*2 and pageIndex*2+1, so
                    // index 3 shows 6 and 7.
                    if (pageIndex * 2 == mNumOfPages) {
                        text = String.valueOf(mNumOfPages);
                    } else if (pageIndex != 0) {
                        text = getString(R.string.page_range, pageIndex * 2, pageIndex * 2 + 1);
                    }
                }
            }
            mPageRangeTV.setText(getString(R.string.page_numbers, text, mNumOfPages));
        }
    }

    /**
     * Converts a screen rectangle to page coordinates by removing the offset of the displayed
     * child and dividing by its scale: left 300, cvLeft 100 and scale 2 give 100.
     */
    private Rect convertRect(Rect screenUIRect, ClippingItem item){
        int realLeft = (int) ((screenUIRect.left - mDocView.cvLeft) / mDocView.mScale);
        int realRight = (int) (realLeft + (screenUIRect.right - screenUIRect.left) / mDocView.mScale) ;
        int realTop = (int) ((screenUIRect.top - mDocView.cvTop) / mDocView.mScale);
        int realBottom = (int) (realTop + (screenUIRect.bottom - screenUIRect.top) / mDocView.mScale);
        int page = getDBPageNum(mCurrentPageNum);
        // A crop whose page-space left edge lies past half of the display width falls on the right
        // page of the spread, which is one page later.
        if (mCore.getDisplayPages() == 2 && realLeft > mParentSize.x / 2) {
            page = page + 1;
        }
        item.setArticleID("not an article");
        item.setPageNum(page);

        // IN TWO-PAGE LANDSCAPE MODE, MAKE THE RECT RELATIVE TO THE RIGHT PAGE
        if (mCore.getDisplayPages() == 2 && mOrientation== Configuration.ORIENTATION_LANDSCAPE){
            // Shifts the rectangle by half the screen width, so its coordinates are relative to
            // the right page.
            if (realLeft> ClippingUtils.getScreenWidth(this)/2){
                realLeft = realLeft - ClippingUtils.getScreenWidth(this)/2;
                realRight = realRight - ClippingUtils.getScreenWidth(this)/2;
            }
        }

        return new Rect(realLeft, realTop, realRight, realBottom);
    }
    /**
     * Two-page mode turns the 1-based screen position into its left page: 4 becomes (4-1)*2 = 6. A
     * position of 0 or less gives 1, and single mode returns the number unchanged.
     */
    private int getDBPageNum(int pageNum) {
        if (mCore.getDisplayPages() != 1) {
            if (pageNum > 0) {
                int transPageNum = pageNum - 1;
                pageNum = transPageNum * 2;
            } else {
                pageNum = 1;
            }
        }
        return pageNum;
    }

    protected void startCropActivity(){

        // Runs only while this reader is in the foreground and not destroyed; otherwise the
        // request is dropped quietly.
        if (mInstance.mIsTop && this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED)) {

            // The crop works on a screenshot of the page container, so what is cropped is exactly
            // what was on screen.
            File imageFile = saveScreenShot(findViewById(R.id.page_container));
            if (imageFile != null) {
                Intent intent = new Intent(this, CropImage.class);
                intent.putExtra("image-path", imageFile.getAbsolutePath());
                // The crop result comes back to onActivityResult under CROP_REQUEST.
                intent.putExtra("scale", true);
                this.startActivityForResult(intent, CROP_REQUEST);
            }
        }
    }
    public  void clickOnClip() {
        if(analytics != null) {
            analytics.clickedOnClip();
        }
    }
    /**
     * Returns null only when the clipping folder cannot be created. A write failure is just
     * printed, and the file is still returned.
     */
    private File saveScreenShot(View view) {

        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        File fileFolder = new File(mMainPath + CLIPPING_PATH);

        if (!fileFolder.exists() && !fileFolder.mkdirs()){
            return null;
        }


        // Takes the first unused name in order: 0.jpg, then 1.jpg, and so on, so earlier
        // screenshots are never overwritten.
        int index = 0;
        String fileName = index + ".jpg";
        File file = new File(fileFolder, fileName);
        while (file.exists()) {
            index++;
            fileName = index + ".jpg";
            file = new File(fileFolder, fileName);
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            // Saved as JPEG at quality 40.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        view.destroyDrawingCache();

        return file;
    }

    /**
     * The activity pauses once the crop activity covers it, so mIsTop is false and later layouts
     * do not start a second crop while the flag is still set.
     */
    private void operationAfterLayout() {
        // START CROP IMAGE WHEN NEEDED
        if (mIsCropImageNeeded) {
            startCropActivity();
        }
    }


    /**
     * Does not call super, so Back does not close the reader; it only clears the search field.
     */
    @Override
    public void onBackPressed() {
        saveCurrentPageNum();
        mSearchFieldET.setText("");
    }

    private void saveCurrentPageNum() {
    }

    /****** REGION FOR SEARCH *******/
    private void addListenerForSearch() {
        if (mSearchFieldET != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The hint is cleared on focus and is not put back when focus leaves.
            mSearchFieldET.setOnFocusChangeListener((v, hasFocus) -> {
                if(hasFocus) {
                    mSearchFieldET.setHint("");
                }
            });
            mSearchFieldET.setOnEditorActionListener((v, actionId, event) -> {
                // Only the keyboard's search action runs a query; any other editor action is not
                // consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    isSearchArticleCanceled = false;
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(mSearchFieldET.getWindowToken(), 0);
                    }
                    String searchLiteral = mSearchFieldET.getText().toString();
                    // Full-text search over the edition database. The results are kept in the
                    // field for saving and in CommonUtils for other readers of the list.
                    List<ArticleArticle> articleArticles = mDBHelper.searchKeywordFTS(searchLiteral);
                    articleArticleList=articleArticles;
                    CommonUtils.getInstance().setPDFSearchArticles(articleArticleList);
                    if (articleArticles.size() > 0) {
                        resultListAdapter = new SmediaSearchListviewAdapter(getApplicationContext(), articleArticles, getInstance());
                        searchResultListView.setAdapter(resultListAdapter);
                        state = searchResultListView.onSaveInstanceState();
                        searchResultListView.setAdapter(resultListAdapter);
                        searchResultPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.smedia_bg_white));
                        searchResultPopupWindow.setContentView(searchResultListView);
                        searchResultListView.setOnItemClickListener((parent, view, position, id) -> {
                            finishSearch(articleArticles, position);
                            mSearchFieldET.getText().clear();
                            searchResultPopupWindow.dismiss();
                        });
                    } else {
                        // An empty result shows a "no result" message in the same popup instead of
                        // the list.
                        TextView textView = new TextView(getApplicationContext());
                        textView.setText(getString(R.string.smedia_text_no_result_found_for, searchLiteral));
                        textView.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        searchResultPopupWindow.setContentView(textView);
                    }
                    searchResultPopupWindow.setOutsideTouchable(true);
                    // Not focusable, so the search field keeps focus and outside touches reach the
                    // interceptor.
                    searchResultPopupWindow.setFocusable(false);
                    searchResultPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            Log.d("debug", String.valueOf(event.getAction()));
                            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                isSearchArticleCanceled = true;
                                searchResultPopupWindow.dismiss();
                            }
                            return false;
                        }
                    });
                    // Anchored below the search bar; the update makes it wrap its content each
                    // time it is shown.
                    searchResultPopupWindow.showAsDropDown(searchResultRL);
                    searchResultPopupWindow.update(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    return true;
                }
                return false;
            });
            mSearchFieldET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear button is visible only while the field has text.
                    if(s.length() > 0){
                        mSearchFieldClose.setVisibility(View.VISIBLE);
                    }else{
                        mSearchFieldClose.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Runs after a search result is opened; it does nothing here.
     */
    protected void clickTopDone() {

    }


    /**
     * position indexes the list shown in the popup. The article's 1-based page is mapped to a
     * reader index, and the view then zooms to the article's stored rectangle.
     */
    public void finishSearch(List<ArticleArticle> articles, int position) {

        ArticleArticle article = articles.get(position);

        int newPageNum = getViewerPageNum(article.getPage_No());
        mDocView.setDisplayedViewIndex(newPageNum);
        mDocView.zoomWithTitleRect(mOrientation,
                mDBHelper.getArticleDimensions(article.getArticleId()).getRect());
        clickTopDone();
    }



    @Override
    protected void onStop() {
        // Dismissing the popup here keeps it from outliving the visible activity; onCreate reopens
        // it from saved state if needed.
        isActive = false;
        if(searchResultPopupWindow!=null){
            searchResultPopupWindow.dismiss();
        }

        super.onStop();
    }

    /**
     * Whole seconds since start, truncated: 90,500 ms gives 90.
     */
    private long calDuration (Date start) {
        return (new Date().getTime() - start.getTime()) / 1000;
    }
    public static String getNewsfeedId() {
        return mNewsFeedId;
    }

    public RelativeLayout getPage_container() {
        return page_container;
    }

    /**
     * Always reports the navigation as hidden.
     */
    public boolean isNavShowed() {
        return false;
    }

    /**
     * Clears the query, hides the clear button and closes the keyboard. Any results popup that is
     * open stays open.
     */
    public void onStopSearch(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        mSearchFieldET.setText(null);
        mSearchFieldClose.setVisibility(View.GONE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchFieldET.getWindowToken(), 0);
        }
    }
}
