/*
 * Lists every publication so the user can choose which editions send notifications, sorted by name
 * with the "WAN" publication moved to the top. The back control and finish() both replace this
 * screen with NotificationSettingsFragment in the settings container.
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
import com.dorvinor.util.Alert;
import com.dordator.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

public class NotificationSelectEditionFragment extends Fragment {
    private RecyclerView recyclerView;

    public NotificationSelectEditionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_select_edition, container, false);

        recyclerView = view.findViewById(R.id.rv_settings_editions);
        view.findViewById(R.id.ll_tool_lib_back).setOnClickListener(view1 -> getFragmentManager().beginTransaction().replace(R.id.fragment_settings,new NotificationSettingsFragment()).commit());

        WANDatabase.getInstance(getContext()).wanDao().getPublications().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((pubs, err)-> {

            // String.compareTo is case-sensitive, so names starting with uppercase letters sort
            // before those starting with lowercase ones.
            Collections.sort(pubs, (pub1, pub2) -> pub1.getName().compareTo(pub2.getName()));
            Publication wan = null;
            // The loop does not break, so if several codes match "WAN" ignoring case, the last one
            // is moved to the top.
            for (Publication p : pubs) {
                if(p.getPublicationCode().equalsIgnoreCase("WAN")) {
                    wan = p;
                }
            }
           // With no such publication the list stays as sorted.
           if (wan != null) {
               pubs.remove(wan);
               pubs.add(0,wan);
           }
        setView(pubs);

        });
        return view;
    }

    private void setView(List<Publication> pubs) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new EditionSelectorRecyclerAdapter(getActivity(),pubs,false));
        // A page view is logged every time the list is set.
        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.SETTINGS_NOTIFICATION_SELECT_EDITION.pageView());
    }

    private void finish() {
        getFragmentManager().beginTransaction().replace(R.id.fragment_settings,new NotificationSettingsFragment()).commit();
    }

    private void alert() {
        // Dismissing the alert returns to the notification settings screen through finish().
        new Alert(getActivity()).showAlert("Error", "Couldn't save preferences. Please try again", new Alert.AlertOnClick() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }
}
