/*
 * Shows the digital edition settings. These are a switch stored under "is4GEnabled", a count of
 * publications marked for auto-download, and the chosen auto-delete setting, with rows that swap
 * in AutoDownloadFragment or AutoDeleteFragment. onCreateView binds the views, attaches the
 * listeners, then fills in values. The count comes from a live DAO stream that updates its label
 * on each emission until onDestroyView disposes it.
 */
package com.veldatra.wan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.veldatra.wan.AnalyticsManager;
import com.veldatra.wan.database.Publication;
import com.veldatra.wan.database.WANDatabase;
import com.dorvinor.util.Preference;
import com.dordator.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

public class VeldaTraFragment extends Fragment {

    private Preference preference;
    private SwitchCompat switchCompat;
    private TextView tvAutoDownloadSelected, tvAutoDeleteSelected;
    private Disposable publicationsSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_digital_edition, container, false);

        // requireNonNull fails fast if the fragment has no activity when the view is created.
        preference = new Preference(Objects.requireNonNull(getActivity()));

        switchCompat = view.findViewById(R.id.switch_4g);
        tvAutoDownloadSelected = view.findViewById(R.id.tv_auto_download_selected);
        tvAutoDeleteSelected = view.findViewById(R.id.tv_auto_delete_selected);

        onClick(view);
        // The switch listener is attached first, so setChecked in setView may fire it. In that
        // case the stored value is written back unchanged.
        setView();
        return view;
    }

    private void setView() {
        switchCompat.setChecked(preference.getBoolean("is4GEnabled"));

        publicationsSubscription = WANDatabase.getInstance(getContext()).wanDao().getLivePublications()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(publicationList -> {
            // The count restarts at zero on each emission. With three of five publications
            // flagged, the label reads "3".
            int numAutoDownloadsSelected = 0;

            if(publicationList.size() > 0){
                for(Publication publication : publicationList){
                    if(publication.isAutoDownload()){
                        numAutoDownloadsSelected++;
                    }
                }
            }

            // Zero shows "Inactive" rather than "0".
            if(numAutoDownloadsSelected == 0){
                tvAutoDownloadSelected.setText("Inactive");
            }else{
                tvAutoDownloadSelected.setText(String.valueOf(numAutoDownloadsSelected));
            }

            //Analytics
            AnalyticsManager analyticsManager = new AnalyticsManager(getContext());
            // This is logged inside the subscriber, so a page view is sent on every emission of
            // the live query, not once per view.
            analyticsManager.logEvent(AnalyticsManager.Payload.SETTINGS_DIGITAL_EDITION.pageView());
        });

        // The value is read under the key "autoDownload" through getAutoDeleteInt. Only 0, 10, 20
        // and 30 set a label; any other value leaves the text from the layout.
        int selectedAutoDelete = new Preference(getActivity()).getAutoDeleteInt("autoDownload");
        switch (selectedAutoDelete){
            case 0:
                tvAutoDeleteSelected.setText("Never");
                break;
            case 10:
                tvAutoDeleteSelected.setText("After 10");
                break;
            case 20:
                tvAutoDeleteSelected.setText("After 20");
                break;
            case 30:
                tvAutoDeleteSelected.setText("After 30");
                break;
        }
    }

    private void onClick(View view) {
        // Both rows replace this fragment in the fragment_settings container, and those screens
        // return by creating a new instance of this one.
        view.findViewById(R.id.ll_auto_download).setOnClickListener(v -> getFragmentManager().beginTransaction().replace(R.id.fragment_settings, new AutoDownloadFragment()).commit());
        view.findViewById(R.id.ll_auto_delete).setOnClickListener(v -> getFragmentManager().beginTransaction().replace(R.id.fragment_settings, new AutoDeleteFragment()).commit());

        switchCompat.setOnCheckedChangeListener((buttonView, checked) -> {
            // Every toggle writes the preference immediately; nothing is saved later.
            preference.setBoolean("is4GEnabled", checked);
        });
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    /**
     * The live query ends with the view; a new view subscribes again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        publicationsSubscription.dispose();
    }
}
