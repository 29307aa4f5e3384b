/*
 * Runs the reader screen on top of the PDF base activity. onCreate binds the menu, thumbnail,
 * section and clipping views, then uses a portrait-only resource flag to choose a path: phones get
 * slide-in panels filled by addPhoneSectionList, addPhoneThumbnailList and addPhoneClippingList,
 * while tablets get bubble dialogs built on each click. Every navigation goes through
 * getViewerPageNum, which turns a page number into a viewer index based on the core's single or
 * double page mode. Clippings come from the crop database into the shared clippingsAdapter, whose
 * select mode and checked list enable or disable the share, print and delete buttons. Only one
 * bubble dialog is held at a time, and the current view index and display mode are saved per
 * newsfeed id on destroy.
 */
package com.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.adapter.ClippingsAdapter;
import com.adapter.MyPrintDocumentAdapter;
import com.adapter.ThumbnailsAdapter;
import com.sellebex.CONFIG;
import com.dialog.bubble.BubbleDialog;
import com.helper.SharedPreferenceHelper;
import com.tallalin.Analytics;
import com.model.ClippingItem;
import com.model.ThumbnailsItem;
import com.dorvinor.smedia_sdk.R;
import com.util.Animation;
import com.util.DatabaseHelper;
import com.util.SmediaCropDatabaseHelper;
import com.view.HeaderGridView;
import com.view.RobotoCondensedTextView;
import com.view.RobotoTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmediaReaderActivity extends PdfActivity {

    public static final String ARTICLE_KEY = "articlename";
    public static final String DATE_KEY = "articledate";
    private static Analytics analytics;
    /**
     * Single cached instance handed out by getSmediaInstance; it is created once and then reused
     * on later calls.
     */
    private static SmediaReaderActivity smediaReaderActivity;

    /**
     * Each call overwrites the static analytics reference, even when the cached instance already
     * exists, so the most recent caller's tracker is the one the screen reports to.
     */
    public static SmediaReaderActivity getSmediaInstance(Analytics analytics) {
        if (smediaReaderActivity == null) {
            smediaReaderActivity = new SmediaReaderActivity();
        }
        SmediaReaderActivity.analytics = analytics;
        return smediaReaderActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static tracker is copied into the base class field before super.onCreate runs, so
        // the base setup already has it.
        super.analytics = analytics;
        super.onCreate(savedInstanceState);
        // The base setup may already have called finish; in that case no views are bound, and
        // every view field stays null.
        if (isFinishing()) return;
            mainReader = findViewById(R.id.main_reader);
            // Marks sections as available in the shared config before any section list is built.
            CONFIG.IS_SECTION_AVAILABLE = true;
            // init main menu
            menu = findViewById(R.id.reader_menu);
            // thumbnails
            thumbnailsPhone = findViewById(R.id.thumbnails_phone);
            // clipping phone
            pageClippingMenu = findViewById(R.id.clipping_menu);
            clipBadge = findViewById(R.id.clip_badge);
            // thumbnails menu
            pageThumbnailMenu = findViewById(R.id.thumbnail_menu);
            // clipping tablet
            clipping_tools = findViewById(R.id.clipping_tools);
            selectClippingBtn = findViewById(R.id.tv_select);

        toEmail = findViewById(R.id.toemail);
        clipping_delete = findViewById(R.id.tv_clipping_delete);
        clipping_print = findViewById(R.id.tv_clipping_print);
        addClipping = findViewById(R.id.clipping_add);
        clippingsListView = findViewById(R.id.clippings_tablet);
        empty = findViewById(R.id.empty);
        // set textview text
        TextView textView = findViewById(R.id.tv_tab_newsstand);
        textView.setText("Today's Paper");
        // view header and clickable initialization
        if (getResources().getBoolean(R.bool.smedia_portrait_only)) {
            thumbnailScrollView = findViewById(R.id.thumbnail_scrollview);
            toolbarTitleSection = findViewById(R.id.thumbnail_sections_title);
            sectionsTitle = findViewById(R.id.thumbnail_page_section);
            // Registers the scroll listener before the lists are filled, so the sticky section
            // title reacts from the first scroll.
            sectionHideOrShow();
            addPhoneSectionList();
            addPhoneThumbnailList();
        } else {
            RadioButton btnSingle = findViewById(R.id.one_page);
            RadioButton btnDouble = findViewById(R.id.two_page);
            // Layouts without the page-mode radio buttons stop here instead of failing on a null
            // view.
            if (btnSingle == null || btnDouble == null) return;
            // Both buttons are set from the stored mode, so exactly one of them is checked.
            boolean twoPage = isTwoPage();
            btnSingle.setChecked(!twoPage);
            btnDouble.setChecked(twoPage);
        }
    }

    @Override
    protected void clickTopDone() {
        super.clickTopDone();
        if (menu != null && menu.getVisibility() == View.VISIBLE) {
            new Animation(this).showhideAnimation(mainReader, menu);

        }
    }

    @Override
    public void onBackPressed() {
        if (menu != null) {
            if (menu.getVisibility() == View.VISIBLE)
                new Animation(this).showhideAnimation(mainReader, menu);
            finish();
        } else {
            if (pageThumbnailMenu != null) {
                if (pageThumbnailMenu.getVisibility() == View.VISIBLE) {
                    if (menu != null) menu.setVisibility(View.GONE);
                    new Animation(this).leftRightAnimation(mainReader, pageThumbnailMenu);
                }
                finish();
            } else {
                if (pageClippingMenu != null) {
                    if (pageClippingMenu.getVisibility() == View.VISIBLE) {
                        if (menu != null) menu.setVisibility(View.GONE);
                        new Animation(this).leftRightAnimation(mainReader, pageClippingMenu);
                    }
                    finish();
                } else finish();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
				// The focused field's visible rect and the event's raw coordinates are both in
				// screen space, which is why the raw X and Y are used here.
				if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm == null) {
                        return super.dispatchTouchEvent(ev);
                    }
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds the phone section list from the outline entries, showing one label per entry. A tap
     * jumps to that entry's page, reports the jump when a tracker is present, and toggles the main
     * menu closed. Any failure, including a null database helper, finishes the activity and shows
     * a toast.
     */
    private void addPhoneSectionList() {
        try {
            final List<DatabaseHelper.OutlineInfo> infos = mDBHelper.getOutlineInfos();
            if (infos.size() > 0) {
                int sSize = infos.size();
                String[] sections = new String[sSize];
                for (int i = 0; i < sSize; ++i) {
                    sections[i] = infos.get(i).getInfo();
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.smedia_list_item_section, sections);
                ListView sectionsList = findViewById(R.id.sections_phone);
                sectionsList.setAdapter(adapter);
                sectionsList.setOnItemClickListener((parent, view, position, id) -> {
                    // The adapter's positions match the infos list one to one, because the labels
                    // were built in the same order.
                    DatabaseHelper.OutlineInfo outlineInfo = infos.get(position);
                    int goPage = outlineInfo.getPageNum();
                    int viewref = getViewerPageNum(goPage);
                    jumpToPage(viewref);
                    if (analytics != null) {
                        analytics.jumpToSection(getNewsfeedId(), outlineInfo.getmName(), outlineInfo.getPageNum());
                    }
                    new Animation(parent.getContext()).showhideAnimation(mainReader, menu);
                });
            }
        } catch (Exception e) {
            finish();
            Toast.makeText(SmediaReaderActivity.this, "Some error occurred, Please try again later", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows the toolbar copy of the section title once the in-list title has scrolled to within 50
     * pixels of the top of the screen, and hides it again otherwise.
     */
    private void sectionHideOrShow() {
        thumbnailScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            int scrollY[] = new int[2];
            // getLocationOnScreen fills the array with x and y, so index 1 is the title's current
            // on-screen top.
            sectionsTitle.getLocationOnScreen(scrollY);
            if (scrollY[1] <= 50) {
                toolbarTitleSection.setVisibility(View.VISIBLE);
            } else {
                toolbarTitleSection.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Fills the phone thumbnail grid. The header is added only once, because the grid's header
     * count stays above zero after the first call. If loading fails, the activity logs the error,
     * shows a toast and finishes.
     */
    private void addPhoneThumbnailList() {
        if (thumbnailsPhone.getHeaderViewCount() == 0)
            setupThumbNailHeader();
        try {
            List<ThumbnailsItem> data = getThumbnailsItems(mThumbnailFolderName);
            // getThumbnailsItems puts a placeholder item first, so this list is not empty even
            // when no thumbnail file is found.
            if (data.size() > 0) {
                ThumbnailsAdapter adapter = new ThumbnailsAdapter(this, data, mCore);
                thumbnailsPhone.setAdapter(adapter);
                adapter.setCurrentPage(mCurrentPageNum);
                thumbnailsPhone.setOnItemClickListener((parent, view, position, id) -> {
                    // Grid positions include the header, so they are shifted down by 4 before
                    // indexing data. For example, a tap at position 5 reads data.get(1).
                    position = position - 4;
                    adapter.setCurrentPage(position);
                    // The item's page number, not the grid position, goes through
                    // getViewerPageNum. For example, page 5 in double mode becomes viewer index 2.
                    int imageNum = data.get(position).getImageNum();
                    int viewerPageNum = getViewerPageNum(imageNum);
                    jumpToPage(viewerPageNum);

                    if (menu.getVisibility() == View.VISIBLE) {
                        menu.setVisibility(View.GONE);
                    }
                    new Animation(getBaseContext()).leftRightAnimation(mainReader, pageThumbnailMenu);
                });
            }
        } catch (Exception e) {
            Log.e("THUMBNAIL", "ISSUE_HERE_2");
            Toast.makeText(getApplicationContext(), "Cannot open the PDF now.Please try again later", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Creates a new adapter from the database each time the phone clipping panel opens, so
     * deletions and new crops show up. An empty result keeps the list visible but shows the empty
     * view and disables Select.
     */
    private void addPhoneClippingList() {
        clippingsAdapter = new ClippingsAdapter(this, loadClippingItemsFromDB());
                    if (!clippingsAdapter.isEmpty()) {
            clippingsListView.setAdapter(clippingsAdapter);
                        clippingsListView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
                        selectClippingBtn.setEnabled(true);
                    } else {
                        // show empty
                        clippingsListView.setVisibility(View.VISIBLE);
                        empty.setVisibility(View.VISIBLE);
                        selectClippingBtn.setEnabled(false);
                    }
        // A tap moves to the clipping's page and area, then slides the clipping panel out, hiding
        // the main menu first if it is showing.
        clippingsAdapter.setOnItemClickListener(position -> {
            ClippingItem clippingItem = clippingsAdapter.getItem(position);
                        if (clippingItem != null) {
                            jumpToPage(clippingItem.getPageNum(), clippingItem.getImageRect());
                        }

                        if (pageClippingMenu.getVisibility() == View.VISIBLE) {
                            if (menu.getVisibility() == View.VISIBLE) {
                                menu.setVisibility(View.GONE);
                            }
                            new Animation(getApplicationContext()).leftRightAnimation(mainReader, pageClippingMenu);
                        }
                    });

        // Runs whenever an item's checked state changes. Share, delete and print are enabled only
        // while at least one clipping is checked.
        clippingsAdapter.setOnItemSelectListener(() -> {
            if (clippingsAdapter.hasCheckedItems()) {
                                        toEmail.setEnabled(true);
                                        clipping_delete.setEnabled(true);
                                        clipping_print.setEnabled(true);
                                    } else {
                                        toEmail.setEnabled(false);
                                        clipping_delete.setEnabled(false);
                                        clipping_print.setEnabled(false);
                                    }
                                });
                    }

    /**
     * Tablet variant that only builds and wires the adapter. clippingsClicked attaches it to the
     * dialog's list, and a tap closes the dialog after jumping.
     */
    private void addTabletClippingList() {
        clippingsAdapter = new ClippingsAdapter(this, loadClippingItemsFromDB());
        clippingsAdapter.setOnItemClickListener(position -> {
            ClippingItem clippingItem = clippingsAdapter.getItem(position);
            if (clippingItem != null) {
                jumpToPage(clippingItem.getPageNum(), clippingItem.getImageRect());
            }
            closeBubbleDialog();
        });
        clippingsAdapter.setOnItemSelectListener(this::setBubbleDialogClippingButtonsEnabled);
    }

    /**
     * The clipping buttons live in the bubble dialog's content, not in the activity layout, so
     * they are looked up through the dialog each time. Nothing happens when no dialog is open.
     */
    private void setBubbleDialogClippingButtonsEnabled() {
        if (bubbleDialog != null) {
            TextView clipping_share = bubbleDialog.findViewById(R.id.toemail);
            TextView clipping_delete = bubbleDialog.findViewById(R.id.tv_clipping_delete);
            TextView clipping_print = bubbleDialog.findViewById(R.id.tv_clipping_print);
            boolean hasCheckedItems = clippingsAdapter.hasCheckedItems();
            clipping_share.setEnabled(hasCheckedItems);
            clipping_delete.setEnabled(hasCheckedItems);
            clipping_print.setEnabled(hasCheckedItems);
        }
    }

    /**
     * Adds a text header above the phone thumbnail grid and makes it unselectable. The separate
     * page title is shown only while the header is scrolled out of view, that is, whenever the
     * first visible item is not position 0.
     */
    private void setupThumbNailHeader() {
        final RobotoTextView textView = findViewById(R.id.page_thumbnails_page__title);
        RobotoCondensedTextView header = (RobotoCondensedTextView) LayoutInflater.from(getBaseContext()).inflate(R.layout.smedia_header_roboto_new, null);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setText(getString(R.string.page_thumbnails));
        thumbnailsPhone.addHeaderView(header);
        thumbnailsPhone.setFirstHeaderViewUnSelectable();

        thumbnailsPhone.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                if (firstVisibleItem == 0) {
                    if (textView.getVisibility() == View.VISIBLE) {
                        textView.setVisibility(View.GONE);
                    }
                } else if (textView.getVisibility() == View.GONE) {
                    textView.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Returns a placeholder with page 0 and an empty path, followed by one item per regular file
     * whose name starts with "t_". Files are ordered by the first run of three or more digits in
     * their names. Any exception is logged, and whatever was collected up to that point is
     * returned.
     */
    public List<ThumbnailsItem> getThumbnailsItems(String rootPath) {
        List<ThumbnailsItem> list = new ArrayList<>();
        try {
            ThumbnailsItem emptyItem = new ThumbnailsItem();
            emptyItem.setImageNum(0);
            emptyItem.setImagePath("");
            list.add(emptyItem);

            File rootDir = new File(rootPath);
            File[] files = rootDir.listFiles();

            // The same pattern orders the files and supplies each page number. For example,
            // "t_012.jpg" sorts as 12 and gets image number 12.
            final Pattern pattern = Pattern.compile("[0-9]{3,}");
            // When a name has no run of three or more digits, the whole name is parsed. If that
            // throws, the catch below returns only the placeholder.
            Arrays.sort(files, (o1, o2) -> {
                Matcher matcher;
                String name = o1.getName();
                matcher = pattern.matcher(name);
                if (matcher.find()) {
                    name = name.substring(matcher.start(), matcher.end());
                }
                String name2 = o2.getName();
                matcher = pattern.matcher(name2);
                if (matcher.find()) {
                    name2 = name2.substring(matcher.start(), matcher.end());
                }
                return Integer.parseInt(name) - Integer.parseInt(name2);
            });

            for (File file : files) {
                String fileName = file.getName();
                // Directories and files without the "t_" prefix are still sorted, but they are
                // skipped here.
                if (!file.isFile() || !fileName.startsWith("t_")) continue;
                Matcher matcher = pattern.matcher(fileName);
                ThumbnailsItem item = new ThumbnailsItem();
                int imageNo = matcher.find() ? Integer.parseInt(fileName.substring(matcher.start(), matcher.end())) : 0;
                item.setImageNum(imageNo);
                item.setImagePath(file.getAbsolutePath());
                list.add(item);
            }
        } catch (Exception e) {
            Log.d("getThumbnailsItems", e.getMessage());
        }
        return list;
    }

    @Override
    public int getViewerPageNum(int currentPage) {
        int result = 0;
        if (mCore.getDisplayPages() == 1) {
            result = currentPage - 1;
        } else {
            result = currentPage / 2;
        }
        return result;
    }

    private Uri getUriForFile(File file) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }

    @Override
    protected void onDestroy() {
        if(mDocView!=null){
            // Stores the displayed view index under "saved" plus the newsfeed id, so it can be
            // used the next time this feed is opened.
            SharedPreferenceHelper.getInstance(SmediaReaderActivity.this).saveCurrentPDFNo("saved"+getNewsfeedId(),mDocView.getDisplayedViewIndex());
        }
        if (mCore != null)
            SharedPreferenceHelper.getInstance(this).saveSingleOrDoubleDisplayPage(getNewsfeedId()+"displayPages",mCore.getDisplayPages());
        // Last, since the base class releases the core that the display mode is read from.
        super.onDestroy();
    }

    /**
     * The field is cleared after dismissal, so the null checks elsewhere treat the dialog as gone.
     */
    private void closeBubbleDialog() {
        if (bubbleDialog != null) {
            bubbleDialog.dismiss();
            bubbleDialog = null;
        }
    }

    /**
     * Deletes each checked clipping from the crop database and from the adapter. The adapter's
     * empty state afterwards tells the callers whether to reset the UI.
     */
    private void deleteClippings() {
        SmediaCropDatabaseHelper cropDatabaseHelper = SmediaCropDatabaseHelper.getInstance(this);
        for (ClippingItem clippingItem : clippingsAdapter.getCheckedItemList()) {
            cropDatabaseHelper.deleteClippingItem(clippingItem);
            clippingsAdapter.remove(clippingItem);
        }
    }

    public void goBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Toggles the main menu and, when the badge exists, refreshes it with the current clipping
     * count. This way the badge reflects crops added since it was last opened.
     */
    public void menuClicked(View v) {
        new Animation(this).showhideAnimation(mainReader, menu);
        if (analytics != null) {
            analytics.openNav();
        }

        if (clipBadge != null) {
            long clippingItemCount = getClippingItemCount();
            clipBadge.setText(String.valueOf(clippingItemCount));
        }
    }

    /**
     * The main menu is hidden immediately rather than animated, and only the thumbnail panel
     * slides.
     */
    public void doneThumbnailsClicked(View v) {
        menu.setVisibility(View.GONE);
        new Animation(this).leftRightAnimation(mainReader, pageThumbnailMenu);
    }

    public void closeClippingClicked(View v) {
        if (pageClippingMenu.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.GONE);
            new Animation(this).leftRightAnimation(mainReader, pageClippingMenu);
        }
    }

    /**
     * Uses the grid's wrapped adapter, not the header-wrapping one, so the current page is
     * highlighted before the panel slides in from the menu.
     */
    public void pageThumbnailsClicked(View v) {
        if (analytics != null) {
            analytics.openThumbnail();
        }

        ThumbnailsAdapter adapter = (ThumbnailsAdapter) thumbnailsPhone.getRealAdapter();
        adapter.setCurrentPage(mCurrentPageNum);
        new Animation(this).leftRightAnimation(menu, pageThumbnailMenu);
    }

    /**
     * Phone clipping list; clippingsClicked shows the tablet list in the dialog's own views
     * instead.
     */
    private ListView clippingsListView;
    private LinearLayout clipping_tools;
    /**
     * Shared between the phone panel and the tablet dialog. It is replaced each time either one
     * opens, and all select, share, print and delete handlers read its checked items.
     */
    private ClippingsAdapter clippingsAdapter;
    private FrameLayout addClipping;
    private TextView clipping_delete;
    private TextView clipping_print;
    private TextView toEmail;
    private TextView selectClippingBtn;
    private LinearLayout empty;
    private LinearLayout menu;
    private HeaderGridView thumbnailsPhone;
    private ScrollView thumbnailScrollView;
    private TextView sectionsTitle;
    private RobotoTextView toolbarTitleSection;
    private LinearLayout pageClippingMenu;
    private RobotoTextView clipBadge;
    private LinearLayout pageThumbnailMenu;
    /**
     * Reused for every print job and cleared at the start of each one.
     */
    private final ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();
    /**
     * Edition date inserted into the share text; it stays empty until something assigns it.
     */
    public static String EDITIONDATE = "";
    /**
     * Reader root view that the menus and panels animate against.
     */
    private RelativeLayout mainReader;

    /**
     * Slides the clipping panel in from the main menu, then reloads the clippings from the
     * database.
     */
    public void pageClippingsClicked(View v) {
        new Animation(this).leftRightAnimation(menu, pageClippingMenu);
        addPhoneClippingList();
    }

    /**
     * Replaces any open dialog with one anchored below the clicked view. The dialog is shown first
     * and its list is filled afterwards. An empty list hides itself, shows the empty view and
     * disables Select.
     */
    public void clippingsClicked(View v) {
        closeBubbleDialog();
        bubbleDialog = new BubbleDialog(this)
                .setTransParentBackground().calBar(true).setPosition(BubbleDialog.Position.BOTTOM);

        View rootView = LayoutInflater.from(this).inflate(R.layout.smedia_64bit_clipping_list, null);

        bubbleDialog.addContentView(rootView)
                .setClickedView(v)
                .show();

        ListView clippingsList = rootView.findViewById(R.id.clippings_tablet);
        LinearLayout empty = rootView.findViewById(R.id.empty);
        TextView select = rootView.findViewById(R.id.tv_select);
        addTabletClippingList();
        if (!clippingsAdapter.isEmpty()) {
            clippingsList.setAdapter(clippingsAdapter);
            clippingsList.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            select.setEnabled(true);
        } else {
            // show empty
            clippingsList.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            select.setEnabled(false);
        }
    }

    /**
     * Opens a thumbnail grid in a bubble dialog. This grid has no header, so the tapped position
     * indexes data directly, and position 0 is the placeholder. A tap sets the viewer index from
     * the item's page number and closes the dialog. If loading fails, the activity shows a toast
     * and finishes.
     */
    public void thumbnailsClicked(View v) {
        closeBubbleDialog();
        bubbleDialog = new BubbleDialog(this)
                .setTransParentBackground().calBar(true).setPosition(BubbleDialog.Position.BOTTOM);
        try {
            List<ThumbnailsItem> data = getThumbnailsItems(mThumbnailFolderName);
            if (data != null && !data.isEmpty()) {
                ThumbnailsAdapter adapter = new ThumbnailsAdapter(getApplicationContext(), data, mCore);

                View view = LayoutInflater.from(this).inflate(R.layout.thumbnail_list, null);

                final GridView thumbnailList = view.findViewById(R.id.thumbnail_list);
                thumbnailList.setAdapter(adapter);
                adapter.setCurrentPage(mCurrentPageNum);
                thumbnailList.setOnItemClickListener((parent, view2, position, id) -> {
                    adapter.setCurrentPage(position);
                    int i = data.get(position).getImageNum();
                    int ref = getViewerPageNum(i);
                    mDocView.setDisplayedViewIndex(ref);
                    closeBubbleDialog();
                });

                bubbleDialog.addContentView(view)
                        .setClickedView(v)
                        .show();
            }
        } catch (Exception e) {
            Log.e("THUMBNAIL", "ISSUE_HERE_5");
            Toast.makeText(getApplicationContext(), getString(R.string.cannot_open_pdf), Toast.LENGTH_LONG).show();
            finish();
        }

    }


    /**
     * Lists the outline entries in a bubble dialog. A tap jumps to the entry's page and reports it
     * only when both the tracker and the newsfeed id are present. Unlike the phone version, a
     * failure here is not caught.
     */
    public void sectionsClicked(View v) {
        closeBubbleDialog();

        bubbleDialog = new BubbleDialog(this)
                .setTransParentBackground().calBar(true).setPosition(BubbleDialog.Position.BOTTOM);

        View view = LayoutInflater.from(this).inflate(R.layout.smedia_sections_list_new, null);

        final ListView sectionsList = view.findViewById(R.id.sections_tablet);
        final List<DatabaseHelper.OutlineInfo> infos = mDBHelper.getOutlineInfos();
        int sSize = infos.size();
        String[] sections = new String[sSize];
        for (int i = 0; i < sSize; ++i) {
            sections[i] = infos.get(i).getInfo();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.smedia_list_item_section, sections);
        sectionsList.setAdapter(adapter);
        sectionsList.setOnItemClickListener((parent, view1, position, id) -> {
            DatabaseHelper.OutlineInfo outlineInfo = infos.get(position);
            int goPage = outlineInfo.getPageNum();
            int ref = getViewerPageNum(goPage);
            mDocView.setDisplayedViewIndex(ref);
            if (analytics != null && getNewsfeedId() != null && outlineInfo != null) {
                analytics.jumpToSection(getNewsfeedId(), outlineInfo.getmName(), outlineInfo.getPageNum());
            }
            closeBubbleDialog();
        });

        bubbleDialog.addContentView(view)
                .setClickedView(v)
                .show();
    }

    public void singlePageClicked(View v) {
        // Does nothing when the core already shows one page; the same check guards the double-page
        // handler against a second switch to two pages.
        if (mCore.getDisplayPages() == 1) return;
        setIsTwoPages(false);
    }

    public void doublePageClicked(View v) {
        if (mCore.getDisplayPages() == 2) return;
        setIsTwoPages(true);
    }

    /**
     * Closes any dialog and starts cropping. On phones, the clipping panel also slides out so the
     * reader is visible when returning.
     */
    public void addClippingClicked(View v) {
        closeBubbleDialog();
        startCropActivity();
        if (pageClippingMenu != null
                && pageClippingMenu.getVisibility() == View.VISIBLE) {
            if (menu.getVisibility() == View.VISIBLE) {
                menu.setVisibility(View.GONE);
            }
            new Animation(this).leftRightAnimation(mainReader, pageClippingMenu);
        }
    }

    /**
     * Switches between browsing and selecting: the add button and the clipping tools swap
     * visibility. Leaving select mode clears the checked items and disables the actions, so the
     * buttons match the now unchecked list.
     */
    public void selectClippingPhone(View v) {
        clippingsAdapter.toggleSelectMode();
        addClipping.setVisibility(clippingsAdapter.isSelectMode() ? View.GONE : View.VISIBLE);
        clipping_tools.setVisibility(clippingsAdapter.isSelectMode() ? View.VISIBLE : View.GONE);
        if (clippingsAdapter.isSelectMode()) {
            selectClippingBtn.setText(getString(R.string.cancel));
        } else {
            selectClippingBtn.setText(getString(R.string.select));
            clippingsAdapter.getCheckedItemList().clear();
            toEmail.setEnabled(false);
            clipping_delete.setEnabled(false);
            clipping_print.setEnabled(false);
        }
    }

    /**
     * Tablet counterpart using the dialog's views. On leaving select mode, the button states are
     * recalculated from the adapter rather than cleared directly.
     */
    public void selectClippingTablet(View v) {
        if (bubbleDialog != null) {
            FrameLayout addClipping = bubbleDialog.findViewById(R.id.clipping_add);
            LinearLayout clippingTools = bubbleDialog.findViewById(R.id.clipping_tools);
            TextView select = bubbleDialog.findViewById(R.id.tv_select);

            clippingsAdapter.toggleSelectMode();
            addClipping.setVisibility(clippingsAdapter.isSelectMode() ? View.GONE : View.VISIBLE);
            clippingTools.setVisibility(clippingsAdapter.isSelectMode() ? View.VISIBLE : View.GONE);
            if (clippingsAdapter.isSelectMode()) {
                select.setText(getString(R.string.cancel));
            } else {
                select.setText(R.string.select);
                setBubbleDialogClippingButtonsEnabled();
            }
        }
    }

    /**
     * Decodes each checked clipping image into the reused bitmap list and sends the list to the
     * print manager as a single job. The job name comes from the publication name.
     */
    public void clippingPrintClicked(View v) {
        List<ClippingItem> clippingItems = clippingsAdapter.getCheckedItemList();
        PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
        String jobName = getString(R.string.print_job_name, getPublicationName());
        bitmapArrayList.clear();

        for (ClippingItem clippingItem : clippingItems) {
            Bitmap bitmap = BitmapFactory.decodeFile(clippingItem.getUriPath());
            bitmapArrayList.add(bitmap);
        }

        PrintDocumentAdapter pda = new MyPrintDocumentAdapter(this, bitmapArrayList);
                printManager.print(jobName, pda, null);
    }

    /**
     * Disables the actions because the deleted items were the checked ones. When no clippings
     * remain, the panel goes back to its non-select state with the empty view shown.
     */
    public void clippingDeletePhone(View v) {
        deleteClippings();
        toEmail.setEnabled(false);
        clipping_print.setEnabled(false);
        clipping_delete.setEnabled(false);
        if (clippingsAdapter.isEmpty()) {
            selectClippingBtn.setEnabled(false);
            selectClippingBtn.setText(R.string.select);
            addClipping.setVisibility(View.VISIBLE);
            clipping_tools.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same reset as the phone version, but each view is looked up in the open dialog. Nothing but
     * the deletion happens when no dialog is open.
     */
    public void clippingDeleteTablet(View v) {
        deleteClippings();
        if (bubbleDialog != null) {
            TextView clipping_share = bubbleDialog.findViewById(R.id.toemail);
            TextView clipping_delete = bubbleDialog.findViewById(R.id.tv_clipping_delete);
            TextView clipping_print = bubbleDialog.findViewById(R.id.tv_clipping_print);
            clipping_share.setEnabled(false);
            clipping_delete.setEnabled(false);
            clipping_print.setEnabled(false);
            if (clippingsAdapter.isEmpty()) {
                FrameLayout addClipping = bubbleDialog.findViewById(R.id.clipping_add);
                LinearLayout clippingTools = bubbleDialog.findViewById(R.id.clipping_tools);
                TextView select = bubbleDialog.findViewById(R.id.tv_select);
                LinearLayout empty = bubbleDialog.findViewById(R.id.empty);
                select.setEnabled(false);
                select.setText(R.string.select);
                addClipping.setVisibility(View.VISIBLE);
                clippingTools.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing for an empty list and shows a toast when nothing is checked. Otherwise it
     * shares every checked clipping in one multi-attachment intent through a chooser.
     */
    public void toEmailClicked(View v) {
        if (clippingsAdapter.isEmpty()) return;
        if (analytics != null) {
            analytics.clickedOnClipShare();
        }

        List<ClippingItem> clippingItems = clippingsAdapter.getCheckedItemList();
        if (clippingItems.isEmpty()) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.select_clipping_to_share), Toast.LENGTH_SHORT).show();
        } else {
            // The body starts with a resource line built from EDITIONDATE and the publication
            // name. Then, for each clipping, the title and content are appended on their own
            // lines, separated by the system line separator.
            StringBuilder sb = new StringBuilder(getString(R.string.smedia_share_clipping, EDITIONDATE, getPublicationName()));
            ArrayList<Uri> uriList = new ArrayList<>();
            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            String newLine = System.lineSeparator();

            sendIntent.setType("text/html");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            for (int i = 0; i < clippingItems.size(); ++i) {
                ClippingItem ci = clippingItems.get(i);
                sb.append(newLine).append(ci.getTitleString()).append(newLine).append(ci.getContentString()).append(newLine);
                // Each image is attached as a URI from getUriForFile, which gives a content URI on
                // newer Android versions.
                uriList.add(getUriForFile(new File(ci.getUriPath())));
            }
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            sb.append("Copyright\u00a0\u00a9 2020 " + getPublicationName());
            sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            // Grants receivers read access to the attached content URIs; without it they cannot
            // open the clipping images.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.send_email)));
        }
    }

}
