/*
 * Shows one switch per publication, in one of two modes chosen at construction. In download mode,
 * a toggle sets the publication's auto-download flag and appends it to the static publications
 * lists of AutoDownloadSettingsActivity and AutoDownloadFragment; nothing is saved here. In
 * notification mode, a toggle sets the notification flag and calls save at once. save registers
 * the device with every enabled publication code through Retrieve and, on success, writes all
 * publications to the database on its write executor. Going offline or a failed registration ends
 * in an error alert.
 */
package com.veldatra.wan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldatra.wan.AnalyticsManager;
import com.veldatra.wan.activity.AutoDownloadSettingsActivity;
import com.veldatra.wan.database.Publication;
import com.veldatra.wan.database.WANDatabase;
import com.veldatra.wan.fragment.AutoDownloadFragment;
import com.veldatra.wan.network.Retrieve;
import com.veldatra.wan.network.RetrieveImp;
import com.dorvinor.util.Alert;
import com.dorvinor.util.NetworkCheck;
import com.dordator.R;

import java.util.ArrayList;
import java.util.List;

public class EditionSelectorRecyclerAdapter extends RecyclerView.Adapter<EditionSelectorRecyclerAdapter.ViewHolder> {
    /**
     * True for auto-download switches and false for push-notification switches; it is fixed for
     * the adapter's life.
     */
    private boolean isDownload;
    private Activity activity;
    /**
     * The switches change these objects in place, and save and savePreference read them back, so
     * this list holds the working state.
     */
    private List<Publication> publications;
    /**
     * Collects publications whose notifications were on when bound or were toggled. save() reads
     * the codes from the whole list, whether its rows were bound or not.
     */
    private List<Publication> selectedPublications = new ArrayList<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvEditionSelector;
        private SwitchCompat switchCompat;

        public ViewHolder( View itemView ) {
            super( itemView );
            this.tvEditionSelector = itemView.findViewById( R.id.tv_edition_selector );
            this.switchCompat = itemView.findViewById( R.id.switch_edition_selector );
        }
    }

    public EditionSelectorRecyclerAdapter( Activity activity, final List<Publication> publications, boolean isDownload ) {
        this.activity = activity;
        this.publications = publications;
        this.isDownload = isDownload;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public EditionSelectorRecyclerAdapter.ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {
        View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.edition_setting_selector, parent, false );
        return new EditionSelectorRecyclerAdapter.ViewHolder( view );
    }

    @Override
    public void onBindViewHolder( @NonNull EditionSelectorRecyclerAdapter.ViewHolder holder, int position ) {
        final Publication publication = this.publications.get( position );
        // A null entry is skipped, which leaves the holder showing whatever it last bound.
        if ( publication != null ) {
            holder.tvEditionSelector.setText( publication.getName() );
            // A recycled holder's listener belongs to the publication it showed before.
            holder.switchCompat.setOnCheckedChangeListener( null );

            if( this.isDownload ) {
                holder.switchCompat.setChecked( publication.isAutoDownload() );
            }
            else{
                holder.switchCompat.setChecked( publication.isReceiveNotification() );
                if ( publication.isReceiveNotification() ) {
                    // Rebinding an enabled row appends it again, so this list may hold the same
                    // publication more than once.
                    this.selectedPublications.add( publication );
                }
            }

            // Attached only after setChecked, so binding a row changes no flag and sends no
            // registration; only user toggles run this.
            holder.switchCompat.setOnCheckedChangeListener( ( compoundButton, checked ) -> {
                if( this.isDownload ){
                    publication.setAutoDownload( checked );
                    AutoDownloadSettingsActivity.publications.add( publication );
                    // The same object is appended to both static lists on every toggle, even when
                    // it is switched back to its starting state.
                    AutoDownloadFragment.publications.add( publication );
                }
                else {
                    publication.setReceiveNotification( checked );
                    this.selectedPublications.add( publication );
                    // Each notification toggle calls save at once; the in-memory flag is already
                    // changed whether or not registration later succeeds.
                    this.save();
                    if ( checked ) {
                        new AnalyticsManager( this.activity ).logEvent( AnalyticsManager.Payload.SETTINGS_NOTIFICATION.settingsNotificationEvent( "Push Notifications - Digital Edition - Enabled " + publication.getName() ) );
                    } else {
                        new AnalyticsManager( this.activity ).logEvent( AnalyticsManager.Payload.SETTINGS_NOTIFICATION.settingsNotificationEvent( "Push Notifications - Digital Edition - Disabled " + publication.getName() ) );
                    }
                }
            } );
        }
    }

    /**
     * When offline, only the error alert is shown. When online, the device is registered with the
     * codes of all publications whose notifications are on. If none are on, an empty list is sent.
     * The database is updated only after registration succeeds.
     */
    public void save() {
        NetworkCheck networkCheck = new NetworkCheck();
        // Any network state other than NOT_CONNECTED counts as online.
        if ( NetworkCheck.NetworkStateEnum.NOT_CONNECTED != networkCheck.checkInternet( this.activity ) ) {
            ArrayList<String> arrayList = new ArrayList<>();
            for ( Publication publication : this.publications ) {
                if ( publication.isReceiveNotification() ) {
                    arrayList.add( publication.getPublicationCode() );
                }
            }
            Retrieve retrieve = new Retrieve( this.activity, new RetrieveImp() {
                @Override
                public void registeredDeviceNotificationSuccess() {
                    EditionSelectorRecyclerAdapter.this.savePreference();
                }

                @Override
                public void registeredDeviceNotificationFail() {
                    EditionSelectorRecyclerAdapter.this.alert();
                }
            } );
            retrieve.registerDeviceNotification( arrayList );
        }
        else {
            this.alert();
        }
    }

    private void savePreference() {
        // Copies the whole list into an array for updatePublications, so every publication is
        // written, not only the toggled ones, with the flags the switches set.
        final Publication[ ] publications = new Publication[ this.publications.size() ];
        for ( int i = 0; i < this.publications.size(); i++ ) {
            publications[ i ] = this.publications.get( i );
        }
        // The write runs on the database executor rather than on the calling thread.
        WANDatabase.databaseWriteExecutor.execute( () -> WANDatabase.getInstance( this.activity ).wanDao().updatePublications( publications ) );
    }

    private void alert() {
        // Posted to the UI thread because it can be reached from a Retrieve callback; the dialog's
        // click does nothing.
        this.activity.runOnUiThread( () -> new Alert( this.activity ).showAlert( "Error", "Couldn't save preferences. Please try again", new Alert.AlertOnClick() {
            @Override
            public void onClick() {

            }
        } ) );
    }

    @Override
    public int getItemCount() {
        return this.publications.size();
    }
}
