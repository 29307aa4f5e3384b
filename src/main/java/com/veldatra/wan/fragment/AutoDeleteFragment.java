/*
 * Shows a settings sub-screen whose vertical list is driven by AutoDeleteAdapter over the fixed
 * choices. It logs an auto-delete settings page view each time the view is built.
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
import com.veldatra.wan.CONST;
import com.veldatra.wan.adapter.AutoDeleteAdapter;
import com.dordator.R;

/**
 * Lists the choices in CONST.AUTO_DELETE_ARRAY. Back leaves by replacing this screen with a new
 * VeldaTraFragment rather than popping a back stack.
 */
public class AutoDeleteFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto_delete, container, false);

        //Toolbar back click
        view.findViewById(R.id.ll_tool_lib_back).setOnClickListener(v -> getFragmentManager().beginTransaction().replace(R.id.fragment_settings, new VeldaTraFragment()).commit());

        RecyclerView recycleViewAutoDelete = view.findViewById(R.id.rv_auto_delete);
        recycleViewAutoDelete.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is given the hosting activity rather than this fragment.
        recycleViewAutoDelete.setAdapter(new AutoDeleteAdapter(getActivity(), CONST.AUTO_DELETE_ARRAY));

        //Analytics
        AnalyticsManager analyticsManager = new AnalyticsManager(getContext());
        // This is logged on every onCreateView, so each return to this screen through a new
        // instance logs another page view.
        analyticsManager.logEvent(AnalyticsManager.Payload.SETTINGS_AUTO_DELETE.pageView());

        return view;
    }

}
