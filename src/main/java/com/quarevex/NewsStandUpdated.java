/*
 * Hosts a three-panel screen: a newsstand of the latest and back issues, a library of issues that
 * are ready to read, and a settings panel shown as a child fragment. Feed objects come from the
 * shared newsmag service; refresh() fills the issue adapters and then updateLibraryData() rebuilds
 * the library grid. Panel switches go through gotoNewstand, gotoLibrary and goToSettings, which
 * swap layout visibility, restyle the tab buttons and report how long the previous panel was
 * viewed, using the per-panel start and end times. Library search posts an EventBus request and
 * shows the result event in a popup. Entering the newsstand schedules auto-delete of expired
 * downloads and auto-download of the newest issue.
 */
package com.quarevex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activity.PdfActivity;
import com.adapter.LibraryissuesAdapter;
import com.adapter.RecycleViewAdapter;
import com.adapter.SmediaSearchListviewAdapter;
import com.sellebex.Screen;
import com.eventbus.MessageEvent;
import com.helper.SharedPreferenceHelper;
import com.tallalin.Analytics;
import com.tallalin.OnNavClicked;
import com.model.ArticleArticle;
import com.model.NewsFeedObj;
import com.model.SettingsInfo;
import com.renrofen.SmediaSettings;
import com.service.NewsMagService;
import com.service.SmediaService;
import com.dorvinor.smedia_sdk.R;
import com.util.CommonUtils;
import com.view.IssueEditionView;
import com.view.RobotoTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onCreate registers this fragment as both the newsstand and the library refresh listener, so
 * refresh() serves both. Tab and toolbar clicks arrive through onClick, and navigation to the
 * library from outside arrives through goLibrary.
 */
