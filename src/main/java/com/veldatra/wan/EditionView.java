/*
 * Shows one newspaper edition as a tappable tile and drives its download, unzip and reader launch.
 * setEdition paints the cover, title and a state-specific progress ring from the Edition's stored
 * state. buttonClicked or startAutoDownload creates a DownloadEdition and checks the network
 * before fetching. DownloadEdition then calls back into this view as a ProgressListener: each
 * callback writes the new state to the database on its write executor, repaints on the UI thread
 * and forwards the event to the NewsStandUpdate host. Once the edition is READ, a tap opens the
 * reader, and the Analytics callbacks log reader events using the last section, page and article
 * this view recorded.
 */
package com.veldatra.wan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.activity.SmediaReaderActivity;
import com.sellebex.CONFIG;
import com.veldatra.wan.database.Edition;
import com.veldatra.wan.database.WANDatabase;
import com.veldatra.wan.fragment.NewsStandFragment;
import com.veldatra.wan.network.DownloadEdition;
import com.tallalin.Analytics;
import com.dorvinor.util.Alert;
import com.dorvinor.util.FileUtil;
import com.dorvinor.util.NetworkCheck;
import com.dorvinor.util.Preference;
import com.dorvinor.util.UnzipUtil;
import com.squareup.picasso.Picasso;
import com.dordator.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EditionView extends FrameLayout implements View.OnClickListener, DownloadEdition.ProgressListener,
        Analytics {
    /**
     * ivDownload is the action icon over the ring: a download arrow while not yet read, a read
     * icon once READ.
     */
    private ImageView ivDownload;
    private TextView tvFileSize, tvName, tvState;
    private FrameLayout flEditionView;
    private ImageView ivPreview;
    private LinearLayout llDownloadProgress;
    /**
     * progressBar shows a determinate ring, while progressBar2 replaces it during PROCESSING
     * (unzipping).
     */
    private ProgressBar progressBar;
    private ProgressBar progressBar2;
    private ImageView ivPbBg;
    private Edition edition;
    /**
     * Stays null until a download is started from this view; setEdition and buttonClicked use null
     * to mean no download from this view.
     */
    private DownloadEdition downloadEdition;
    /**
     * One-shot flag, so startAutoDownload validates and fetches only on its first call for this
     * view.
     */
    private boolean isAutoDownload = true;

    private NewsStandUpdate newsStandUpdate;
    /**
     * progress holds the last computed percentage (0 to 100), reused when setEdition repaints a
     * DOWNLOADING edition; pageNumber and the strings below hold the last reader position and
     * article for later analytics events.
     */
    private int progress, pageNumber = 0;
    private Activity activity;
    private String sectionName = "", articleId = "", articleTitle = "", author = "";
    private View mask;

    public EditionView(Context context) {
        super(context);
        init();
    }

    public EditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EditionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The view must be inflated with an Activity context; any other Context fails this cast.
        activity = (Activity) getContext();
        inflate(getContext(), R.layout.edition_layout, this);

        flEditionView = findViewById(R.id.fl_edition_view);
        ivPreview = findViewById(R.id.iv_preview);
        ivDownload = findViewById(R.id.iv_edition_download);
        tvFileSize = findViewById(R.id.tv_file_size);
        tvName = findViewById(R.id.tv_name);
        tvState = findViewById(R.id.tv_edition_state);
        mask = findViewById(R.id.mask);
        llDownloadProgress = findViewById(R.id.ll_download_progress);
        ivPbBg = findViewById(R.id.iv_edition_pb_bg);
        ivDownload = findViewById(R.id.iv_edition_download);
        progressBar = findViewById(R.id.pb_edition);
        progressBar2 = findViewById(R.id.pb2_edition);

        flEditionView.setOnClickListener(this);
    }

    /**
     * Must be set before a download runs, because most progress callbacks call this listener
     * without a null check.
     */
    public void setNewsStandImp(NewsStandUpdate newsStandImp) {
        this.newsStandUpdate = newsStandImp;
    }

    /**
     * Can be called again for the same view, for example when the list rebinds; it repaints from
     * edition.getEditionState() and the stored progress field.
     */
    public void setEdition(Edition edition, boolean isHero) {

        this.edition = edition;

        // The hero or regular layout is chosen only when no download has started from this view,
        // so a rebind mid-download keeps the progress row as it is.
        if (downloadEdition == null)
            if (isHero) {
                tvName.setVisibility(GONE);
                llDownloadProgress.setVisibility(VISIBLE);
            } else {
                tvName.setVisibility(VISIBLE);
                llDownloadProgress.setVisibility(GONE);
            }

        // Every "_small" in the cover URL is removed before loading into the preview.
        Picasso.get().load(edition.getCoverURL().replace("_small", "")).into(ivPreview);

        Calendar c = Calendar.getInstance();
        // The title follows the device's current day, not the edition's date.
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

        // Publication codes WAN and WANST (any case) get one of two fixed titles by weekday; any
        // other publication shows its own name.
        if (edition.getPublicationCode().equalsIgnoreCase("WAN") ||
                edition.getPublicationCode().equalsIgnoreCase("WANST")) {
            if (dayOfWeek == Calendar.SUNDAY) {
                tvName.setText("The Sunday Times");
            } else {
                tvName.setText("The West Australian");
            }
        } else {
            tvName.setText(edition.getPublicationName());
        }

        // States with no case here, such as PAUSE and QUEUED, leave the views as the previous
        // binding or callback left them.
        switch (edition.getEditionState()) {
            case ENTITLED:
            case NOT_ENTITLED:
            case LOCK:
                tvState.setVisibility(GONE);
                // Not-yet-downloaded states show the size and a full white ring, so the ring reads
                // as the button outline rather than progress.
                tvFileSize.setText(edition.getFileSize() + " MB");
                ivPbBg.setVisibility(VISIBLE);
                ivPbBg.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
                progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(100);
                progressBar2.setVisibility(GONE);
                ivDownload.setVisibility(VISIBLE);
                ivDownload.setColorFilter(ContextCompat.getColor(getContext(), R.color.dordaTorBlue));
                Picasso.get().load(R.drawable.wan_download).into(ivDownload);
                break;
            case DOWNLOADING:
                ivPbBg.setVisibility(VISIBLE);
                ivPbBg.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
                progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(progress);
                ivDownload.setVisibility(VISIBLE);
                ivDownload.setColorFilter(ContextCompat.getColor(getContext(), R.color.dordaTorBlue));
                Picasso.get().load(R.drawable.wan_download).into(ivDownload);
                break;
            // PROCESSING swaps the determinate ring for progressBar2 while the archive is being
            // unzipped.
            case PROCESSING:
                ivPbBg.setVisibility(VISIBLE);
                ivPbBg.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
                progressBar.setVisibility(GONE);
                progressBar2.setVisibility(VISIBLE);
                ivDownload.setVisibility(VISIBLE);
                ivDownload.setColorFilter(ContextCompat.getColor(getContext(), R.color.dordaTorBlue));
                break;
            // READ inverts the colours, with a blue ring and a white read icon, which matches what
            // readyToRead draws.
            case READ:
                ivPbBg.setVisibility(VISIBLE);
                ivPbBg.setColorFilter(ContextCompat.getColor(getContext(), R.color.dordaTorBlue));
                ivDownload.setVisibility(VISIBLE);
                ivDownload.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
                Picasso.get().load(R.drawable.wan_read).into(ivDownload);
                progressBar2.setVisibility(GONE);
                break;
            default:
                break;
        }

        refreshDrawableState();
        invalidate();
        ivPreview.invalidate();
    }

    @Override
    public void onClick(View view) {
        // Publishes the tapped edition through a static field, then clears the stored selection
        // and marks this publication code as selected in the database; both writes run on the
        // database executor and are submitted in this order.
        NewsStandFragment.edition = edition;
        WANDatabase.databaseWriteExecutor.execute(() -> WANDatabase.getInstance(getContext()).wanDao().flushSelected());
        WANDatabase.databaseWriteExecutor.execute(() -> WANDatabase.getInstance(getContext()).wanDao().setSelected(edition.getPublicationCode()));
    }

    /**
     * Precondition: downloadEdition must already be set; both callers create it first. On mobile
     * data nothing happens unless the stored "is4GEnabled" flag is on; then a stored count of
     * downloaded editions equal to or above the stored limit shows an alert instead. For example,
     * with limit 3 and count 3 the alert shows, and with count 2 the fetch goes ahead. Any
     * connected state other than MOBILE fetches at once.
     */
    private void validateAndDownload() {
        Preference preference = new Preference(activity);
        NetworkCheck.NetworkStateEnum nse = new NetworkCheck().checkInternet(getContext());
        if (nse == NetworkCheck.NetworkStateEnum.NOT_CONNECTED) {
            showAlert(getResources().getString(R.string.no_internet_title), getResources().getString(R.string.no_internet_desc));
        } else if (nse == NetworkCheck.NetworkStateEnum.MOBILE) {
            if (preference.getMobile("is4GEnabled")) {
                if (preference.getInteger("editionDownloaded") >= preference.getInteger("downloadLimit"))
                    showAlert(getResources().getString(R.string.download_limit_title), getResources().getString(R.string.download_limit_body));
                else {
                    // fetchURL runs on the database write executor, off the UI thread.
                    WANDatabase.databaseWriteExecutor.execute(() -> downloadEdition.fetchURL());
                }
            }
        } else {
            WANDatabase.databaseWriteExecutor.execute(() -> downloadEdition.fetchURL());
        }

    }

    private void showAlert(String title, String body) {
        Alert alert = new Alert(activity);
        // The alert's click handler is empty, so dismissing it only closes it.
        alert.showAlert(title, body, new Alert.AlertOnClick() {
            @Override
            public void onClick() {

            }
        });

    }

    /**
     * ENTITLED builds a new DownloadEdition on every tap, while PAUSE reuses the earlier one, or
     * builds one for an edition paused before this view was bound. NOT_ENTITLED, LOCK and
     * PROCESSING do nothing.
     */
    public void buttonClicked() {
        if (edition != null) {
            if (edition.getEditionState() == Edition.EditionState.ENTITLED
                    || (edition.getEditionState() == Edition.EditionState.PAUSE && downloadEdition == null))
                downloadEdition = new DownloadEdition(activity, edition, this);
            // QUEUED only shows a toast; DOWNLOADING pauses through this view's existing
            // DownloadEdition; READ opens the reader.
            switch (edition.getEditionState()) {
                case PAUSE:
                case ENTITLED:
                    validateAndDownload();
                    break;
                case QUEUED:
                    Toast.makeText(getContext(), "Edition is Queued", Toast.LENGTH_SHORT).show();
                    break;
                case DOWNLOADING:
                    // An edition that was already DOWNLOADING when bound has no DownloadEdition on
                    // this view, so the tap does nothing.
                    if (downloadEdition != null)
                        downloadEdition.pauseDownload();
                    break;
                case READ:
                    readEdition();
                    break;
            }
        }
    }

    public void startAutoDownload() {
        // A new DownloadEdition replaces any earlier one on every call, even after the one-shot
        // flag has been used.
        downloadEdition = new DownloadEdition(activity, edition, this);
        if (isAutoDownload) {
            isAutoDownload = false;
            validateAndDownload();
        }
    }

    /**
     * The edition object itself is changed and written through the DAO on the write executor, so
     * callers on other threads may still see the old state for a moment after this returns.
     */
    private void updateState(Edition edition, Edition.EditionState state) {
        WANDatabase.databaseWriteExecutor.execute(() -> {
            if (state == Edition.EditionState.READ)
                edition.setDownloadDate(System.currentTimeMillis());
            edition.setEditionState(state);
            WANDatabase.getInstance(getContext()).wanDao().update(edition);
        });
    }

    /**
     * Progress callback from DownloadEdition.
     */
    @Override
    public void update(Edition edition, long bytesRead, long contentLength, boolean done) {
        // On completion the archive editionID.zip in the archive directory is unzipped into that
        // same directory. The processing step is skipped when this view's edition is already READ.
        if (done) {
            if (this.edition.getEditionState() != Edition.EditionState.READ)
                processing(edition);

            String url = FileUtil.getArchiveDir(activity, CONST.dirName) + "/" + edition.getEditionID() + ".zip";
            String destinationDir = FileUtil.getArchiveDir(activity, CONST.dirName);
            UnzipUtil unzipUtil = new UnzipUtil();
            unzipUtil.unZipIt(url, destinationDir, () -> {
                updateState(edition, Edition.EditionState.READ);
                // The database write above is asynchronous, so the in-memory state is set here
                // too, so that it already reads READ when readyToRead runs.
                edition.setEditionState(Edition.EditionState.READ);
                readyToRead(edition);
            });
        } else if (contentLength != -1) {
            progress = (int) ((bytesRead * 100) / contentLength);
            downloading();
            newsStandUpdate.downloading(edition);
        }
    }

    @Override
    public void downloadStarted(Edition edition) {
        // The only callback that checks for a null edition and a null listener before using them.
        if (edition != null) {
            updateState(edition, Edition.EditionState.DOWNLOADING);
            if (newsStandUpdate != null)
                newsStandUpdate.downloadStarted(edition);
        }
    }

    @Override
    public void downloadQueued(Edition edition) {
        updateState(edition, Edition.EditionState.QUEUED);
        newsStandUpdate.downloadQueued(edition);
    }

    @Override
    public void cancelled(Edition edition) {
        updateState(edition, Edition.EditionState.PAUSE);
        newsStandUpdate.cancelled(edition);
    }

    /**
     * A failed download goes back to ENTITLED so it can be started again, and the host hears about
     * it through its cancelled callback.
     */
    @Override
    public void error(Edition edition, String message) {
        updateState(edition, Edition.EditionState.ENTITLED);
        newsStandUpdate.cancelled(edition);
    }

    /**
     * Progress can arrive off the main thread, so the view changes are posted with runOnUiThread.
     */
    private void downloading() {
        activity.runOnUiThread(() -> {
            ivPbBg.setVisibility(VISIBLE);
            ivPbBg.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(progress);
            ivDownload.setVisibility(VISIBLE);
            ivDownload.setColorFilter(ContextCompat.getColor(getContext(), R.color.dordaTorBlue));
            Picasso.get().load(R.drawable.wan_download).into(ivDownload);
        });
    }

    /**
     * The state is persisted and the host told before the spinner swap is posted to the UI thread.
     */
    private void processing(Edition edition) {
        updateState(edition, Edition.EditionState.PROCESSING);
        newsStandUpdate.processing(edition);

        activity.runOnUiThread(() -> {
            ivPbBg.setVisibility(VISIBLE);
            ivPbBg.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
            progressBar.setVisibility(GONE);
            progressBar2.setVisibility(VISIBLE);
            ivDownload.setVisibility(VISIBLE);
            ivDownload.setColorFilter(ContextCompat.getColor(getContext(), R.color.dordaTorBlue));
            invalidate();
        });
    }

    /**
     * Hides the size label and the mask and paints the READ look, matching the READ case in
     * setEdition.
     */
    private void readyToRead(Edition edition) {
        newsStandUpdate.ready(edition);

        activity.runOnUiThread(() -> {
            progressBar2.setVisibility(GONE);
            tvFileSize.setVisibility(GONE);
            mask.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(100);
            ivPbBg.setVisibility(VISIBLE);
            ivPbBg.setColorFilter(ContextCompat.getColor(getContext(), R.color.dordaTorBlue));
            ivDownload.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
            Picasso.get().load(R.drawable.wan_read).into(ivDownload);
            ivDownload.setVisibility(VISIBLE);
            invalidate();
        });
    }

    @Override
    public void pageViewSection(String editionName, String name, int pageNumber) {
        this.pageNumber = pageNumber;
        this.sectionName = name;
        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.DIGITAL_EDITION.veldaTraEvent(
                edition.getPublicationCode(),
                edition.getPublicationName(),
                name,
                edition.getLibString(),
                edition.getEditionDateShort(),
                String.valueOf(pageNumber)));
    }

    @Override
    public void pageViewPuzzle(String editionName, String name, int pageNumber) {
        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.EDITION_PUZZLES.veldaTraPuzzle(
                edition.getPublicationCode(),
                edition.getPublicationName(),
                edition.getLibString(),
                edition.getEditionDateShort()));
    }

    @Override
    public void openPuzzleLink(String url, Activity activity) {
        activity.finish();
        if (url.contains("wordsearch")) {
            newsStandUpdate.puzzleClicked("word-search");
            new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.EDITION_WORD_SEARCH.puzzleEvent(
                    edition.getPublicationCode(),
                    edition.getPublicationName(),
                    edition.getLibString(),
                    edition.getEditionDateShort(),
                    url));
        } else if (url.contains("sudoku")) {
            newsStandUpdate.puzzleClicked("sudoku");
            new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.EDITION_SUDOKU.puzzleEvent(
                    edition.getPublicationCode(),
                    edition.getPublicationName(),
                    edition.getLibString(),
                    edition.getEditionDateShort(),
                    url));
        } else if (url.contains("targettime")) {
            newsStandUpdate.puzzleClicked("target");
            new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.EDITION_JUMBLE_WORD.puzzleEvent(
                    edition.getPublicationCode(),
                    edition.getPublicationName(),
                    edition.getLibString(),
                    edition.getEditionDateShort(),
                    url));
        } else {
            newsStandUpdate.puzzleClicked("crossword");
            new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.EDITION_CROSSWORD.puzzleEvent(
                    edition.getPublicationCode(),
                    edition.getPublicationName(),
                    edition.getLibString(),
                    edition.getEditionDateShort(),
                    url));
        }
    }

    @Override
    public void jumpToSection(String editionName, String name, int pageNumber) {
        this.pageNumber = pageNumber;
        this.sectionName = name;
        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.DIGITAL_EDITION_SECTION.veldaTraSelectSection(
                edition.getPublicationCode(), name));
    }

    @Override
    public void openArticle(String articleId, String articleTitle, String author) {
        this.articleId = articleId.isEmpty() ? "none" : articleId;
        this.articleTitle = articleTitle.isEmpty() ? "none" : articleTitle;
        if (author == null) author = "none";
        this.author = author.isEmpty() ? "none" : author;
        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.EDITION_ARTICLE.veldaTraArticle(
                edition.getPublicationCode(),
                edition.getPublicationName(),
                sectionName,
                edition.getLibString(),
                edition.getEditionDateShort(),
                articleId,
                articleTitle,
                author
        ));
        new AnalyticsManager(activity).logEvent(AnalyticsManager.Payload.EDITION_ARTICLE.veldaTraArticleRead(
                edition.getPublicationCode(),
                edition.getPublicationName(),
                sectionName,
                edition.getLibString(),
                edition.getEditionDateShort(),
                articleId,
                articleTitle,
                author
        ));
    }

    @Override
    public void shareArticle() {
        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.EDITION_ARTICLE.veldaTraArticleShare(
                edition.getPublicationCode(),
                edition.getPublicationName(),
                sectionName,
                edition.getLibString(),
                edition.getEditionDateShort(),
                articleId,
                articleTitle,
                author
        ));
    }

    @Override
    public void openThumbnail() {
        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.EDITION_THUMBNAIL.veldaTraThumbnail(
                edition.getPublicationCode(),
                edition.getPublicationName(),
                edition.getLibString(),
                edition.getEditionDateShort()
        ));
    }

    @Override
    public boolean openWebLink(String editionName, int pageNumber, String url) {
        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.DIGITAL_EDITION.veldaTraExternalLinkEvent(
                edition.getPublicationCode(),
                edition.getPublicationName(),
                sectionName,
                edition.getLibString(),
                edition.getEditionDateShort(),
                String.valueOf(pageNumber),
                "Leave Site",
                url));
        return false;
    }

    @Override
    public void openNav() {
        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.DIGITAL_EDITION.veldaTraOpenNav(
                edition.getPublicationCode(),
                edition.getPublicationName(),
                sectionName,
                edition.getLibString(),
                edition.getEditionDateShort(),
                String.valueOf(pageNumber)));
    }

    @Override
    public void clickedOnClip() {
        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.DIGITAL_EDITION.veldaTraClippingClicked(
                edition.getPublicationCode(),
                edition.getPublicationName(),
                sectionName,
                edition.getLibString(),
                edition.getEditionDateShort(),
                "Clip Take " + edition.getPublicationName() + " - " + edition.getLibString() + " - " + pageNumber,
                String.valueOf(pageNumber)));
    }

    @Override
    public void clickedOnClipShare() {
        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.DIGITAL_EDITION.veldaTraClippingShare(
                edition.getPublicationCode(),
                edition.getPublicationName(),
                sectionName,
                edition.getLibString(),
                edition.getEditionDateShort(),
                "Clip Take " + edition.getPublicationName() + " - " + edition.getLibString() + " - " + pageNumber,
                String.valueOf(pageNumber)));
    }

    /**
     * Logs a page-view path built from the publication name, lower-cased with spaces turned into
     * hyphens, followed by today's date in yyyy-MM-dd. For example "City News" becomes
     * "todays-paper/city-news/" plus the date.
     */
    private void readEdition() {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        String date = simpleDateFormat.format(new Date());
        new AnalyticsManager(activity).logNielsenEvent("todays-paper/" + edition.getPublicationName().toLowerCase().replace(" ", "-") + "/" + date);
        new AnalyticsManager(activity).logEvent(AnalyticsManager.Payload.TODAY_PAPER.readEditionEvent(edition.getPublicationCode(), edition.getPublicationName(), edition.getLibString()));
        SharedPreferences settings = activity.getSharedPreferences("COPYRIGHT_TEST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (edition.getPublicationCode().equalsIgnoreCase("WAN")) {
            editor.putString("wan_copyright", "West Australian");
        } else {
            editor.putString("wan_copyright", "The Sunday Times");
        }
        editor.apply();
        // The global folder setting is set before the bundle is built, because the publisher and
        // folder_name extras read it back.
        CONFIG.MAIN_FOLDER = CONST.dirName;
        // The reader class is taken from the instance this call returns, and this view is passed
        // in as its analytics callback.
        SmediaReaderActivity smediaInstance = SmediaReaderActivity.getSmediaInstance(this);

        Intent intent = new Intent(activity, smediaInstance.getClass());
        Bundle b = new Bundle();
        b.putString("file_key", edition.getEditionID());
        b.putString("newsfeed_id", edition.getEditionID());
        b.putString("date_info", edition.getPublicationDate());
        b.putString("publisher", CONFIG.MAIN_FOLDER);
        b.putString("publication", edition.getPublicationName());
        b.putString("folder_name", CONFIG.MAIN_FOLDER);
        b.putString("copy_right_new", "The West");
        b.putBoolean("article_box_enabled", CONFIG.SHOW_ARTICLE_BOX);
        b.putString("isMagazine", "false");


        intent.putExtras(b);
        // FLAG_ACTIVITY_NEW_TASK starts the reader in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }


    /**
     * Callbacks this view pushes to the screen that hosts the tiles, mirroring the DownloadEdition
     * progress events plus puzzle taps.
     */
    public interface NewsStandUpdate {
        void downloadStarted(Edition edition);

        void downloadQueued(Edition edition);

        void downloading(Edition edition);

        void cancelled(Edition edition);

        void error(Edition edition, String errorMessage);

        void processing(Edition edition);

        void ready(Edition edition);

        void puzzleClicked(String puzzleName);
    }
}
