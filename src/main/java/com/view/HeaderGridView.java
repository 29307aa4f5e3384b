/*
 * Shows header views above a GridView's items by wrapping the caller's adapter: setAdapter keeps
 * the real adapter and, when headers exist, hands the grid a HeaderAdapter. The HeaderAdapter
 * reserves one full row of cells per header ahead of the real items and shifts every later
 * position back by that many cells before delegating. Headers must be added before setAdapter,
 * because the wrap is decided only at that call. The column count is read on every lookup, so the
 * header cell count follows the grid's current layout.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above its items. Each header takes one whole row, so the real
 * items start after headers times columns positions.
 */
public class HeaderGridView extends GridView {

    /**
     * Headers in display order; header i fills row i of the grid.
     */
    private final List<View> headers = new ArrayList<>();
    /**
     * When cleared, the cell at position 0 is disabled, so the first header row cannot be clicked
     * or selected.
     */
    private boolean firstHeaderSelectable = true;
    /**
     * The unwrapped adapter, kept so callers can reach item data without the header offset.
     */
    private ListAdapter realAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeaderView(View view) {
        headers.add(view);
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    public void setFirstHeaderViewUnSelectable() {
        firstHeaderSelectable = false;
    }

    public ListAdapter getRealAdapter() {
        return realAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        realAdapter = adapter;
        // With no headers the adapter is used as is; headers added after this call are ignored
        // until setAdapter runs again.
        super.setAdapter(headers.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    private int columns() {
        // Clamps a zero or negative column count to 1, which keeps the modulo and division on
        // positions defined.
        return Math.max(1, getNumColumns());
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        private int headerCells() {
            // Example: 1 header on a 4-column grid gives 4 header cells, so real item 0 sits at
            // grid position 4.
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            // Header cells report id -1 and a null item, so click handlers can tell them apart
            // from real items.
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerCells()) {
                // Only the leftmost cell of a header row is enabled; the filler cells beside it
                // are not. With 4 columns, positions 0 and 4 are enabled and 1 to 3 are not, and
                // position 0 is enabled only while the first header is selectable.
                return position % columns() == 0 && (position > 0 || firstHeaderSelectable);
            }
            return adapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // One extra view type is reserved for header cells, so their views are never recycled
            // into real item slots.
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells use type index equal to the real adapter's type count, which is just
            // past the range the real adapter uses.
            return position < headerCells() ? adapter.getViewTypeCount() : adapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return adapter.getView(position - headerCells(), convertView, parent);
            }
            // A new cell is built on every call, and the recycled convertView is ignored, so a
            // header's holder is always fresh.
            FrameLayout cell = new FrameLayout(parent.getContext());
            if (position % columns() == 0) {
                // The header spans the whole row; its cell draws outside its own column.
                View header = headers.get(position / columns());
                // A view can have only one parent, so the header is taken out of the cell that
                // last held it before it is added again.
                if (header.getParent() != null) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                cell.setClipChildren(false);
                // The header takes the grid's full width, not the cell's, so it covers the whole
                // row.
                cell.addView(header, new FrameLayout.LayoutParams(HeaderGridView.this.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return cell;
        }
    }
}