public class NewsStandUpdated extends FragmentHandler
        implements FragmentHandler.OnRefreshListener, View.OnClickListener, OnNavClicked {

    public static final String TAG = "Newsstand";
    /**
     * Static, so every instance shares it; onClick reads it to decide whether feed objects enter
     * or leave delete mode. changeUI clears it when the library is empty.
     */
    private static boolean editmode;
    /**
     * Set by newInstance and returned by getInstance, so it refers to the most recently created
     * fragment and not necessarily to one that is attached.
     */
    private static NewsStandUpdated newsStandUpdated;
    /**
     * Static and assigned only in newInstance. It must be set before onCreate runs, because the
     * library adapter, the panel switches and onStart/onStop all call it.
     */
    private static Analytics fairfaxAnalytics;
    private FrameLayout settingsLayout;
    private LinearLayout newsStandLayout;
    private LinearLayout libraryLayout;
    private GridView libraryList;
    private Button newsStandBtn;
    private Button libraryBtn;
    private Button settingsBtn;
    private RecycleViewAdapter phoneIssueAdapter;
    private RecycleViewAdapter mainIssueAdapter;
    private RobotoTextView editBtn;
    private boolean isFirstTime = true;
    private LibraryissuesAdapter adapter;
    /**
     * 0 means newsstand, 1 means library and 2 means settings. onResume and onViewStateRestored
     * use it to reopen the same panel, and it is saved under the IS_IN_LIBRARY key even when it
     * holds 2.
     */
    private int currentPanel = 0;
    private LinearLayout empty;
    /**
     * Per-instance edit flag saved across recreation; updateLibraryData puts each library item
     * into delete mode while it is true.
     */
    private boolean isEditing = false;
    private static final String KEY = "TAG";
    private final String IS_IN_LIBRARY_KEY = "IS_IN_LIBRARY";
    private final String IS_EDITING_KEY = "IS_EDITING";
    /**
     * Each panel has a start time, stamped when the panel is entered, and an end time, stamped
     * when another panel replaces it or onStop runs. timeInterval turns each pair into the seconds
     * reported to analytics.
     */
    private Date startTimeNews, endTimeNews, startTimeLib, endTimeLib, startTimeSettings, endTimeSettings
            ;
    private RecyclerView mainissueRecyclerView, recyclerPhone;
    /**
     * Holds the newest one issue on phones or the newest two on tablets. It is rebuilt on every
     * successful refresh and read by auto-download, which uses entry 0, and by auto-delete.
     */
    List<NewsFeedObj> mainTwoIssuesList = new ArrayList<>();
    private NewsFeedObj mainIssueNewsFeedObj;
    private RecyclerView backissueList;
    private RecycleViewAdapter backissueListAdapter;
    /**
     * Null until the first refresh that finds feed objects. startAutoDelete iterates it inside a
     * try, so a null value ends that pass in the catch.
     */
    private List<NewsFeedObj> backIssueObjs;
    private RobotoTextView btnRefresh;
    private Toolbar toolbar;
    private ImageView imgLogo;
    private EditText editText;
    private String searchText;
    private ListView searchResultListView;
    private PopupWindow searchResultPopupWindow;
    private RelativeLayout librarySearchRstRl;
    private SmediaSearchListviewAdapter resultListAdapter;
    private RobotoTextView txtLatest;
    private boolean isTablet = false;
    private ImageView ivHeaderBack;
    /**
     * Written once by the global-layout listener in onCreateView, from the grid's measured size.
     */
    private int backIssueWidth;
    private int backIssueHeight;


    public NewsStandUpdated() {
    }

    /**
     * Factory that also records the analytics object and the new fragment in static fields. The
     * arguments bundle carries the TAG value under the key "TAG".
     */
    public static NewsStandUpdated newInstance(Analytics fairfaxAnalytics) {
        NewsStandUpdated fragment = new NewsStandUpdated();
        Bundle bundle = new Bundle();
        bundle.putString(KEY, TAG);
        fragment.setArguments(bundle);
        NewsStandUpdated.fairfaxAnalytics = fairfaxAnalytics;
        newsStandUpdated = fragment;
        return fragment;
    }

    public static NewsStandUpdated getInstance() {
        return newsStandUpdated;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        int col_num = getResources().getInteger(R.integer.smedia_lib_column_items);
        libraryList.setNumColumns(col_num);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            currentPanel = savedInstanceState.getInt(IS_IN_LIBRARY_KEY);
            isEditing = savedInstanceState.getBoolean(IS_EDITING_KEY);

            if (currentPanel == 0)
                gotoNewstand();
            else if (currentPanel == 1)
                gotoLibrary();
            else
                goToSettings();

            if (isEditing)
                editBtn.setText("Done");

            // "state" is only saved while the search popup was showing. The popup is rebuilt only
            // when the library panel is active and the search field still holds text.
            if (savedInstanceState.getParcelable("state") != null) {
                if (currentPanel == 1 && !editText.getText().toString().equals("")) {
                        setSearchListAdapterSavedInstance();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.clear();

        savedInstanceState.putInt(IS_IN_LIBRARY_KEY, currentPanel);
        savedInstanceState.putBoolean(IS_EDITING_KEY, isEditing);

        // resultListAdapter is non-null only after a non-empty search result; the popup also has
        // to be on screen for the list state to be kept.
        if (resultListAdapter !=null && searchResultPopupWindow.isShowing()){
            Parcelable listState = searchResultListView.onSaveInstanceState();
            savedInstanceState.putParcelable("state", listState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRefreshNewsstandListener(this);
        adapter = new LibraryissuesAdapter(activity, fairfaxAnalytics);
        adapter.setList(new ArrayList<NewsFeedObj>());
        setRefreshLibraryListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        isFirstTime = true;
        if (currentPanel == 0) {
            gotoNewstand();
        } else if (currentPanel == 1) {
            gotoLibrary();
        } else {
            goToSettings();
        }
        new SmediaSettings(getContext()).getSettings().stateChanged();
        new Handler().postDelayed(this::updateLibraryData, 2000);
    }


    /**
     * Runs auto-delete before auto-download. It is posted 3 s after each switch to the newsstand.
     */
    private void startAuto() {
         startAutoDelete();
         startAutoDownload();
    }

    /**
     * After a 2 s delay on the main looper, and only when the "Enable Auto Download" preference is
     * on and a main issue exists, it records the newest issue's date as the auto-download date. If
     * that issue is still available, it clicks the issue's view, which starts the download through
     * the view's own handler.
     */
    public void startAutoDownload(){

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if(preferences.checkBoolean("Enable Auto Download") && !mainTwoIssuesList.isEmpty()) {
                NewsFeedObj newsFeedObj = mainTwoIssuesList.get(0);
                // The date is saved whenever the preference is on, whether or not a download is
                // started.
                SharedPreferenceHelper.getInstance(context).saveAutoDownload(newsFeedObj.getDate());
                if (newsFeedObj.getNewsFeedState() == NewsFeedObj.NewsFeedState.available ) {
                    try {
                        // findViewHolderForAdapterPosition returns null when position 0 has no
                        // bound holder. The resulting exception, like a failed cast, is caught,
                        // and no click happens.
                        IssueEditionView mainEdition = (IssueEditionView) mainissueRecyclerView.findViewHolderForAdapterPosition(0).itemView;
                        mainEdition.post(mainEdition::performClick);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }, 2000);
    }

    /**
     * Asks the service to delete every downloaded issue, from both the back-issue list and the
     * main list, whose download date is older than the configured number of days. A setting of 0
     * turns the feature off, and items with no download date are never touched.
     */
    private void startAutoDelete() {
        try {

            SettingsInfo settings = new SmediaSettings(getContext()).getSettings();

            // The 24L forces long arithmetic so large day counts do not overflow int. For example,
            // a setting of 3 gives 24*60*60*1000*3 = 259,200,000 ms, so an item downloaded 72
            // hours and 1 ms ago is deleted.
            long itemExpiryTime = 24L * 60 * 60 * 1000 * settings.getAutoDeleteItem();
            if (settings.getAutoDeleteItem() != 0) {

                for (NewsFeedObj feedObj : backIssueObjs) {

                    if (feedObj.getDownloadDate() != null) {
                        long currentTime = System.currentTimeMillis();
                        long itemTime = feedObj.getDownloadDate().getTime();

                        // Strictly greater than the limit, so an item exactly at the expiry age
                        // survives this pass.
                        if ((currentTime - itemTime) > itemExpiryTime) {
                            FragmentHandler.getService().requestChange(context, feedObj, SmediaService.RequestEvent.delete);
                        }
                    }
                }

                for (NewsFeedObj feedObj : mainTwoIssuesList) {

                    if (feedObj.getDownloadDate() != null) {
                        Log.e("EDITIONS_2", feedObj.getDisplayDate() + "\"\"" + feedObj.getDownloadDate().toString());
                        long currentTime = System.currentTimeMillis();
                        long itemTime = feedObj.getDownloadDate().getTime();

                        if ((currentTime - itemTime) > itemExpiryTime) {
                            FragmentHandler.getService().requestChange(context, feedObj, SmediaService.RequestEvent.delete);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the search popup from the articles CommonUtils kept from the last result event,
     * keeping the soft keyboard hidden. This lets the popup reappear after recreation without
     * running the search again.
     */
    private void setSearchListAdapterSavedInstance() {
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        resultListAdapter = new SmediaSearchListviewAdapter(getContext(), CommonUtils.getInstance().getLibrarySearchArticles(), PdfActivity.getInstance());
        searchResultListView.setAdapter(resultListAdapter);
        searchResultPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.smedia_bg_white));
        searchResultPopupWindow.setContentView(searchResultListView);

        searchResultPopupWindow.setOutsideTouchable(true);
        searchResultPopupWindow.setFocusable(true);
        // Showing is deferred by 100 ms rather than done during state restore; showAsDropDown
        // anchors the popup under the library search bar.
        new Handler().postDelayed(() -> {
            searchResultPopupWindow.showAsDropDown(librarySearchRstRl);
            searchResultPopupWindow.update(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.smedia_fragment_newsstand_updated, container, false);

        isTablet = getResources().getBoolean(R.bool.isTablet);

        toolbar = view.findViewById(R.id.toolbar);
        imgLogo = view.findViewById(R.id.imgLogo);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        mainissueRecyclerView = view.findViewById(R.id.recyclerMainIssue);
        btnRefresh = view.findViewById(R.id.btnRefresh);
        txtLatest = view.findViewById(R.id.txtlatest);
        ivHeaderBack = view.findViewById(R.id.iv_header_back);
        btnRefresh.setOnClickListener(this);
        // Phones get a horizontal strip for back issues and another for the main issue. Tablets
        // have no recyclerPhone, and only tablets have backissueList, so each branch touches only
        // the views its layout provides.
        if (!isTablet) {
            recyclerPhone = view.findViewById(R.id.recyclerPhone);
            recyclerPhone.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            mainissueRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            txtLatest.setText("LATEST EDITION");
        } else {
            // On tablets the main issues are stacked vertically in landscape and laid out
            // horizontally in portrait.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mainissueRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            } else {
                mainissueRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            }
            backissueList = view.findViewById(R.id.backissue_list);
            backissueList.setNestedScrollingEnabled(false);
            // The back-issue grid has a fixed four columns, unlike the library grid, whose column
            // count comes from a resource.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4, LinearLayoutManager.VERTICAL, false);
            backissueList.setLayoutManager(layoutManager);
            // The listener removes itself on the first layout pass, so the width and height are
            // captured once per view creation.
            backissueList.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            backissueList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            backIssueWidth = backissueList.getMeasuredWidth();
                            backIssueHeight = backissueList.getMeasuredHeight();
                        }
                    });
        }

        editBtn = view.findViewById(R.id.edit);
        editBtn.setOnClickListener(this);
        newsStandBtn = view.findViewById(R.id.newsstand_btn);
        newsStandBtn.setOnClickListener(this);
        libraryBtn = view.findViewById(R.id.library_btn);
        libraryBtn.setOnClickListener(this);
        settingsBtn = view.findViewById(R.id.setting_btn);
        settingsBtn.setOnClickListener(this);
        newsStandLayout = view.findViewById(R.id.newsstand_layout);
        libraryLayout = view.findViewById(R.id.library_layout);
        settingsLayout = view.findViewById(R.id.settings_layout);
        libraryList = view.findViewById(R.id.libraryissuelist);

        // The header back arrow closes the whole host activity, not just this fragment.
        ivHeaderBack.setOnClickListener(v -> {
            activity.finish();
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            libraryList.setSmoothScrollbarEnabled(true);

        // The logo is chosen by SDK. SYDNEYMORNINGHERALD and AFR share a logo. Other values keep
        // the logo from the layout.
        if (SDK == THEAGE) {
            imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.age_logo));
        }
        if (SDK == SYDNEYMORNINGHERALD) {
            imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.smh_logo));
        }
        if (SDK == AFR) {
            imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.smh_logo));
        }
        empty = view.findViewById(R.id.empty);
        editText = view.findViewById(R.id.et_search_field);
        librarySearchRstRl = view.findViewById(R.id.library_search_rst_rl);
        // The popup and its list are created once per view. The search result event and the
        // restore path swap their content and adapter in place.
        searchResultPopupWindow = new PopupWindow(getContext());
        searchResultListView = new ListView(getContext());
        searchResultListView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));

        // Adapters are kept across view recreation and only created when null. Before the existing
        // tablet adapter is reattached, observers on the feed objects it still holds are detached.
        // The three adapters differ only in their two boolean flags: (false, false) for back
        // issues, (true, false) for phones and (false, true) for the main issue.
        if (isTablet) {
            if (backissueListAdapter == null) {
                backissueListAdapter = new RecycleViewAdapter(activity, new ArrayList<>(), false, false, fairfaxAnalytics);
            } else {
                removeObservers(backissueListAdapter.getList());
            }
            backissueList.setAdapter(backissueListAdapter);
            backissueList.setHasFixedSize(true);
        } else {
            if (phoneIssueAdapter == null) {
                phoneIssueAdapter = new RecycleViewAdapter(activity, new ArrayList<>(), true, false, fairfaxAnalytics);
            }
            recyclerPhone.setAdapter(phoneIssueAdapter);
        }
        if (mainIssueAdapter == null) {
            mainIssueAdapter = new RecycleViewAdapter(activity, new ArrayList<>(), false, true, fairfaxAnalytics);
        }
        mainissueRecyclerView.setAdapter(mainIssueAdapter);
        // Loading waits until the service has had a moment to fill its feed list; refresh() does
        // nothing if the list is still empty.
        new Handler().postDelayed(this::refresh, 1000);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any editor action, not only a search key, hides the keyboard and posts the search.
        // searchText is kept so that an empty result can name the query.
        editText.setOnEditorActionListener((textView, i, keyEvent) -> {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            searchText = editText.getText().toString();
            EventBus.getDefault().post(new MessageEvent(MessageEvent.EventTask.SEARCH_LIBRARY,searchText));
            return true;
        });

        RelativeLayout searchHintRl = getActivity().findViewById(R.id.lib_search_middle_hint);
        ImageView searchClose = getActivity().findViewById(R.id.search_field_close_btn);
        TextView searchIconText = getActivity().findViewById(R.id.lib_search_icon_text);
        editText = getActivity().findViewById(R.id.et_search_field);

        // Clearing the text triggers afterTextChanged below, which restores the hint and hides
        // this button.
        searchClose.setOnClickListener(view -> {
            editText.setText("");
            searchIconText.setText("Search");
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        });

        // An empty field shows the centred hint and hides the close button; any text does the
        // opposite.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    searchHintRl.setVisibility(View.VISIBLE);
                    searchClose.setVisibility(View.GONE);
                } else {
                    searchHintRl.setVisibility(View.GONE);
                    searchClose.setVisibility(View.VISIBLE);
                }
            }
        });

        // Gaining focus always hides the hint. Losing focus restores it only if the field is
        // empty, so typed text stays visible without the hint over it.
        editText.setOnFocusChangeListener((view, b) -> {
            if (b) {
                searchHintRl.setVisibility(View.GONE);
                searchClose.setVisibility(View.VISIBLE);
            } else {
                if (editText.getText().toString().isEmpty()) {
                    searchHintRl.setVisibility(View.VISIBLE);
                    searchClose.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startAutoDownload();
            }
        }
    }

    @Override
    public void refresh() {
        Log.i(TAG, "refresh: newstand refresh ------" + toString());
        // The size check also guarantees that setOneMainIssues has an element 0 to read.
        if (newsmagService != null && newsmagService.getFeedObjList().size() > 0) {
            if (isTablet) {
                setTwoMainIssues();
            } else {
                setOneMainIssues();
            }
            if (mainTwoIssuesList != null)
                removeObservers(mainTwoIssuesList);
            mainIssueAdapter.setList(mainTwoIssuesList);

            if (backIssueObjs != null)
                removeObservers(backIssueObjs);
            // Tablets take the back-issue list from the service's tablet method and phones from
            // its phone method. Both calls need newsmagService to be a NewsMagService, or the cast
            // throws.
            if (isTablet) {
                backIssueObjs = ((NewsMagService) newsmagService).getBackIssueObjList(fairfaxAnalytics);
                backissueListAdapter.setList(backIssueObjs);
            } else {
                backIssueObjs = ((NewsMagService) newsmagService).getPhoneBackIssueObjList(fairfaxAnalytics);
                phoneIssueAdapter.setList(backIssueObjs);
            }
            // The library is rebuilt last, so it reflects feed states after the adapters have
            // their new lists.
            updateLibraryData();
        }
    }

    /**
     * Also triggers startAutoDownload, which runs 2 s later against the list built here.
     */
    private void setTwoMainIssues() {
        List<NewsFeedObj> mainObjList = newsmagService.getFeedObjList();
        mainTwoIssuesList = new ArrayList<>();
        // Takes the first two entries, or the only one. Only the tablet path starts auto-download
        // here.
        for (int i = 0; i < Math.min(2, mainObjList.size()); i++)
            mainTwoIssuesList.add(mainObjList.get(i));

        startAutoDownload();
    }

    /**
     * Fills exactly one entry and relies on refresh having checked that the feed list is
     * non-empty.
     */
    private void setOneMainIssues() {
        List<NewsFeedObj> mainObjList = newsmagService.getFeedObjList();
        mainTwoIssuesList = new ArrayList<>();
        for (int i = 0; i < 1; i++)
            mainTwoIssuesList.add(mainObjList.get(i));

    }

    /**
     * Detaches every observer from each feed object in the list, so adapters that no longer show
     * it stop receiving its state changes.
     */
    private void removeObservers(List<NewsFeedObj> list) {
        for (NewsFeedObj obj : list)
            obj.deleteObservers();

    }

    /**
     * Returns whole seconds between two dates, using the current time for either one that is null.
     * For example, a start of 10:00:00.000 and an end of 10:01:30.500 give 90,500 ms, and integer
     * division yields 90. A null start with a null end gives 0.
     */
    private long timeInterval(Date startTime, Date endTime) {
        if (endTime == null) {
            endTime = new Date();
        }
        if (startTime == null) {
            startTime = new Date();
        }
        return (endTime.getTime() - startTime.getTime()) / 1000; //to seconds
    }

    @Override
    public void onStart() {

        if (PdfActivity.isActive) {
            fairfaxAnalytics.onViewed(Screen.READER, PdfActivity.getNewsfeedId(), PdfActivity.startTime,
                    timeInterval(PdfActivity.startTime, PdfActivity.endTime));
        }
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        if (!PdfActivity.isActive) {
            fairfaxAnalytics.onExit();
        }
        super.onStop();

        EventBus.getDefault().unregister(this);
        endTimeLib = endTimeNews = endTimeSettings = new Date();
        // The library is chosen by panel index, but settings is chosen by the visibility of its
        // layout; anything else counts as the newsstand.
        if (currentPanel == 1) {
            fairfaxAnalytics.onViewed(Screen.LIBRARY, "Nil", startTimeLib, timeInterval(startTimeLib, endTimeLib));
        } else if (settingsLayout.getVisibility() == View.VISIBLE) {
            fairfaxAnalytics.onViewed(Screen.SETTING, "Nil", startTimeSettings, timeInterval(startTimeSettings, endTimeSettings));
        } else {
            fairfaxAnalytics.onViewed(Screen.NEWSSTAND, "Nil", startTimeNews, timeInterval(startTimeNews, endTimeNews));
        }

    }

    /**
     * Starts newsstand timing and closes the timing of whichever other panel was visible, then
     * swaps layouts and restyles the tabs if the newsstand was not already showing. It also
     * schedules the auto-delete and auto-download pass 3 s later.
     */
    private void gotoNewstand() {
        btnRefresh.setVisibility(View.VISIBLE);

        startTimeNews = Calendar.getInstance().getTime();
        fairfaxAnalytics.viewStart(Screen.NEWSSTAND, "Nil");
        // The end of the previous panel's interval is this panel's start. If that panel never
        // recorded a start time, the newsstand start is reported in its place, and timeInterval
        // gives roughly 0 s.
        if (settingsLayout.getVisibility() == View.VISIBLE) {
            endTimeSettings = startTimeNews;
            // Skipped on the first call after onResume, since onStop already reported that panel.
            if (!isFirstTime)
                fairfaxAnalytics.onViewed(Screen.SETTING, "Nil", startTimeSettings != null ? startTimeSettings : startTimeNews, timeInterval(startTimeSettings, endTimeSettings));
        } else if (libraryLayout.getVisibility() == View.VISIBLE) {
            endTimeLib = startTimeNews;
            if (!isFirstTime)
                fairfaxAnalytics.onViewed(Screen.LIBRARY, "Nil", startTimeLib != null ? startTimeLib : startTimeNews, timeInterval(startTimeLib, endTimeLib));
        }

        isFirstTime = false;
        currentPanel = 0;
        // When neither other panel is visible, layouts and button styles are left as they are and
        // only changeUI runs.
        if (libraryLayout.getVisibility() == View.VISIBLE || settingsLayout.getVisibility() == View.VISIBLE) {
            libraryLayout.setVisibility(View.GONE);
            newsStandLayout.setVisibility(View.VISIBLE);
            settingsLayout.setVisibility(View.GONE);

            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(newsStandLayout.getWindowToken(), 0);

            // API 23 and later use the theme-aware overloads of getDrawable and getColor; older
            // versions use the deprecated single-argument forms with the same resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                newsStandBtn.setBackground(getResources().getDrawable(R.drawable.smedia_button_selected_news_latest, null));
                libraryBtn.setBackground(getResources().getDrawable(R.drawable.smedia_button_border_settings, null));
                newsStandBtn.setTextColor(getResources().getColor(R.color.smedia_black, null));
                libraryBtn.setTextColor(getResources().getColor(R.color.smedia_white, null));

                settingsBtn.setBackground(getResources().getDrawable(R.drawable.smedia_button_border_libs_latest, null));
                settingsBtn.setTextColor(getResources().getColor(R.color.smedia_white, null));
            } else {
                newsStandBtn.setBackground(getResources().getDrawable(R.drawable.smedia_button_selected_news_latest));
                libraryBtn.setBackground(getResources().getDrawable(R.drawable.smedia_button_border_settings));
                newsStandBtn.setTextColor(getResources().getColor(R.color.smedia_black));
                libraryBtn.setTextColor(getResources().getColor(R.color.smedia_white));

                settingsBtn.setBackground(getResources().getDrawable(R.drawable.smedia_button_border_libs_latest));
                settingsBtn.setTextColor(getResources().getColor(R.color.smedia_white));
            }
        }
        changeUI();
        // Posted on every entry to the newsstand, including re-entries from onResume and from a
        // failed library load.
        new Handler().postDelayed(this::startAuto, 3000);
    }

    /**
     * Mirrors gotoNewstand for the library: it starts library timing, reports the newsstand or
     * settings interval that just ended, and swaps layouts and tab styles only if another panel
     * was visible. The reporting is wrapped so that an exception is logged instead of stopping the
     * switch.
     */
    private void gotoLibrary() {
        btnRefresh.setVisibility(View.VISIBLE);
        startTimeLib = Calendar.getInstance().getTime();
        fairfaxAnalytics.viewStart(Screen.LIBRARY, "Nil");
        // Checked before the layouts are swapped, because visibility is what tells which panel is
        // being left.
        if (newsStandLayout.getVisibility() == View.VISIBLE) {
            endTimeNews = startTimeLib;
            try {
                fairfaxAnalytics.onViewed(Screen.NEWSSTAND, "Nil", startTimeNews, timeInterval(startTimeNews, endTimeNews));
            } catch (Exception e) {
                String error = Objects.requireNonNull(e.getMessage());
                Log.e("Orientation", error);
            }
        } else if (settingsLayout.getVisibility() == View.VISIBLE) {
            endTimeSettings = startTimeLib;
            try {
                fairfaxAnalytics.onViewed(Screen.SETTING, "Nil", startTimeSettings, timeInterval(startTimeSettings, endTimeSettings));
            } catch (Exception e) {
                String error = Objects.requireNonNull(e.getMessage());
                Log.e("Orientation", error);
            }
        }

        currentPanel = 1;
        // The library's own changeUI call sits inside this block, so it runs only when the panel
        // actually changes.
        if (newsStandLayout.getVisibility() == View.VISIBLE || settingsLayout.getVisibility() == View.VISIBLE) {
            newsStandLayout.setVisibility(View.GONE);
            settingsLayout.setVisibility(View.GONE);
            libraryLayout.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                libraryBtn.setBackground(getResources().getDrawable(R.drawable.smedia_button_selected_libs_latest, null));
                newsStandBtn.setBackground(getResources().getDrawable(R.drawable.smedia_button_border_news, null));
                libraryBtn.setTextColor(getResources().getColor(R.color.smedia_black, null));
                newsStandBtn.setTextColor(getResources().getColor(R.color.smedia_white, null));

                settingsBtn.setBackground(getResources().getDrawable(R.drawable.smedia_button_border_libs_latest, null));
                settingsBtn.setTextColor(getResources().getColor(R.color.smedia_white, null));
            } else {
                libraryBtn.setBackground(getResources().getDrawable(R.drawable.smedia_button_selected_libs_latest));
                newsStandBtn.setBackground(getResources().getDrawable(R.drawable.smedia_button_border_news));
                libraryBtn.setTextColor(getResources().getColor(R.color.smedia_black));
                newsStandBtn.setTextColor(getResources().getColor(R.color.smedia_white));

                settingsBtn.setBackground(getResources().getDrawable(R.drawable.smedia_button_border_libs_latest));
                settingsBtn.setTextColor(getResources().getColor(R.color.smedia_white));
            }
            changeUI();
        }
    }

    /**
     * Switches to settings unconditionally: it hides the refresh and edit buttons, reports the
     * interval of the panel being left and replaces the settings container with a new Settings
     * fragment each time.
     */
    private void goToSettings() {
        currentPanel = 2;
        btnRefresh.setVisibility(View.GONE);
        editBtn.setVisibility(View.GONE);
        startTimeSettings = Calendar.getInstance().getTime();
        fairfaxAnalytics.viewStart(Screen.SETTING, "Nil");
        if (newsStandLayout.getVisibility() == View.VISIBLE) {
            endTimeNews = startTimeSettings;
            try {
                fairfaxAnalytics.onViewed(Screen.NEWSSTAND, "Nil", startTimeNews, timeInterval(startTimeNews, endTimeNews));
            } catch (Exception e) {
                String error = Objects.requireNonNull(e.getMessage());
                Log.e("Orientation", error);
            }
        } else if (libraryLayout.getVisibility() == View.VISIBLE) {
            endTimeLib = startTimeLib;
            try {
                fairfaxAnalytics.onViewed(Screen.LIBRARY, "Nil", startTimeNews, timeInterval(startTimeLib, endTimeLib));
            } catch (Exception e) {
                String error = Objects.requireNonNull(e.getMessage());
                Log.e("Orientation", error);
            }
        }

        // A fresh child fragment replaces any earlier one, so settings are rebuilt on every visit
        // and on every restore into this panel.
        getChildFragmentManager().beginTransaction().replace(R.id.settings_layout, new Settings().newInstance()).commit();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            libraryBtn.setBackground(getResources().getDrawable(R.drawable.smedia_button_border_settings, null));
            libraryBtn.setTextColor(getResources().getColor(R.color.smedia_white, null));
            newsStandBtn.setBackground(getResources().getDrawable(R.drawable.smedia_button_border_news, null));
            newsStandBtn.setTextColor(getResources().getColor(R.color.smedia_white, null));
            settingsBtn.setBackground(getResources().getDrawable(R.drawable.smedia_button_selected_settings_latest, null));
            settingsBtn.setTextColor(getResources().getColor(R.color.smedia_black, null));
        } else {
            libraryBtn.setBackground(getResources().getDrawable(R.drawable.smedia_button_border_settings));
            libraryBtn.setTextColor(getResources().getColor(R.color.smedia_white));
            newsStandBtn.setBackground(getResources().getDrawable(R.drawable.smedia_button_border_news));
            newsStandBtn.setTextColor(getResources().getColor(R.color.smedia_white));
            settingsBtn.setBackground(getResources().getDrawable(R.drawable.smedia_button_selected_settings_latest));
            settingsBtn.setTextColor(getResources().getColor(R.color.smedia_black));
        }
        // Visibility is changed last, after the earlier checks have read which layout was visible.
        settingsLayout.setVisibility(View.VISIBLE);
        newsStandLayout.setVisibility(View.GONE);
        libraryLayout.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        if (v == editBtn) {
            // Toggles delete mode on ready-to-read issues only. An item enters delete mode only
            // when it is not already in it and editmode is off, and every other case clears it.
            // For example, with edit off, the first press marks each ready issue; the second
            // press, with editmode now true, clears them.
            List<NewsFeedObj> list = newsmagService.getFeedObjList();
            for (NewsFeedObj obj : list) {
                if (obj.getNewsFeedState() == NewsFeedObj.NewsFeedState.goodToRead){
                    if (!obj.getDeleteMode() && !editmode) {
                        obj.deleteMode(true);
                        obj.stateChanged();
                    } else {
                        obj.deleteMode(false);
                        obj.stateChanged();
                    }
                }
            }
            // The button label decides the new state, so "Edit" switches to editing and any other
            // label switches back.
            if (editBtn.getText().toString().equals("Edit")) {
                isEditing = true;
                editBtn.setText("Done");
                editmode = true;
            } else {
                isEditing = false;
                editBtn.setText("Edit");
                editmode = false;
            }
            // Refreshing rebuilds the library from the service, which reapplies delete mode there
            // while isEditing is true.
            refresh();
        } else if (v == newsStandBtn) {
            gotoNewstand();
        } else if (v == libraryBtn) {
            gotoLibrary();
        } else if (v == settingsBtn) {
            goToSettings();
        } else if (v == btnRefresh) {
            // The refresh button only asks the service to reload. New data comes back through the
            // refresh event or the listener, not through this call.
            newsmagService.startRefresh();
        }
    }



    /**
     * Collects ready-to-read items, news issues first and magazines after them, marks them for
     * deletion while editing, and swaps them into the library grid. Any exception, such as a null
     * service, falls back to the newsstand panel.
     */
    private void updateLibraryData() {
        try {

            List<NewsFeedObj> backIssueObj = newsmagService.getNewsFeedObjList();
            List<NewsFeedObj> magList = newsmagService.getMagazineFeedObjList();
            List<NewsFeedObj> finalList = new ArrayList<>();
            for (NewsFeedObj obj : backIssueObj) {
                if (obj.getNewsFeedState() == NewsFeedObj.NewsFeedState.goodToRead) {
                    if (isEditing)
                        obj.deleteMode(true);
                    finalList.add(obj);
                }
            }
            for (NewsFeedObj obj : magList) {
                if (obj.getNewsFeedState() == NewsFeedObj.NewsFeedState.goodToRead) {
                    if (isEditing)
                        obj.deleteMode(true);
                    finalList.add(obj);
                }
            }
            // Observers on the previous list are detached before replacing it, so items that leave
            // the library stop updating the adapter.
            removeObservers(adapter.getList());
            adapter.setList(finalList);
            libraryList.setAdapter(adapter);
            changeUI();
        } catch (Exception e) {
            gotoNewstand();
        }
    }

    /**
     * Hides the grid and the edit button when the library is empty and leaves edit mode, resetting
     * the label and both flags, so an empty library cannot stay in editing. Otherwise it shows the
     * grid and the edit button.
     */
    private void changeUI() {
        if (adapter.getCount() == 0) {
            libraryList.setVisibility(View.GONE);
            editBtn.setVisibility(View.GONE);
            editBtn.setText("Edit");
            isEditing = false;
            editmode = false;
        } else {
            empty.setVisibility(View.GONE);
            libraryList.setVisibility(View.VISIBLE);
            editBtn.setVisibility(View.VISIBLE);
        }
    }


    @Subscribe
    public void searchRstUpdate(MessageEvent event) {
        if (event.eventTask == MessageEvent.EventTask.SEARCH_LIBRARY_RESULT){
            List<ArticleArticle> articleArticles = event.articleArticles;
            CommonUtils.getInstance().setLibrarySearchArticles(articleArticles);
            // With matches, tapping a row opens that article's issue in the reader at the
            // article's page and id. With no matches, a single text view naming the query replaces
            // the list.
            if (articleArticles.size() > 0) {
                resultListAdapter = new SmediaSearchListviewAdapter(getContext(), articleArticles, PdfActivity.getInstance());
                searchResultListView.setAdapter(resultListAdapter);
                searchResultPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.smedia_bg_white));
                searchResultPopupWindow.setContentView(searchResultListView);

                searchResultListView.setOnItemClickListener((adapterView, view, i, l) -> {
                    Log.e("PAGE", String.valueOf(articleArticles.get(i).getPage_No()));
                    newsmagService.startToRead(context, articleArticles.get(i).getNewsFeedOjb(), articleArticles.get(i).getPage_No(), articleArticles.get(i).getArticleId(), true);
                });

            } else {
                TextView emptyText = new TextView(getContext());
                emptyText.setText(getString(R.string.smedia_text_no_result_found_for,searchText));
                emptyText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                searchResultPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.smedia_bg_general));
                searchResultPopupWindow.setContentView(emptyText);
            }
            // Both outcomes share this setup, so the popup is shown for an empty result too,
            // anchored under the search bar.
            searchResultPopupWindow.setOutsideTouchable(true);
            searchResultPopupWindow.setFocusable(true);
            searchResultPopupWindow.showAsDropDown(librarySearchRstRl);
            searchResultPopupWindow.update(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MessageEvent event) {
        if (event.eventTask == MessageEvent.EventTask.RRESH_DATA_NEW_STAND) {
            refresh();
        }else if(event.eventTask == MessageEvent.EventTask.PERMISSION_REQUEST){

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Rotation keeps delete mode, so editing survives the recreation that onSaveInstanceState
        // and onViewStateRestored handle.
        if (!getActivity().isChangingConfigurations())
            try {
                if (newsmagService!=null && newsmagService.getFeedObjList()!=null)
                    for (NewsFeedObj obj : newsmagService.getFeedObjList()) {
                        if (obj.getNewsFeedState() == NewsFeedObj.NewsFeedState.goodToRead) {
                            obj.deleteMode(false);
                            obj.stateChanged();
                        }
                    }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
    }

    @Override
    public void pullToRefresh(boolean enabled) {

    }

    @Override
    protected void autoUpdate() {

    }

    @Override
    public void goLibrary() {
        gotoLibrary();
    }

}
