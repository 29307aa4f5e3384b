/*
 * Shows back editions as a list, one row per Edition, each drawn by the BackEditionView found in
 * the inflated back_edition_item layout.
 */
package com.veldatra.wan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldatra.wan.BackEditionView;
import com.veldatra.wan.database.Edition;
import com.dordator.R;

import java.util.List;

public class BackIssueRecyclerAdapter extends RecyclerView.Adapter<BackIssueRecyclerAdapter.ViewHolder> {
    private final Activity activity;
    /**
     * Held by reference, not copied, so the row count and order follow this list; whoever changes
     * it must notify the adapter.
     */
    private final List<Edition> editions;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final BackEditionView editionView;

        public ViewHolder( View itemView ) {
            super( itemView );
            this.editionView = itemView.findViewById( R.id.ev_publications );
        }
    }

    public BackIssueRecyclerAdapter( Activity activity, final List<Edition> editions ) {
        this.activity = activity;
        this.editions = editions;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BackIssueRecyclerAdapter.ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {
        View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.back_edition_item, parent, false );
        return new BackIssueRecyclerAdapter.ViewHolder( view );
    }

    @Override
    public void onBindViewHolder( @NonNull BackIssueRecyclerAdapter.ViewHolder holder, int position ) {
        // All content for the row is set by BackEditionView.setEdition; the adapter passes the
        // activity and false as its last argument.
        holder.editionView.setEdition( this.activity, this.editions.get( position ), false );
    }

    @Override
    public int getItemCount() {
        return this.editions.size();
    }
}
