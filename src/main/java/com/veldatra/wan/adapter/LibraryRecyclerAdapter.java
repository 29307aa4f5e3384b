/*
 * Lists downloaded editions as cover cards, lets the user delete them or open them in the reader,
 * and reports reader activity to analytics. Binding sets each card's cover, label and delete-mode
 * look. A tap then either deletes the edition or opens the reader, depending on the mode. Opening
 * stores the chosen edition in a field and passes this adapter to
 * SmediaReaderActivity.getSmediaInstance, so the Analytics callbacks that follow all read that
 * edition. Those callbacks also share section, page and article fields that earlier callbacks set,
 * so events logged before those fields are set carry null or 0.
 */
package com.veldatra.wan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.activity.SmediaReaderActivity;
import com.sellebex.CONFIG;
import com.veldatra.wan.AnalyticsManager;
import com.veldatra.wan.AnalyticsManager.Payload;
import com.veldatra.wan.CONST;
import com.veldatra.wan.activity.LibraryActivity;
import com.veldatra.wan.database.Edition;
import com.veldatra.wan.database.WANDatabase;
import com.quarevex.FragmentHandler;
import com.tallalin.Analytics;
import com.dorvinor.util.FileUtil;
import com.squareup.picasso.Picasso;
import com.dordator.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

public class LibraryRecyclerAdapter extends RecyclerView.Adapter<LibraryRecyclerAdapter.ViewHolder> implements Analytics {

    /**
     * The caller's list is kept as is, not copied, and deleteEdition removes items from it, so the
     * caller sees the removals too.
     */
    private final List<Edition> allEditions;
    private final LibraryActivity activity;
    /**
     * Fixed for the adapter's lifetime. True means delete mode, with an overlay and a delete icon,
     * and taps on the card are ignored. False means read mode.
     */
    private final boolean isDeletable;
    /**
     * Last edition opened through openPDFReader. Every Analytics callback reads it, so they assume
     * a reader was opened from this adapter.
     */
    private Edition edition;
    /**
     * Set by pageViewSection and jumpToSection, then reused by openNav and the clipping events.
     */
    private int pageNumber;
    /**
     * The article fields are set by openArticle with "none" for empty values, and shareArticle
     * reuses them.
     */
    private String sectionName, articleId, articleTitle, author;

