/*
 * A FrameLayout tile that shows one edition and lets the user download it, pause it or open it.
 * setEdition binds the edition, creates a BackDownloadEdition that reports back through update,
 * cancelled, downloadQueued and downloadStarted, and draws the tile for the stored state. Those
 * callbacks move the state through updateState and redraw through helpers that run on the
 * activity's UI thread. A finished download is unzipped and marked READ, then observe gives back
 * its concurrent slot, may start the next queued edition and keeps a partial wake lock while
 * downloads remain. The Analytics callbacks log reader events with the edition and the section,
 * page and article fields they keep. setEdition must run before any click or callback, since
 * edition, activity, downloadEdition and mWakeLock stay null until then.
 */
package com.veldatra.wan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.activity.SmediaReaderActivity;
import com.sellebex.CONFIG;
import com.veldatra.wan.database.Edition;
import com.veldatra.wan.database.WANDatabase;
import com.veldatra.wan.network.BackDownloadEdition;
import com.quarevex.FragmentHandler;
import com.tallalin.Analytics;
import com.dorvinor.util.Alert;
import com.dorvinor.util.FileUtil;
import com.dorvinor.util.NetworkCheck;
import com.dorvinor.util.Preference;
import com.dorvinor.util.UnzipUtil;
import com.squareup.picasso.Picasso;
import com.dordator.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;

public class BackEditionView extends FrameLayout implements View.OnClickListener, BackDownloadEdition.ProgressListener, Analytics {
    private Edition edition;
    private BackDownloadEdition downloadEdition;
    private TextView tvState, tvFileSize, tvName;
    private ImageView ivPreview, ivDownload, ivPbBg;
    private View mask;
    private ProgressBar progressBar, progressBar2;
    private FrameLayout flEditionView;
    private Activity activity;
    private Preference preference;
    /**
     * Last percentage computed in update, from 0 to 100. downloading() draws it, so a fresh
     * instance bound in the DOWNLOADING state shows 0 until the first progress report.
     */
    private int progress;
    /**
     * Replaced on every setEdition call. observe acquires it with a timeout while any download is
     * counted and releases it when none is.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * The page, section and article fields are kept by pageViewSection, jumpToSection and
     * openArticle, and reused by later events such as openNav, shareArticle and the clip events.
     * They stay at zero and empty strings until those calls set them.
     */
    private int pageNumber = 0;
    private String sectionName = "";
    private String articleId = "";
    private String articleTitle = "";
    private String author = "";

    public BackEditionView(Context context) {
        super(context);
        init();
    }

