/*
 * Shows publications grouped by category, each row being a heading with a nested grid of
 * PublicationAdapter cards. Row order is the insertion order of the caller's LinkedHashMap. The
 * constructor may first move the second category to the end. Each position is turned into a key by
 * walking the map's entries in order.
 */
package com.veldatra.wan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldatra.wan.database.Publication;
import com.dordator.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewsStandAdapter extends RecyclerView.Adapter<NewsStandAdapter.ViewHolder> {

    private final Context context;
    private final LinkedHashMap<String, List<Publication>> allEditions;

    public NewsStandAdapter(Context context, LinkedHashMap<String, List<Publication>> allEditions) {
        this.allEditions = allEditions;
        this.context = context;
        // Index 1 is the second key. With fewer than two keys it is null and the order stays as it
        // is.
        String key = getHashMapKeyFromIndex(allEditions, 1);
        if (key != null && !key.equalsIgnoreCase("Regional Newspapers")) {
            // Removing and then putting the key back appends it at the end, whereas a plain put
            // would keep its place. For example, A,B,C with B not "Regional Newspapers" becomes
            // A,C,B. This reorders the caller's own map.
            allEditions.put(key, allEditions.remove(key));
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.publications_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsStandAdapter.ViewHolder holder, int position) {
        // Walks the entries from the start on every bind, so each lookup costs time in proportion
        // to the position.
        String key = getHashMapKeyFromIndex(allEditions, position);
        holder.textView.setText(key);
        GridLayoutManager manager;
        // The tablet flag picks three grid columns, otherwise two.
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            manager = new GridLayoutManager(context, 3);
        } else {
            manager = new GridLayoutManager(context, 2);
        }
        holder.recyclerView.setLayoutManager(manager);
        // A new PublicationAdapter is created on each bind, for this category's list only.
        holder.recyclerView.setAdapter(new PublicationAdapter(context, allEditions.get(key)));
        holder.recyclerView.setHasFixedSize(true);
        // The divider line is hidden only under the last category.
        if (position == allEditions.size() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the key at the given position in iteration order, or null if the position is past
     * the end.
     */
    private String getHashMapKeyFromIndex(HashMap hm, int position) {
        int index = 0;
        Set mapEntries = hm.entrySet();
        String key = null;
        for (Object mapEntry : mapEntries) {
            Map.Entry map = (Map.Entry) mapEntry;
            if (position == index) {
                key = (String) map.getKey();
                break;
            }
            index++;
        }
        return key;
    }

    @Override
    public int getItemCount() {
        return allEditions.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;
        private final RecyclerView recyclerView;
        private final View line;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_publications);
            recyclerView = itemView.findViewById(R.id.rv_publications);
            line = itemView.findViewById(R.id.pub_line);
        }
    }
}
