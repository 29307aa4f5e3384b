/*
 * Lists saved clippings, each row showing a thumbnail loaded by Picasso from a file path plus a
 * trimmed title and content. In select mode a tap toggles the item in checkedItemList and tells
 * the select listener. Otherwise a tap reports the position, and a long press opens a delete area
 * on that one row, which removes the item from the database and from the adapter. Every mode
 * change goes through notifyDataSetChanged, so getView redraws all visible rows from the fields
 * and rebinds their listeners each time.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.model.ClippingItem;
import com.dorvinor.smedia_sdk.R;
import com.squareup.picasso.Picasso;
import com.util.SmediaCropDatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ClippingsAdapter extends ArrayAdapter<ClippingItem> {
    /**
     * When true, rows show tick boxes and taps check items instead of opening them. Only
     * toggleSelectMode changes it.
     */
    private boolean selectMode;
    private boolean deleteMode = false;
    /**
     * The row whose delete area is open while deleteMode is true. The one-argument setter leaves
     * it as it is.
     */
    private int deletePosition = 0;
    /**
     * Items checked in select mode. They are matched through contains and remove, so by the items'
     * equals. The list is emptied on every select mode toggle.
     */
    private final List<ClippingItem> checkedItemList = new ArrayList<>();

    public interface OnItemClickListener {
        /**
         * Called when an item in the list is clicked
         * @param position position of the item in the list that was clicked
         */
        void onItemClicked(int position);
    }

    public interface OnItemSelectListener {
        /**
         * Called when an item in the list is checked
         */
        void onItemClicked();
    }

    private OnItemClickListener onItemClickListener;
    private OnItemSelectListener onItemSelectListener;

    public ClippingsAdapter(@NonNull Context context, List<ClippingItem> list) {
        super(context, R.layout.smedia_64bit_list_item_clipping, list);
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        // A recycled row is reused as given, which is why every view and listener below is set on
        // each call rather than only when a row is inflated.
        final View convertView = view == null ? ((LayoutInflater) Objects.requireNonNull(getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
                                .inflate(R.layout.smedia_64bit_list_item_clipping, parent, false) : view;

        final ImageView clippingThumb = convertView.findViewById(R.id.clipping_thumb);
        final TextView clippingTitle = convertView.findViewById(R.id.clipping_title);
        final TextView clippingContent = convertView.findViewById(R.id.clipping_content);
        final LinearLayout deleteLayout = convertView.findViewById(R.id.delete_area);
        final ImageView selectedIcon = convertView.findViewById(R.id.selected_clipping);
        selectedIcon.setTag(position);

        final ClippingItem clippingItem = getItem(position);

        if (clippingItem != null) {
            Picasso.get()
                    .load(new File(clippingItem.getUriPath()))
                    .into(clippingThumb);

            clippingTitle.setText(clippingItem.getTitleString().trim());
            clippingContent.setText(clippingItem.getContentString().trim());
        }

        // click listener
        if (selectMode) {
            selectedIcon.setVisibility(View.VISIBLE);
            // An open delete area closes, and a long press does nothing, while selecting.
            deleteLayout.setVisibility(View.GONE);
            // Cleared because a recycled row may still carry the long-press listener set in normal
            // mode.
            convertView.setOnLongClickListener(null);

            if (checkedItemList.contains(clippingItem)) {
                selectedIcon.setImageResource(R.drawable.blue_tick_box);
            } else {
                selectedIcon.setImageResource(R.drawable.tick_box);
            }

            // The toggle changes only the list. The redraw from notifyDataSetChanged then swaps
            // the tick image on this row.
            convertView.setOnClickListener(v -> {
                if (checkedItemList.contains(clippingItem)) {
                    checkedItemList.remove(clippingItem);
                }
                else {
                    checkedItemList.add(clippingItem);
                }

                notifyDataSetChanged();

                if (onItemSelectListener != null)
                    onItemSelectListener.onItemClicked();
            });

        } else {
            selectedIcon.setVisibility(View.GONE);

            convertView.setOnClickListener(v -> {
                // A normal tap also closes any open delete area, on whichever row it is.
                setDeleteMode(false);

                if (onItemClickListener != null)
                    onItemClickListener.onItemClicked(position);
            });

            convertView.setOnLongClickListener(v -> {
                // Opens the delete area on this row only. A long press on another row moves it
                // there, since only one position is stored.
                setDeleteMode(true, position);

                return true;
            });

            // delete layout
            if ((deleteMode) && (deletePosition == position)) {
                deleteLayout.setVisibility(View.VISIBLE);
                deleteLayout.setOnClickListener(v -> {
                    // delete item
                    SmediaCropDatabaseHelper.getInstance(getContext()).deleteClippingItem(clippingItem);
                    remove(clippingItem);
                    setDeleteMode(false);
                });

            } else {
                deleteLayout.setVisibility(View.GONE);
            }

            selectedIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    public List<ClippingItem> getCheckedItemList() {
        // Returns the adapter's own list rather than a copy, so a caller who changes it also
        // changes which rows show as checked.
        return checkedItemList;
    }

    public boolean hasCheckedItems() {
        return !checkedItemList.isEmpty();
    }

    private void clearCheckedItemList() {
        checkedItemList.clear();
        notifyDataSetChanged();
    }

    public void toggleSelectMode() {
        // Entering or leaving select mode drops every check, so a new selection always starts
        // empty.
        selectMode = !selectMode;
        clearCheckedItemList();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    private void setDeleteMode(boolean state, int position) {
        deleteMode = state;
        deletePosition = position;
        notifyDataSetChanged();
    }

    /**
     * Keeps deletePosition; the area shows only while deleteMode is true.
     */
    private void setDeleteMode(boolean state) {
        deleteMode = state;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }
}
