/*
 * Shows the back issues of one publication as a grid under that publication's logo. The
 * publication is named by the "publicationCode" and "publicationName" arguments. Two independent
 * DAO queries run on an I/O thread and report on the main thread. One loads the logo URL into the
 * image with Picasso, and the other fills the grid with a BackIssueRecyclerAdapter. The results
 * may arrive in either order, since each touches only its own view, and the back row defers to the
 * activity's back handling.
 */
package com.veldatra.wan.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldatra.wan.AnalyticsManager;
import com.veldatra.wan.adapter.BackIssueRecyclerAdapter;
import com.veldatra.wan.database.WANDao;
import com.veldatra.wan.database.WANDatabase;
import com.squareup.picasso.Picasso;
import com.dordator.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BackIssueFragment extends Fragment {

    /**
     * These are kept as fields so onAttachFragment can put them into the analytics event.
     */
    private String publicationCode, publicationName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_issue, container, false);

        //Back issue back click
        view.findViewById(R.id.ll_back_issue_back).setOnClickListener(v -> getActivity().onBackPressed());

        ImageView imageView = view.findViewById(R.id.iv_back_issues);
        RecyclerView recyclerView = view.findViewById(R.id.rv_back_issues);

        // The creator of this fragment must set its arguments. With no arguments, getArguments()
        // returns null and this call throws.
        publicationCode = getArguments().getString("publicationCode");
        publicationName = getArguments().getString("publicationName");

        WANDao wanDao = WANDatabase.getInstance(getActivity()).wanDao();

        wanDao.getPublicationLogo(publicationCode)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((url, throwable) -> {
            // A failed query, or no row for the code, gives no URL; the image keeps the layout's.
            if (url == null) return;
            Log.e("LOGO_URL", url);
            // An empty URL leaves the layout's image in place, the same as a null one.
            if(!url.isEmpty()){
                Picasso.get().load(url).into(imageView);
            }
        });

        wanDao.getEditionsForPublication(publicationCode)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((list, throwable) -> {
            // The column count depends on form factor and orientation. A tablet in landscape gets
            // 6 columns, a tablet in portrait gets 4, and anything else gets 2.
            if(getResources().getBoolean(R.bool.isTablet)){
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 6));
                }else{
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                }
            }else {
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            }

            // The layout manager and adapter are built fresh for each result the query emits.
            recyclerView.setAdapter(new BackIssueRecyclerAdapter(getActivity(), list));
        });

        return view;
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        //Analytics
        AnalyticsManager analyticsManager = new AnalyticsManager(getContext());
        analyticsManager.logEvent(AnalyticsManager.Payload.BACK_ISSUES.viewEdition(publicationCode, publicationName));
    }
}
