/*
 * Binds a list of NewsFeedObj issues to IssueEditionView rows, with one layout and view id for the
 * main issue list and another for back issues, chosen by isMain. Each bound row's view is
 * registered as an observer of its issue, and stateChanged is called at once so the view shows the
 * current state. Row heights follow the parent: half of it for main rows in landscape, and a third
 * for back issues when not on a phone.
 */
package com.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tallalin.Analytics;
import com.model.NewsFeedObj;
import com.dorvinor.smedia_sdk.R;
import com.view.IssueEditionView;

import java.util.List;

public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.ViewHolder> {
    private Activity parentActivity;
    private Analytics fairfaxAnalytics;
    private List<NewsFeedObj> list;
    private boolean isPhone;
    private boolean isMain;

    public RecycleViewAdapter(Activity parentActivity, List<NewsFeedObj> list, boolean isPhone, boolean isMain, Analytics fairfaxAnalytics){
        this.parentActivity=parentActivity;
        this.list=list;
        this.isPhone=isPhone;
        this.isMain = isMain;
        this.fairfaxAnalytics=fairfaxAnalytics;
    }

    /**
     * Setter method for NewsFeedObj list
     * @param list
     */
    public void setList(List<NewsFeedObj> list) {
            // Replaces the reference only; the old list is left unchanged.
            this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Getter method for NewsFeedObj list
     * @return list of NewsFeedObj
     */
    public List<NewsFeedObj> getList(){
        return this.list;
    }

    /**
     * Declared as an inner class rather than a static one, so it reads isMain and fairfaxAnalytics
     * from the adapter. The view id it looks up must exist in the layout chosen for the same
     * isMain.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        private IssueEditionView issueView;

        private ViewHolder(View rowView){
            super(rowView);
            if(isMain)
                issueView = rowView.findViewById(R.id.mainIssue);
            else
                issueView = rowView.findViewById(R.id.backissue);

            issueView.setAnalytics(fairfaxAnalytics);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if(isMain){  // inflate recyclerview main edition item
            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.smedia_newitem_recyclerview, parent, false);
            if(parentActivity.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
                // set height of recycleview main title and image
                view.getLayoutParams().height  = parent.getHeight()/2;
            }
        }else{  //inflate back issue
            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.dummy_item_recyclerview, parent, false);
            if(!isPhone){
                view.getLayoutParams().height  = parent.getHeight()/3;
            }
        }

        RecycleViewAdapter.ViewHolder viewHolder = new RecycleViewAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecycleViewAdapter.ViewHolder viewHolder, int position) {
        // Binding is skipped when the list is null or empty.
        if(list!=null && list.size()>0) {
            list.get(position).addObserver(viewHolder.issueView);
            list.get(position).stateChanged();

        }
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type. Since RecyclerView pools
        // holders by view type, a holder is only ever reused for the same position.
        return position;
    }
}
