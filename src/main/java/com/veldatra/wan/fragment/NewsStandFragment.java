/*
 * Shows the selected publication's edition as a hero view with a download button, and lists all
 * publications grouped by section below it. A refresh (toolbar icon, swipe, or the fragment being
 * shown again) asks Retrieve to fetch the news stand and then calls observer(), which re-reads the
 * DAO. Publication lists from observer() and retrieveNewsStandSuccess go through setSections into
 * the adapter, while each selected publication from getSelected drives setHeroView and, when
 * auto-download is on, setAutoDownload. The static edition field holds the hero edition, and
 * setButton relabels the download button only for EditionView callbacks about that same edition.
 */
package com.veldatra.wan.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldatra.wan.AnalyticsManager;
import com.veldatra.wan.EditionView;
import com.veldatra.wan.activity.BackIssueActivity;
import com.veldatra.wan.activity.HomeActivity;
import com.veldatra.wan.activity.LibraryActivity;
import com.veldatra.wan.adapter.NewsStandAdapter;
import com.veldatra.wan.database.Edition;
import com.veldatra.wan.database.Publication;
import com.veldatra.wan.database.WANDao;
import com.veldatra.wan.database.WANDatabase;
import com.veldatra.wan.network.Retrieve;
import com.veldatra.wan.network.RetrieveImp;
import com.dorvinor.util.Alert;
import com.dordator.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewsStandFragment extends Fragment implements RetrieveImp,EditionView.NewsStandUpdate {
    private TextView tvTitle,tvDate,tvPages;
    private EditionView editionView;
    private Button btnDownload;
    private Button btnBackIssue;
    private ImageView ivToolbarLibrary;
    public ImageView ivRefresh;
    private RecyclerView recyclerView;
    private WANDao wanDao;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NestedScrollView nestedScrollView;
    private Publication publication;
    /**
     * Name of the publication last sent to logNielsenEvent. It starts as "false", which is
     * non-empty, so the first edition whose publication name differs from it is logged.
     */
    private String lastNielsenPublication="false";
    /**
     * Copies of the notification arguments, with the string "null" meaning none. Only newEdition
     * is reset in the arguments, so messageId stays set and every later hero update logs the
     * notification event again.
     */
    private String newEdition="null", messageId="null";
    /**
     * Static, so it is shared by all instances. setHeroView writes it and setButton reads it to
     * ignore callbacks for any other edition.
     */
    public static Edition edition;

    /**
     * Section map last given to the adapter. setSections compares each new grouping against it so
     * an unchanged list does not rebuild the adapter.
     */
    private LinkedHashMap<String, List<Publication>> oldList = new LinkedHashMap<>();

    public NewsStandFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_stand, container, false);

        wanDao = WANDatabase.getInstance(getContext()).wanDao();

        editionView = view.findViewById(R.id.ev_news_stand);
        btnDownload = view.findViewById(R.id.btn_download);
        btnBackIssue = view.findViewById(R.id.btn_back_issue);
        recyclerView = view.findViewById(R.id.rv_news_stand);
        ivToolbarLibrary = view.findViewById(R.id.iv_toolbar_menu);
        ivRefresh = view.findViewById(R.id.iv_toolbar_refresh);
        tvTitle = view.findViewById(R.id.tv_news_title);
        tvDate = view.findViewById(R.id.tv_news_date);
        tvPages = view.findViewById(R.id.tv_news_pages);
        swipeRefreshLayout = view.findViewById(R.id.srl);
        nestedScrollView = view.findViewById(R.id.nsv);

        if (getArguments() != null) ivRefresh.performClick();

        // Tapping the edition area acts as a tap on the download button, so the same network check
        // and enabled state apply.
        view.findViewById(R.id.view_ev).setOnClickListener(view1 -> btnDownload.performClick());


        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again after being hidden, a refresh is run.
        if (!isHidden()) {
            ivRefresh.performClick();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout manager and every listener are set again on each resume, and the observer()
        // call at the end subscribes once more.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);


        ivToolbarLibrary.setOnClickListener(view -> {

            new AnalyticsManager(getActivity()).logEvent(AnalyticsManager.Payload.TODAY_PAPER.
                    buttonClick(getPublicationCode(),getPublicationName(),"Library: "));

            startActivity(new Intent(getActivity(), LibraryActivity.class).
                    putExtra("publicationCode",getPublicationCode()));
        });

        // The button stays disabled until setHeroView has loaded an edition and enables it.
        btnDownload.setEnabled(false);
        btnDownload.setOnClickListener(view -> {
            // When offline, only an alert with a no-op callback is shown and EditionView is not
            // told of the tap.
            if (isNetworkConnected()) {
                editionView.buttonClicked();
            } else {
                new Alert(getActivity()).showAlert("No Internet","Please check your internet connection and try again.",new Alert.AlertOnClick() {
                    @Override
                    public void onClick() {

                    }
                });
            }


        });

        btnBackIssue.setOnClickListener(view -> {
            // Back issues need a selected publication, so before the first hero load the tap does
            // nothing.
            if (publication != null) {
                new AnalyticsManager(getActivity()).logEvent(AnalyticsManager.Payload.TODAY_PAPER.buttonClick(getPublicationCode(), getPublicationName(), "Back-Issues: " + getPublicationName()));

                startActivity(new Intent(getActivity(), BackIssueActivity.class)
                        .putExtra("publicationCode", publication.getPublicationCode())
                        .putExtra("publicationName", publication.getName()));
            }
        });

        // Swipe-to-refresh goes through the refresh icon's click, so both share one path. The
        // spinner is stopped in retrieveNewsStandSuccess.
        swipeRefreshLayout.setOnRefreshListener(() -> ivRefresh.performClick());

        ivRefresh.setOnClickListener(view -> {
            ivRefresh.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh));

            // The fetch runs while observer() re-reads what is already stored. Fresh data then
            // arrives through retrieveNewsStandSuccess.
            new Retrieve(getContext(),this).retrieveNewsStand();
            observer();
        });

        observer();
    }

    /**
     * Returns an empty string rather than null before any publication is selected, so analytics
     * payloads and intent extras still get a value.
     */
    public String getPublicationCode() {
        if (publication == null) return "";
        return publication.getPublicationCode();
    }

    public String getPublicationName() {
        if (publication == null) return "";
        return publication.getName();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager= (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when there is an active network that reports itself connected.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void retrieveNewsStandSuccess() {
        swipeRefreshLayout.setRefreshing(false);

        // Re-reads the publications after the fetch and regroups them. The error argument is
        // ignored and pubs is passed on as it is.
        wanDao.getPublications().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((pubs,err) -> setSections(pubs));

    }

    private void observer() {
        wanDao.getPublications().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((pubs,err) -> setSections(pubs));
        // Every emission of the selected publication moves the hero view to it, and auto-download
        // is checked again for it.
        wanDao.getSelected().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(pub -> {
            setHeroView(pub);
            if (pub.isAutoDownload()) {
                setAutoDownload(pub);
            }
        }, err -> Log.e("ERROR HERO", err.getMessage()));

        // Arguments come from a notification. Unless "newEdition" is "null", the current selection
        // is cleared and "newEdition" becomes the selection, once. The flush is submitted before
        // the set so the new selection is not wiped.
        if (getArguments() != null)   {
            newEdition = getArguments().getString("newEdition");
            messageId = getArguments().getString("messageId");
            if (!newEdition.equalsIgnoreCase("null")) {
                // Selected once: later refreshes keep the user's own choice. The queued write
                // keeps its own copy, since the next refresh resets the field.
                String notified = newEdition;
                WANDatabase.databaseWriteExecutor.execute(() -> WANDatabase.getInstance(getContext()).wanDao().flushSelected());
                WANDatabase.databaseWriteExecutor.execute(() -> WANDatabase.getInstance(getContext()).wanDao().setSelected(notified));
                getArguments().putString("newEdition", "null");
            }
        }
    }

    private void setSections(List<Publication> pubs) {
        // LinkedHashMap keeps sections in the order they first appear in pubs, and the adapter and
        // compareList depend on that order. For example, sections A, B, A give {A:[p1,p3],
        // B:[p2]}.
        LinkedHashMap<String, List<Publication>> hashMap = new LinkedHashMap<>();


        for (Publication pub : pubs) {
            if (hashMap.containsKey(pub.getSectionName())) {
                hashMap.get(pub.getSectionName()).add(pub);
            } else {

                List<Publication> list = new ArrayList<>();
                list.add(pub);
                hashMap.put(pub.getSectionName(), list);
            }
        }

        // The adapter is rebuilt only when compareList reports that the grouping differs from the
        // one shown.
        if (!compareList(oldList,hashMap)) {
            NewsStandAdapter adapter = new NewsStandAdapter(getContext(), hashMap);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            // The previous map is emptied and then replaced by the new one, which the new adapter
            // also holds.
            oldList.clear();
            oldList = hashMap;
        }
    }

    /**
     * Returns true only when both maps are non-empty, have as many sections, and every
     * publication in the new map's i-th section is found, via contains, in the old map's i-th
     * section of the same size. Any empty map returns false, so the first load always builds the
     * adapter.
     */
    private boolean compareList(LinkedHashMap<String, List<Publication>> oLst, LinkedHashMap<String, List<Publication>> nLst) {
        if (oLst.isEmpty() || nLst.isEmpty()) return false;
        if (oLst.size() != nLst.size()) return false;

        boolean success = true;
        // Sections are matched by position, not by name. So {A,B} against {B,A} compares A's list
        // with B's list.
        for (int i = 0; i < nLst.size(); i++) {

            List<Publication> lst1 = oLst.get(getHashMapKeyFromIndex(oLst,i));
            // A section missing from the old map means the lists differ
            if (lst1 == null) return false;
            List<Publication> lst2 = nLst.get(getHashMapKeyFromIndex(nLst,i));
            if (lst1.size() != lst2.size()) return false;
            for(Publication pub : lst2) {
                // Membership relies on Publication's equals. The first miss ends the inner loop,
                // and the outer loop goes on with success already false.
                if (!lst1.contains(pub)) {
                    success = false;
                    break;
                }
            }
        }

        return success;
    }

    /**
     * Walks the whole entry set and returns the key at that position, or null when index is past
     * the end. For example, keys [A,B,C] with index 1 gives B.
     */
    private String getHashMapKeyFromIndex(HashMap<String, List<Publication>> hashMap, int index) {
        int position = 0;
        String section = null;
        for (Map.Entry<String, List<Publication>> m : hashMap.entrySet() ) {
            if (index == position) {
                section = m.getKey();
            }
            position++;
        }
        return section;
    }

    public String todayDate() {
        Calendar calendar = Calendar.getInstance();
        // Gives the device's current local date as yyyy-MM-dd, the form it is compared in against
        // getEditionDateShort.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(calendar.getTime());
    }

    @SuppressLint("CheckResult")
    private void setAutoDownload(Publication publication) {
        // Auto-download starts only when the publication's first edition is dated today and its
        // downloadDate is 0.
        WANDatabase.getInstance(getActivity()).wanDao().getFirstEdition(publication.getPublicationCode()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((edt,err) -> {
            if (edt == null) return;

            if (edt.getEditionDateShort().equalsIgnoreCase(todayDate()) ) {
                if (edt.getDownloadDate() == 0) {
                    editionView.startAutoDownload();
                }
            }
        });


    }
    private void setHeroView(Publication publication) {
        this.publication = publication;

        // On API level M and below, viewEdition is logged here on every hero update, as well as by
        // the logging further down.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            new AnalyticsManager(getActivity()).logEvent(AnalyticsManager.Payload.TODAY_PAPER.
                    viewEdition(publication.getPublicationCode(),publication.getName()));
        }

        WANDatabase.getInstance(getContext()).wanDao().getFirstEdition(publication.getPublicationCode()).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe((edition,err) -> {
                    if (edition == null) return;

                    NewsStandFragment.edition = edition;
            // This fragment is registered as EditionView's callback target before the edition is
            // handed over.
            editionView.setNewsStandImp(this);
            editionView.setEdition(edition, true);
            // For codes containing "WG", the title shows the edition's publication name and the
            // date line shows the publication's name. Other publications show the week name and
            // the date string.
            if (publication.getPublicationCode().contains("WG")) {
                tvTitle.setText(edition.getPublicationName());

                tvDate.setText(publication.getName());
            } else {
                tvTitle.setText(edition.getWeekName());
                tvDate.setText(edition.getStringDate());
            }
            tvPages.setText(edition.getPageCount()+" pages");
                    // This call always passes setButton's ID check, because the static edition was
                    // set to this same edition just above.
                    setButton(edition);
            btnDownload.setEnabled(true);


            // The analytics below run only when the fragment manager holds a NewsStandFragment
            // tagged "2".
            NewsStandFragment nf = (NewsStandFragment)getFragmentManager().findFragmentByTag("2");
            if (nf != null) {
                if (!lastNielsenPublication.isEmpty()) {
                    // A Nielsen event is sent only when the publication name changed since the
                    // last one and this fragment is visible. The name is lowercased with spaces
                    // turned into hyphens, so "Daily Sun" becomes "todays-paper/daily-sun".
                    if (!lastNielsenPublication.equalsIgnoreCase(edition.getPublicationName()) && isVisible()) {
                        lastNielsenPublication = edition.getPublicationName();
                        new AnalyticsManager(getActivity()).logNielsenEvent("todays-paper/" + edition.getPublicationName().toLowerCase().replace(" ", "-"));
                    }
                }
                new AnalyticsManager(getActivity()).logEvent(AnalyticsManager.Payload.TODAY_PAPER.viewEdition(publication.getPublicationCode(), publication.getName()));
                if (!messageId.equalsIgnoreCase("null")) {
                    new AnalyticsManager(getActivity()).logEvent(AnalyticsManager.Payload.TODAY_PAPER.paperFromNotification(publication.getPublicationCode(), publication.getName(), "Push Notification: " + messageId));
                }
            }
        });



        // Runs right away, before the asynchronous edition load above completes.
        nestedScrollView.smoothScrollTo(0,0);
    }

    private void setButton(Edition edition) {
        // Callbacks for editions other than the hero edition are ignored. The label change is
        // posted to the UI thread because callbacks may arrive off it.
        if (getActivity() != null && NewsStandFragment.edition.getEditionID().equalsIgnoreCase(edition.getEditionID())) {
            getActivity().runOnUiThread(() -> {
                // Each known state sets its own label, and any other state leaves the current text
                // unchanged.
                switch (edition.getEditionState()){
                case ENTITLED:
                    btnDownload.setText(getString(R.string.download));
                    break;
                case QUEUED:
                    btnDownload.setText(getString(R.string.queue));
                    break;
                case DOWNLOADING:
                    if (btnDownload.isAttachedToWindow()) {
                        btnDownload.setText(getString(R.string.downloading));
                    }
                    break;
                case PAUSE:
                    btnDownload.setText(getString(R.string.pause));
                    break;
                case PROCESSING:
                    btnDownload.setText(getString(R.string.processing));
                    break;
                case READ:
                    btnDownload.setText(getString(R.string.read));
                    break;
                default:
                    break;
            }
            });
        }

    }



    @Override
    public void downloading(Edition edition) {
        setButton(edition);
    }

    @Override
    public void cancelled(Edition edition) {
        setButton(edition);
    }

    @Override
    public void downloadQueued(Edition edition) {
        setButton(edition);
    }

    @Override
    public void downloadStarted(Edition edition) {
        if (edition != null) {
            // Publication name and code come from the selected publication, and the library string
            // comes from the edition.
            new AnalyticsManager(getActivity()).logEvent(AnalyticsManager.Payload.TODAY_PAPER.downloadEdition(publication.getName(), publication.getPublicationCode(), AnalyticsManager.start, edition.getLibString()));
            setButton(edition);
        }
    }

    @Override
    public void error(Edition edition, String error) {
        setButton(edition);
    }

    @Override
    public void ready(Edition edition) {
        if (getActivity() != null) {
            // The button label is refreshed one second later through a Handler created on the main
            // thread.
            getActivity().runOnUiThread(() -> new Handler().postDelayed(() -> setButton(edition), 1000));
            new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.TODAY_PAPER.downloadEdition(publication.getName(), publication.getPublicationCode(), AnalyticsManager.finish, edition.getLibString()));

        }
    }

    @Override
    public void processing(Edition edition) {
        setButton(edition);
    }

    @Override
    public void puzzleClicked(String url) {
        ((HomeActivity)getActivity()).foundPuzzle(url);
    }
}
