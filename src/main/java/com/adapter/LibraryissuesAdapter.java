package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tallalin.Analytics;
import com.model.NewsFeedObj;
import com.dorvinor.smedia_sdk.R;
import com.view.IssueEditionView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row is an IssueEditionView that observes its NewsFeedObj and redraws itself from that
 * object's state.
 */
public class LibraryissuesAdapter extends BaseAdapter {
    private Activity parentActivity;
    private List<NewsFeedObj> list = new ArrayList<NewsFeedObj>();
    private Analytics fairfaxAnalytics;


    public LibraryissuesAdapter(Activity parentActivity, Analytics fairfaxAnalytics) {
        this.parentActivity = parentActivity;
        this.fairfaxAnalytics = fairfaxAnalytics;

    }

    /**
     * Setter method for NewsFeedObj list
     *
     * @param list
     */
    public void setList(List<NewsFeedObj> list) {
        // The previous list is emptied in place before the reference is replaced, unless it is the
        // same list. Any other holder of that list object sees it empty afterwards.
        if (this.list != null && this.list != list && this.list.size() > 0) {
            this.list.clear();
        }
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Getter method for NewsFeedObj list
     *
     * @return list of NewsFeedObj
     */
    public List<NewsFeedObj> getList() {
        return this.list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Items are not exposed through the adapter; callers use getList instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) parentActivity.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.smedia_item_library_recycleview, null);

        }
        // Configure view, a recycled one too
        initView(rowView, list.get(position));

        return rowView;
    }

    private void initView(View convertView, NewsFeedObj newsFeedObj) {
        IssueEditionView issueEditionView = convertView.findViewById(R.id.libraryissue);
        issueEditionView.setAnalytics(fairfaxAnalytics);
        // A recycled row stops following the issue it showed before.
        if (convertView.getTag() != null) {
            ((NewsFeedObj) convertView.getTag()).deleteObserver(issueEditionView);
        }
        convertView.setTag(newsFeedObj);

        // Registers the view as observer, then stateChanged pushes the current state so the view
        // draws at once.
        newsFeedObj.addObserver(issueEditionView);
        newsFeedObj.stateChanged();
    }

}