    public BackEditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BackEditionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BackEditionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this, so the view works the same whether inflated from XML or built
     * in code. It inflates the layout into this frame and caches the child views.
     */
    private void init() {
        inflate(getContext(), R.layout.back_edition_layout, this);
        preference = new Preference(getContext());
        flEditionView = findViewById(R.id.fl_edition_view);
        progressBar = findViewById(R.id.pb_edition);
        progressBar2 = findViewById(R.id.pb2_edition);
        ivPreview = findViewById(R.id.iv_preview);
        ivDownload = findViewById(R.id.iv_edition_download);
        ivPbBg = findViewById(R.id.iv_edition_pb_bg);
        tvFileSize = findViewById(R.id.tv_file_size);
        tvName = findViewById(R.id.tv_name);
        tvState = findViewById(R.id.tv_edition_state);
        mask = findViewById(R.id.mask);

        // On API 23 and lower the two icons are loaded through Picasso from their resources; newer
        // versions set the drawables directly.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Picasso.get().load(R.drawable.wan_download).into(ivDownload);
            Picasso.get().load(R.drawable.progress_background).into(ivPbBg);
        } else {
            ivDownload.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.wan_download));
            ivPbBg.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progress_background));
        }
        // Only the inner frame gets the listener, which is why onClick compares the clicked view
        // with flEditionView.
        flEditionView.setOnClickListener(this);
    }

    /**
     * Stores the downloader on the edition so observe can later start it from the shared queue.
     * Each call builds a new BackDownloadEdition and a new wake lock.
     */
    public void setEdition(Activity activity, Edition edition, boolean isHero) {
        this.edition = edition;
        this.activity = activity;
        downloadEdition = new BackDownloadEdition(activity, edition, this);
        mWakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myApp:DOWNLOADING");
        edition.setDownloadEdition(downloadEdition);
        // Every "_small" is removed from the cover URL before loading, so a URL ending
        // "cover_small.jpg" loads "cover.jpg".
        Picasso.get().load(edition.getCoverURL().replace("_small", "")).into(ivPreview);
        // Any publication code containing "WG" shows the edition name; all other codes show
        // getLibString.
        if (edition.getPublicationCode().contains("WG")) {
            tvName.setText(edition.getName());
        } else {
            tvName.setText(edition.getLibString());
        }
        tvFileSize.setText(getResources().getString(R.string.page_count, String.valueOf(edition.getPageCount())));
        if (isHero)
            tvName.setVisibility(GONE);
        // LOCK and NOT_ENTITLED leave the mask and state label visible and show a done icon.
        // ENTITLED hides both and keeps the download icon set in init.
        switch (edition.getEditionState()) {
            case LOCK:
            case NOT_ENTITLED:
                ivDownload.setImageDrawable(ContextCompat.getDrawable(getContext(), android.R.drawable.stat_sys_download_done));
                break;
            case ENTITLED:
                mask.setVisibility(View.GONE);
                tvState.setVisibility(View.GONE);
                break;
            case DOWNLOADING:
                mask.setVisibility(View.GONE);
                downloading();
                break;
            case PAUSE:
                mask.setVisibility(View.GONE);
                tvState.setText(getResources().getString(R.string.pause));
                ivDownload.setImageDrawable(ContextCompat.getDrawable(getContext(), android.R.drawable.ic_media_pause));
                break;
            case QUEUED:
                queued();
                break;
            case READ:
                readyToRead();
                break;
        }
    }


    /**
     * The tap acts on the stored state. ENTITLED and PAUSE go through validateDownload,
     * DOWNLOADING pauses, QUEUED shows a toast and READ opens the reader. A state with no case
     * here, such as LOCK or NOT_ENTITLED, does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == flEditionView) {
            switch (edition.getEditionState()) {
                case ENTITLED:
                case PAUSE:
                    validateDownload();
                    break;
                case DOWNLOADING:
                    downloadEdition.pauseDownload();
                    break;
                case QUEUED:
                    Toast.makeText(getContext(), "Edition is Queued", Toast.LENGTH_SHORT).show();
                    break;
                case READ:
                    readEdition();
                    break;
            }
        }
    }

    /**
     * With no connection an alert is shown. On mobile data the download starts only when
     * IS_4G_ENABLED is set and EDITION_DOWNLOADED is below DOWNLOAD_LIMIT: with a limit of 5, a
     * count of 4 fetches and a count of 5 shows the limit alert. With that setting off, nothing
     * happens. Any other network state fetches at once.
     */
    private void validateDownload() {
        NetworkCheck.NetworkStateEnum nse = new NetworkCheck().checkInternet(getContext());
        if (nse == NetworkCheck.NetworkStateEnum.NOT_CONNECTED) {
            showAlert(getResources().getString(R.string.no_internet_title),
                    getResources().getString(R.string.no_internet_desc));
        } else if (nse == NetworkCheck.NetworkStateEnum.MOBILE) {
            if (preference.getMobile(CONST.IS_4G_ENABLED)) {
                if (preference.getInteger(CONST.EDITION_DOWNLOADED) >= preference.getInteger(CONST.DOWNLOAD_LIMIT)) {
                    showAlert(getResources().getString(R.string.download_limit_title),
                            getResources().getString(R.string.download_limit_body));
                } else
                    downloadEdition.fetchURL();
            } else return;
        } else
            downloadEdition.fetchURL();
    }


    /**
     * The alert's click handler is empty, so the alert only informs the user.
     */
    private void showAlert(String title, String message) {
        new Alert(activity).showAlert(title, message, new Alert.AlertOnClick() {
            @Override
            public void onClick() {

            }
        });
    }

    /**
     * This helper and the other state-drawing helpers wrap their work in runOnUiThread, so they
     * can be called from any thread. On the UI thread the work runs at once; elsewhere it is
     * posted.
     */
    private void queued() {
        activity.runOnUiThread(() -> {
            mask.setVisibility(View.GONE);
            tvState.setText("QUEUED");
            ivDownload.setImageDrawable(ContextCompat.getDrawable(getContext(), android.R.drawable.ic_media_pause));
        });
    }

    private void paused() {
        activity.runOnUiThread(() -> {
            mask.setVisibility(View.GONE);
            tvState.setText(getResources().getString(R.string.pause));
            ivDownload.setImageDrawable(ContextCompat.getDrawable(getContext(), android.R.drawable.ic_media_pause));
            invalidate();
        });
    }

    /**
     * Shows the first progress bar, tinted and set to progress, and hides progressBar2, which
     * processing shows during unzipping. update calls this on every report that has a known
     * length.
     */
    private void downloading() {
        activity.runOnUiThread(() -> {
            mask.setVisibility(View.GONE);
            tvState.setText(getResources().getString(R.string.downloading));
            progressBar2.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            DrawableCompat.setTint(progressBar.getProgressDrawable(),
                    getResources().getColor(R.color.dordaTorBlue));
            progressBar.setProgress(progress);
            ivDownload.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(),
                    R.drawable.wan_download, getContext().getTheme()));
        });
    }


    /**
     * The state is set in memory at once, then persisted on the database executor. Only READ
     * stamps the download date and adds one to EDITION_DOWNLOADED, which validateDownload compares
     * to DOWNLOAD_LIMIT.
     */
    private void updateState(Edition.EditionState editionState) {
        if (editionState == Edition.EditionState.READ)
            preference.setInteger(CONST.EDITION_DOWNLOADED, preference.getInteger(CONST.EDITION_DOWNLOADED) + 1);
        edition.setEditionState(editionState);
        WANDatabase.databaseWriteExecutor.execute(() -> {
            if (editionState == Edition.EditionState.READ)
                edition.setDownloadDate(System.currentTimeMillis());
            edition.setEditionState(editionState);
            // Writes the whole edition row, including the download date stamped just above for
            // READ.
            WANDatabase.getInstance(getContext()).wanDao().update(edition);
        });
    }

    /**
     * When done, the tile switches to progressBar2 while <editionID>.zip is unzipped from the
     * download directory into the archive directory. The completion callback then marks the
     * edition READ, redraws the tile, frees the slot and logs the finish event.
     */
    @Override
    public void update(long bytesRead, long contentLength, boolean done) {
        if (done) {
            processing();
            System.out.println("completed");
            new UnzipUtil().unZipIt(FileUtil.getDownloadDir(activity, CONST.dirName) + "/" + edition.getEditionID() + ".zip",
                    FileUtil.getArchiveDir(activity, CONST.dirName), () -> {
                        updateState(Edition.EditionState.READ);
                        readyToRead();
                        // The finished download gives back its slot.
                        observe();
                        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.BACK_ISSUES.downloadEdition(edition.getPublicationName(),
                                edition.getPublicationCode(), AnalyticsManager.finish, edition.getLibString()));
                    });
        } else {
            // A length of -1 means the length is unknown, so no percentage is drawn. Multiplying
            // in long before dividing keeps precision: 2,500,000 of 10,000,000 bytes gives
            // 250,000,000 / 10,000,000 = 25.
            if (contentLength != -1) {
                progress = (int) ((100 * bytesRead) / contentLength);
                downloading();
            }
        }
    }

    /**
     * A cancelled download goes back to PAUSE, so a later tap resumes it through validateDownload.
     * Like a finished download, it gives back its slot through observe.
     */
    @Override
    public void cancelled() {
        updateState(Edition.EditionState.PAUSE);
        paused();
        observe();
    }

    /**
     * Only the state and the label change here. observe is not called, so the count of running
     * downloads is not touched.
     */
    @Override
    public void downloadQueued() {
        updateState(Edition.EditionState.QUEUED);
        queued();
    }

    /**
     * Stores DOWNLOADING and logs the start event; the progress bar itself is first drawn when
     * update reports progress.
     */
    @Override
    public void downloadStarted(Call call) {
        updateState(Edition.EditionState.DOWNLOADING);
        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.BACK_ISSUES.downloadEdition(edition.getPublicationName(), edition.getPublicationCode(), AnalyticsManager.start, edition.getLibString()));
    }


    /**
     * Swaps to the second progress bar for the time the archive is being unzipped.
     */
    private void processing() {
        activity.runOnUiThread(() -> {
            progressBar.setVisibility(GONE);
            progressBar2.setVisibility(VISIBLE);
        });
    }

    /**
     * Only draws the tile; binding an edition that is already READ holds no download slot.
     */
    private void readyToRead() {
        activity.runOnUiThread(() -> {
            ivPbBg.setVisibility(VISIBLE);
            ivPbBg.setColorFilter(ContextCompat.getColor(getContext(), R.color.dordaTorBlue));
            ivDownload.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
            Picasso.get().load(R.drawable.wan_read).into(ivDownload);
            ivDownload.setVisibility(VISIBLE);
            progressBar2.setVisibility(GONE);
            tvFileSize.setVisibility(GONE);
            tvState.setVisibility(GONE);
            mask.setVisibility(View.GONE);
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(100);
        });
    }

    /**
     * getAndDecrement returns the count before decrementing, so the next queued edition is started
     * only when that count was exactly MAX_DOWNLOAD_LIMIT. An empty queue starts nothing.
     */
    private void observe() {
        if (BackDownloadEdition.currentDownloads.getAndDecrement() == BackDownloadEdition.MAX_DOWNLOAD_LIMIT) {
            Edition edition = BackDownloadEdition.queuedEditions.poll();
            if (edition != null) {
                edition.getDownloadEdition().fetchURL();
            }
        }

        // The wake lock follows the remaining count. It is acquired with a 10 minute timeout (10 *
        // 60 * 1000 = 600,000 ms) while the count is nonzero and released at zero. The isHeld
        // checks stop a second acquire and stop release on a lock that is not held, which would
        // throw.
        if (BackDownloadEdition.currentDownloads.get() != 0) {
            if (!mWakeLock.isHeld())
                mWakeLock.acquire(10 * 60 * 1000L);
        } else {
            if (mWakeLock.isHeld())
                mWakeLock.release();
        }
    }

    /**
     * Keeps the page and section so later events carry them, then logs the page view with the page
     * number as a string.
     */
    @Override
    public void pageViewSection(String editionID, String sectionName, int pageNumber) {
        this.pageNumber = pageNumber;
        this.sectionName = sectionName;

        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.DIGITAL_EDITION.veldaTraEvent(
                edition.getPublicationCode(),
                edition.getPublicationName(),
                sectionName,
                edition.getLibString(),
                edition.getEditionDateShort(),
                String.valueOf(pageNumber)));
    }

    @Override
    public void jumpToSection(String editionID, String sectionName, int pageNumber) {
        this.pageNumber = pageNumber;
        this.sectionName = sectionName;

        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.DIGITAL_EDITION_SECTION.veldaTraSelectSection(
                edition.getPublicationCode(),
                sectionName));
    }

    /**
     * Empty values are stored as "none" for shareArticle to use. The two events logged here
     * receive the parameters as passed, not the stored fields. A null argument throws at isEmpty.
     */
    @Override
    public void openArticle(String articleId, String articleTitle, String author) {
        this.articleId = articleId.isEmpty() ? "none" : articleId;
        this.articleTitle = articleTitle.isEmpty() ? "none" : articleTitle;
        this.author = !author.isEmpty() ? author : "none";

        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.EDITION_ARTICLE.veldaTraArticle(
                edition.getPublicationCode(),
                edition.getPublicationName(),
                sectionName,
                edition.getLibString(),
                edition.getEditionDateShort(),
                articleId,
                articleTitle,
                author));

        new AnalyticsManager(activity).logEvent(AnalyticsManager.Payload.EDITION_ARTICLE.veldaTraArticleRead(
                edition.getPublicationCode(),
                edition.getPublicationName(),
                sectionName,
                edition.getLibString(),
                edition.getEditionDateShort(),
                articleId,
                articleTitle,
                author));
    }

    @Override
    public void openThumbnail() {
        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.EDITION_THUMBNAIL.veldaTraThumbnail(
                edition.getPublicationCode(),
                edition.getPublicationName(),
                edition.getLibString(),
                edition.getEditionDateShort()));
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
    public void shareArticle() {
        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.EDITION_ARTICLE.veldaTraArticleShare(
                edition.getPublicationCode(),
                edition.getPublicationName(),
                sectionName,
                edition.getLibString(),
                edition.getEditionDateShort(),
                articleId,
                articleTitle,
                author));
    }

    /**
     * Logs the link under the label "Leave Site", using the pageNumber passed in rather than the
     * stored one, and always returns false.
     */
    @Override
    public boolean openWebLink(String editionID, int pageNumber, String url) {
        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.EDITION_ARTICLE.veldaTraExternalLinkEvent(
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
    public void pageViewPuzzle(String editionID, String sectionName, int pageNumber) {
        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.EDITION_PUZZLES.veldaTraPuzzle(
                edition.getPublicationCode(),
                edition.getPublicationName(),
                edition.getLibString(),
                edition.getEditionDateShort()));
    }

    @Override
    public void openPuzzleLink(String url, Activity activity) {
        // The URL is matched by substring in this order: "wordsearch", "sudoku", "targettime". Any
        // URL that matches none of them is logged as a crossword event.
        if (url.contains("wordsearch")) {
            new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.EDITION_WORD_SEARCH.puzzleEvent(
                    edition.getPublicationCode(),
                    edition.getPublicationName(),
                    edition.getLibString(),
                    edition.getEditionDateShort(),
                    url));
        } else if (url.contains("sudoku")) {
            new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.EDITION_SUDOKU.puzzleEvent(
                    edition.getPublicationCode(),
                    edition.getPublicationName(),
                    edition.getLibString(),
                    edition.getEditionDateShort(),
                    url));
        } else if (url.contains("targettime")) {
            new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.EDITION_JUMBLE_WORD.puzzleEvent(
                    edition.getPublicationCode(),
                    edition.getPublicationName(),
                    edition.getLibString(),
                    edition.getEditionDateShort(),
                    url));
        } else {
            new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.EDITION_CROSSWORD.puzzleEvent(
                    edition.getPublicationCode(),
                    edition.getPublicationName(),
                    edition.getLibString(),
                    edition.getEditionDateShort(),
                    url));
        }
    }

    @Override
    public void clickedOnClip() {
        // The clip label joins the publication name, lib string and stored page, so a paper "Test
        // Paper" on page 12 gives "Clip Take Test Paper - <lib> - 12".
        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.EDITION_ARTICLE.veldaTraClippingClicked(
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
        new AnalyticsManager(getContext()).logEvent(AnalyticsManager.Payload.EDITION_ARTICLE.veldaTraClippingShare(
                edition.getPublicationCode(),
                edition.getPublicationName(),
                sectionName,
                edition.getLibString(),
                edition.getEditionDateShort(),
                "Clip Take " + edition.getPublicationName() + " - " + edition.getLibString() + " - " + pageNumber,
                String.valueOf(pageNumber)));
    }

    private void readEdition() {
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        new AnalyticsManager(activity).logNielsenEvent(edition.getPublicationName().toLowerCase().replace(" ", "-") + "/" + date);
        SharedPreferences.Editor editor = activity.getSharedPreferences("COPYRIGHT_TEST", Context.MODE_PRIVATE).edit();
        if (edition.getPublicationCode().equalsIgnoreCase("WAN"))
            editor.putString("wan_copyright", "Daily Herald");
        else
            editor.putString("wan_copyright", "Weekend Gazette");
        editor.apply();
        // CONFIG.MAIN_FOLDER is a global set before the reader starts, and the same value is sent
        // as both publisher and folder_name.
        CONFIG.MAIN_FOLDER = CONST.dirName;
        // getSmediaInstance is given this view, and only the runtime class of the instance it
        // returns is used to build the intent.
        SmediaReaderActivity smediaReaderActivity = SmediaReaderActivity.getSmediaInstance(this);
        Class<?> smedia = smediaReaderActivity.getClass();
        Intent intent = new Intent(activity, smedia);
        Bundle b = new Bundle();
        b.putString("file_key", edition.getEditionID());
        b.putString("newsfeed_id", edition.getEditionID());
        b.putString("date_info", edition.getPublicationDate());
        b.putString("publisher", CONFIG.MAIN_FOLDER);
        b.putString("publication", FragmentHandler.ARTICLENAME);
        b.putString("folder_name", CONFIG.MAIN_FOLDER);
        b.putString("copy_right_new", "Daily Herald");
        b.putBoolean("article_box_enabled", CONFIG.SHOW_ARTICLE_BOX);
        b.putString("isMagazine", "false");
        intent.putExtras(b);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }


}