    public LibraryRecyclerAdapter(LibraryActivity activity, List<Edition> allEditions, boolean isDeletable) {
        this.activity = activity;
        this.allEditions = allEditions;
        this.isDeletable = isDeletable;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LibraryRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_item, parent, false);
        return new LibraryRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Edition edition = allEditions.get(position);
        // Loads the full-size cover by dropping every "_small" from the URL, so "cover_small.jpg"
        // becomes "cover.jpg".
        Picasso.get().load(edition.getCoverURL().replace("_small", "")).into(holder.ivLibItem);
        holder.tvLibItem.setText(edition.getLibString());
        // Both branches set the overlay and the icon's visibility, so each bound card matches the
        // adapter's mode.
        if (isDeletable) {
            holder.viewOverlay.setBackgroundColor(activity.getResources().getColor(R.color.lib_overlay));
            holder.ivLibDeleteItem.setVisibility(View.VISIBLE);
            Picasso.get().load(R.drawable.delete).into(holder.ivLibDeleteItem);
        } else {
            holder.viewOverlay.setBackgroundColor(Color.TRANSPARENT);
            holder.ivLibDeleteItem.setVisibility(View.GONE);
        }
        // Attached in both modes, but in read mode the icon is GONE and cannot be tapped.
        holder.ivLibDeleteItem.setOnClickListener(view -> deleteEdition(edition));
        holder.cvLib.setOnClickListener(view -> {
            if(!isDeletable) {
                openPDFReader(edition);
            }
        });
    }

    private void deleteEdition(Edition edition) {
        // The state change, file removal and database update run on a new single-thread executor.
        // The list update below does not wait for them. Because the state is set before update(),
        // the stored row holds ENTITLED.
        Executors.newSingleThreadExecutor().execute(() -> {
            edition.setEditionState(Edition.EditionState.ENTITLED);
            FileUtil.deleteEdition(activity, CONST.dirName, edition.getEditionID());
            WANDatabase.getInstance(activity).wanDao().update(edition);
        });
        // List.remove(Object) drops the first element equal to this edition, and the whole grid is
        // then redrawn.
        allEditions.remove(edition);
        notifyDataSetChanged();
        // When the last card is removed, the activity is told to show its empty state.
        if (allEditions.isEmpty()) {
            activity.onEmptyState();
        }

        // The label is "publication name - lib string".
        new AnalyticsManager(activity).logEvent(Payload.LIBRARY.libraryEvent("Edition", "Delete",
                edition.getPublicationName() + " - " + edition.getLibString()));
    }

    private void openPDFReader(Edition edition) {
        // Gives today's date as yyyy-MM-dd in the default locale.
        String todaysDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // The path is the publication name, lowercased with its spaces turned into dashes, plus
        // "/" and the date. For example, "Daily News" becomes "daily-news/" followed by today's
        // date.
        new AnalyticsManager(activity).logNielsenEvent(edition.getPublicationName().toLowerCase().replace(" ", "-") + "/" + todaysDate);
        new AnalyticsManager(activity).logEvent(Payload.LIBRARY.libraryEvent("User", "Click",
                "Read " + edition.getPublicationName() + " - " + edition.getLibString()));

        // Must be set before the reader starts, because the callbacks it makes on this adapter
        // read this field.
        this.edition = edition;
        // A global static setting. It is reused below as both the publisher extra and the
        // folder_name extra.
        CONFIG.MAIN_FOLDER = "WAN";
        SmediaReaderActivity smediaReaderActivity = SmediaReaderActivity.getSmediaInstance(this);
        Intent reader_intent = new Intent(activity, smediaReaderActivity.getClass());
        Bundle bundle = new Bundle();
        // The edition ID serves as both the file key and the newsfeed ID.
        bundle.putString("file_key", edition.getEditionID());
        bundle.putString("newsfeed_id", edition.getEditionID());
        bundle.putString("date_info", edition.getPublicationDate());
        bundle.putString("publisher", CONFIG.MAIN_FOLDER);
        bundle.putString("publication", FragmentHandler.ARTICLENAME);
        bundle.putString("folder_name", CONFIG.MAIN_FOLDER);
        bundle.putString("copy_right_new", CONFIG.COPYRIGHT_STR);
        bundle.putBoolean("article_box_enabled", CONFIG.SHOW_ARTICLE_BOX);
        bundle.putString("isMagazine", "true");
        reader_intent.putExtras(bundle);
        // Needed when starting an activity from a context outside an existing task.
        reader_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(reader_intent);
    }

    @Override
    public int getItemCount() {
        return Math.max(allEditions.size(), 0);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final CardView cvLib;
        private final TextView tvLibItem;
        private final ImageView ivLibItem, ivLibDeleteItem;
        private final View viewOverlay;

        public ViewHolder(View itemView) {
            super(itemView);
            cvLib = itemView.findViewById(R.id.cv_lib);
            ivLibItem = itemView.findViewById(R.id.iv_lib_item);
            ivLibDeleteItem = itemView.findViewById(R.id.iv_lib_delete_item);
            tvLibItem = itemView.findViewById(R.id.tv_lib_item);
            viewOverlay = itemView.findViewById(R.id.view_lib_overlay);
        }
    }

    //Analytics
    @Override
    public void pageViewSection(String editionID, String sectionName, int pageNumber) {
        // Stored so that later events without these arguments (openNav, clippings, articles)
        // report the current section and page.
        this.pageNumber = pageNumber;
        this.sectionName = sectionName;

        //Digital Edition Event
        new AnalyticsManager(activity).logEvent(Payload.DIGITAL_EDITION.veldaTraEvent(edition.getPublicationCode(), edition.getPublicationName(), sectionName, edition.getLibString(), edition.getEditionDateShort(), String.valueOf(pageNumber)));
    }

    @Override
    public void jumpToSection(String editionID, String sectionName, int pageNumber) {
        // Updates the same shared fields as pageViewSection, but logs only the section selection.
        this.pageNumber = pageNumber;
        this.sectionName = sectionName;

        new AnalyticsManager(activity).logEvent(Payload.DIGITAL_EDITION_SECTION.veldaTraSelectSection(edition.getPublicationCode(), sectionName));
    }

    @Override
    public void openArticle(String articleId, String articleTitle, String author) {
        // The "none" substitutes are stored for shareArticle. The two events below get the
        // parameters exactly as passed.
        this.articleId = articleId.isEmpty() ? "none" : articleId;
        this.articleTitle = articleTitle.isEmpty() ? "none" : articleTitle;
        this.author = author.isEmpty() ? "none" : author;

        // Opening an article logs two events with the same fields: an article open and an article
        // read.
        new AnalyticsManager(activity).logEvent(Payload.EDITION_ARTICLE.veldaTraArticle(edition.getPublicationCode(), edition.getPublicationName(), sectionName, edition.getLibString(), edition.getEditionDateShort(), articleId, articleTitle, author));

        new AnalyticsManager(activity).logEvent(Payload.EDITION_ARTICLE.veldaTraArticleRead(edition.getPublicationCode(), edition.getPublicationName(), sectionName, edition.getLibString(), edition.getEditionDateShort(), articleId, articleTitle, author));
    }

    @Override
    public void shareArticle() {
        // Reuses the article fields from the last openArticle call.
        new AnalyticsManager(activity).logEvent(Payload.EDITION_ARTICLE.veldaTraArticleShare(edition.getPublicationCode(), edition.getPublicationName(), sectionName, edition.getLibString(), edition.getEditionDateShort(), articleId, articleTitle, author));
    }

    @Override
    public void openThumbnail() {

        new AnalyticsManager(activity).logEvent(Payload.EDITION_THUMBNAIL.veldaTraThumbnail(edition.getPublicationCode(), edition.getPublicationName(), edition.getLibString(), edition.getEditionDateShort()));
    }

    @Override
    public boolean openWebLink(String editionID, int pageNumber, String url) {

        // The page number comes from this call's argument, not from the stored field.
        new AnalyticsManager(activity).logEvent(Payload.EDITION_ARTICLE.veldaTraExternalLinkEvent(edition.getPublicationCode(), edition.getPublicationName(), sectionName, edition.getLibString(), edition.getEditionDateShort(), String.valueOf(pageNumber), "Leave Site", url));

        return false;
    }

    @Override
    public void openNav() {
        new AnalyticsManager(activity).logEvent(Payload.DIGITAL_EDITION.veldaTraOpenNav(edition.getPublicationCode(), edition.getPublicationName(), sectionName, edition.getLibString(), edition.getEditionDateShort(), String.valueOf(pageNumber)));
    }

    @Override
    public void pageViewPuzzle(String editionID, String sectionName, int pageNumber) {
        // Its arguments are ignored and the shared section and page fields are left unchanged.
        new AnalyticsManager(activity).logEvent(Payload.EDITION_PUZZLES.veldaTraPuzzle(edition.getPublicationCode(), edition.getPublicationName(), edition.getLibString(), edition.getEditionDateShort()));
    }

    @Override
    public void openPuzzleLink(String url, Activity activity) {
        // The first matching substring picks the payload, so a URL with both "wordsearch" and
        // "sudoku" counts as a word search. Any URL that matches none of them is logged as a
        // crossword.
        if (url.contains("wordsearch")) {
            new AnalyticsManager(activity).logEvent(Payload.EDITION_WORD_SEARCH.puzzleEvent(edition.getPublicationCode(), edition.getPublicationName(), edition.getLibString(), edition.getEditionDateShort(), url));
        } else if (url.contains("sudoku")) {
            new AnalyticsManager(activity).logEvent(Payload.EDITION_SUDOKU.puzzleEvent(edition.getPublicationCode(), edition.getPublicationName(), edition.getLibString(), edition.getEditionDateShort(), url));
        } else if (url.contains("targettime")) {
            new AnalyticsManager(activity).logEvent(Payload.EDITION_JUMBLE_WORD.puzzleEvent(edition.getPublicationCode(), edition.getPublicationName(), edition.getLibString(), edition.getEditionDateShort(), url));
        } else {
            new AnalyticsManager(activity).logEvent(Payload.EDITION_CROSSWORD.puzzleEvent(edition.getPublicationCode(), edition.getPublicationName(), edition.getLibString(), edition.getEditionDateShort(), url));
        }
    }

    @Override
    public void clickedOnClip() {
        // For example, page 3 gives the label "Clip Take Daily News - <lib string> - 3", using the
        // page from the last section callback.
        new AnalyticsManager(activity).logEvent(Payload.EDITION_ARTICLE.veldaTraClippingClicked(edition.getPublicationCode(), edition.getPublicationName(), sectionName, edition.getLibString(), edition.getEditionDateShort(), "Clip Take " + edition.getPublicationName() + " - " + edition.getLibString() + " - " + pageNumber, String.valueOf(pageNumber)));
    }

    @Override
    public void clickedOnClipShare() {
        new AnalyticsManager(activity).logEvent(Payload.EDITION_ARTICLE.veldaTraClippingShare(edition.getPublicationCode(), edition.getPublicationName(), sectionName, edition.getLibString(), edition.getEditionDateShort(), "Clip Take " + edition.getPublicationName() + " - " + edition.getLibString() + " - " + pageNumber, String.valueOf(pageNumber)));
    }
}
