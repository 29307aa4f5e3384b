/*
 * Lists publications from the database for choosing auto-download editions, and on back queues
 * database updates before returning to a new VeldaTraFragment. The query runs on an I/O thread and
 * its result is handled on the main thread. There the list is sorted by name, the publication
 * coded WAN is moved to the top, and the adapter is attached. Saving runs on the database's write
 * executor, so the screen swap does not wait for the updates.
 */
package com.veldatra.wan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldatra.wan.AnalyticsManager;
import com.veldatra.wan.adapter.EditionSelectorRecyclerAdapter;
import com.veldatra.wan.database.Publication;
import com.veldatra.wan.database.WANDatabase;
import com.dordator.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutoDownloadFragment extends Fragment {

    /**
     * This is a public static list shared by every instance. savePreference writes back, one DAO
     * update each, whatever entries it holds when back is pressed.
     */
    public static ArrayList<Publication> publications = new ArrayList<>();
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto_download, container, false);

        //Toolbar back click
        view.findViewById(R.id.ll_tool_lib_back).setOnClickListener(v -> {
            // Save Preference
            savePreference();
        });

        recyclerView = view.findViewById(R.id.rv_settings_editions);

        WANDatabase.getInstance(getContext()).wanDao().getPublications()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((pubList, throwable) -> {
            // An empty result leaves the list without an adapter and logs no page view.
            if(pubList.size() > 0){
                // Make WAN first in List of Publications
                Collections.sort(pubList, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                Publication wan = null;
                // The loop does not stop at the first match. If several codes equal "WAN" ignoring
                // case, the last one in name order is moved to the top.
                for(Publication obj : pubList){
                    if(obj.getPublicationCode().equalsIgnoreCase("WAN")) {
                        wan = obj;
                    }
                }
                // Removing and reinserting at index 0 keeps the rest in name order. For a sorted
                // list [A, B, W, Z] where W has code WAN, the result is [W, A, B, Z].
                pubList.remove(wan);
                pubList.add(0, wan);

                setView(pubList);

                //Analytics
                AnalyticsManager analyticsManager = new AnalyticsManager(getContext());
                analyticsManager.logEvent(AnalyticsManager.Payload.SETTINGS_AUTO_DOWNLOAD.pageView());
            }

        });

        return view;
    }

    private void setView(final List<Publication> publications){
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new EditionSelectorRecyclerAdapter(getActivity(), publications, true));

    }

    private void savePreference(){
        WANDatabase.databaseWriteExecutor.execute(() -> {
            for(Publication publication : publications){
                WANDatabase.getInstance(getActivity()).wanDao().update(publication);
            }
        });

        // Replacing rather than popping means no back stack is kept; the settings container simply
        // shows a fresh VeldaTraFragment.
        getFragmentManager().beginTransaction().replace(R.id.fragment_settings, new VeldaTraFragment()).commit();
    }
}
