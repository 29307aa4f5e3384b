/*
 * Shows one EditionView per publication, filled with that publication's first edition. Each bind
 * queries the DAO by publication code on the IO scheduler and delivers the result on the main
 * thread. The result is applied only if the holder is still at the same position.
 */
package com.veldatra.wan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldatra.wan.EditionView;
import com.veldatra.wan.database.Publication;
import com.veldatra.wan.database.WANDao;
import com.veldatra.wan.database.WANDatabase;
import com.dordator.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PublicationAdapter extends RecyclerView.Adapter<PublicationAdapter.ViewHolder> {

    private final WANDao wanDao;
    private final List<Publication> publications;

    public PublicationAdapter(Context context, List<Publication> publications) {
        this.publications = publications;
        notifyDataSetChanged();
        // The DAO is fetched once per adapter and shared by all binds.
        wanDao = WANDatabase.getInstance(context).wanDao();
    }

    @Override
    public PublicationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edition_item, parent, false);
        return new PublicationAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PublicationAdapter.ViewHolder holder, int position) {
        // Each bind starts a new query. The holder shows its previous content until the result
        // arrives.
        wanDao.getFirstEdition(publications.get(position).getPublicationCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((edition, throwable) -> {
                    // A holder rebound to another position meanwhile keeps its newer edition.
                    if (holder.getAdapterPosition() == position) holder.editionView.setEdition(edition, false);
                });
    }

    @Override
    public int getItemCount() {
        // One card per publication in the list passed to the constructor.
        return publications.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final EditionView editionView;

        public ViewHolder(View itemView) {
            super(itemView);
            editionView = itemView.findViewById(R.id.ev_publications);
        }
    }
}
