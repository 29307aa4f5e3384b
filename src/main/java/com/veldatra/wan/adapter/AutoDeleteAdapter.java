/*
 * Lists the edition-keeping choices as rows and puts a checkmark on the one stored under the
 * "autoDownload" preference. Tapping a row stores its value and redraws the list so the checkmark
 * moves.
 */
package com.veldatra.wan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinor.util.Preference;
import com.dordator.R;

public class AutoDeleteAdapter extends RecyclerView.Adapter<AutoDeleteAdapter.ViewHolder> {
    /**
     * Counts of editions to keep, one per row; 0 means keep all editions.
     */
    private int[] days;
    private Preference preference;

    public AutoDeleteAdapter( Activity activity, final int[] days ) {
        this.days = days;
        this.preference = new Preference( activity );
    }

    @NonNull
    @Override
    public AutoDeleteAdapter.ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {
        View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.auto_delete_item, parent, false );
        return new AutoDeleteAdapter.ViewHolder( view );
    }

    @Override
    public void onBindViewHolder( @NonNull AutoDeleteAdapter.ViewHolder holder, final int position ) {
        // For example, 0 shows "Keep all editions" and 5 shows "Keep last 5 editions".
        if( this.days[ position ] == 0 ){
            holder.textView.setText( "Keep all editions" );
        }
        else {
            holder.textView.setText( "Keep last " + this.days[ position ] + " editions" );
        }

        // Only a row whose value equals the stored setting shows the checkmark; if the array held
        // a value twice, both rows would show it.
        if( this.preference.getAutoDeleteInt( "autoDownload" ) != this.days[ position ] ){
            holder.imageView.setVisibility( View.GONE );
        }
        else{
            holder.imageView.setVisibility( View.VISIBLE );
        }

        holder.linearLayout.setOnClickListener( view -> {
            // Stores the tapped row's count and rebinds every row, so the old checkmark is hidden
            // and the new one shown.
            this.preference.setInteger( "autoDownload", this.days[ position ] );
            this.notifyDataSetChanged();
        } );
    }

    @Override
    public int getItemCount() {
        return this.days.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private LinearLayout linearLayout;
        private ImageView imageView;

        public ViewHolder( View itemView ) {
            super( itemView );
            this.textView = itemView.findViewById( R.id.tv_auto_delete );
            this.imageView = itemView.findViewById( R.id.iv_auto_delete );
            this.linearLayout = itemView.findViewById( R.id.ll_auto_delete );
        }
    }
}
