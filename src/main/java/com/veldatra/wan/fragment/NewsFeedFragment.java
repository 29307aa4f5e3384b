/*
 * Shows a news site in a WebView inside a fragment, with back and forward toolbar buttons,
 * text-size and option dialogs, an offline panel and fullscreen video. onCreateView binds the
 * views, configures the WebView and cookies, builds the start address from the stored access token
 * and an optional article argument, and installs the click handlers and both clients before
 * loading that address. The WebViewClient keeps links under CONST.NEWS_FEED_URL inside the
 * WebView, sends other https links to an external viewer, and hands puzzle links to HomeActivity,
 * logging each click. The inner chrome client drives the progress bar and toolbar state and moves
 * fullscreen video into the activity's decor view. The dialogs call back into this fragment, and
 * those callbacks act on the shared webView and webSettings fields.
 */
package com.veldatra.wan.fragment;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.veldatra.wan.AnalyticsManager;
import com.veldatra.wan.CONST;
import com.veldatra.wan.NewsFeedOptionDialog;
import com.veldatra.wan.NewsFeedTextSizeDialog;
import com.veldatra.wan.activity.HomeActivity;
import com.google.android.material.button.MaterialButton;
import com.dorvinor.util.Preference;
import com.squareup.picasso.Picasso;
import com.dordator.BuildConfig;
import com.dordator.R;

import java.net.URLEncoder;

/**
 * The fragment passes itself to both dialogs as their callback, so the dialogs' text-size and
 * option actions run on this fragment's WebView.
 */
public class NewsFeedFragment extends Fragment implements NewsFeedTextSizeDialog.TextSizeImp, NewsFeedOptionDialog.OptionImp {

    /**
     * Assigned in onCreateView. Every other method except onDestroy assumes it is already set.
     */
    private WebView webView;

    private ImageView ivBack, ivNext, ivTextSize, ivOptions;

    /**
     * Cached so that the text-zoom callbacks and the text-size dialog read and change the same
     * settings object.
     */
    private WebSettings webSettings;

    private ProgressBar progressBar;

    /**
     * Shown in place of the WebView while no network is connected.
     */
    private LinearLayout llOffline;

    private MaterialButton btnRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_news_feed, container, false);


        webView = v.findViewById(R.id.web_view);
        ivBack = v.findViewById(R.id.iv_toolbar_back);
        ivNext = v.findViewById(R.id.iv_toolbar_next);
        ivTextSize = v.findViewById(R.id.iv_toolbar_text_size);
        ivOptions = v.findViewById(R.id.iv_toolbar_options);
        progressBar = v.findViewById(R.id.pb_news_feed);
        llOffline = v.findViewById(R.id.ll_newsfeed_offline);
        btnRefresh = v.findViewById(R.id.btn_newsfeed_refresh);

        // Connectivity is checked only here and on refresh. The address below is loaded even when
        // offline, into the hidden WebView, so the refresh button can later reveal it or reload
        // it.
        if (!isNetworkConnected()) {
            llOffline.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            llOffline.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
        // Both branches set the same four drawables. On API 23 and below Picasso loads them; newer
        // versions set them directly. Back and next share one drawable.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Picasso.get().load(R.drawable.wan_next).into(ivBack);
            Picasso.get().load(R.drawable.wan_next).into(ivNext);
            Picasso.get().load(R.drawable.wan_text_size_change).into(ivTextSize);
            Picasso.get().load(R.drawable.wan_news_feed_option).into(ivOptions);
        } else {
            ivBack.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.wan_next));
            ivNext.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.wan_next));
            ivTextSize.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.wan_text_size_change));
            ivOptions.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.wan_news_feed_option));
        }

        webSettings = webView.getSettings();
        // JavaScript has to be on, because onPageFinished runs a script in every page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // Runs before loadUrl so the rendition cookie is present on the first request.
        setCookies();

        Preference preference = new Preference(getActivity());
        // Start address is the cookie URL with the stored token as the accessToken query
        // parameter; further parameters are appended with "&".
        String url = CONST.NEWS_FEED_COOKIE_URL + "?accessToken=" + preference.getString(CONST.ACCESS_TOKEN);

        if (getArguments() != null) {
            String article = getArguments().getString("articleContent");
            // An empty or missing article leaves the address as it is. Otherwise the article is
            // URL-encoded, for example "a b/c" becomes "a+b%2Fc", giving
            // "...?accessToken=T&p=android&version=N&targetUrl=a+b%2Fc".
            if (article != null && !article.isEmpty()) {
                try {
                    String p = "&p=android";
                    String version = "&version=" + BuildConfig.VERSION_CODE;
                    String targetUrl = "&targetUrl=";
                    String encoded = URLEncoder.encode(article, "UTF-8");
                    // Runs only after encoding succeeds, so a failed encode adds none of the p,
                    // version or targetUrl parts.
                    url += p + version + targetUrl + encoded;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // While onCreateView runs, the fragment's view is not yet attached, so isVisible() is
        // false and this call changes nothing. The toolbar state is set later from
        // onProgressChanged.
        setViews();
        onClicks();
        listener();

        url = url.trim();
        webView.loadUrl(url);

        return v;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm
                = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Uses the active network only and needs the fragment to be attached, since it reads the
        // service through getActivity().
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    private void listener() {
        Preference preference = new Preference(getActivity());
        // The token is read once, when the client is installed. A token stored later is not seen
        // until the view is created again.
        String jsFunc = "smediaAuthRefresh(\"" + preference.getString(CONST.ACCESS_TOKEN) + "\", \"android\", \"" + BuildConfig.VERSION_CODE + "\")";


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each page finishes, the page is asked to call smediaAuthRefresh one second
                // later with the token, platform and version code. The script's result is ignored.
                view.evaluateJavascript("setTimeout(function() {" + jsFunc + "}, 1000);", value -> {
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Always returns true, so the WebView never follows a link by itself. Addresses
                // inside the feed prefix are loaded explicitly, https addresses outside it open in
                // another app, and any other address outside it is only logged.
                if (!request.getUrl().toString().startsWith(CONST.NEWS_FEED_URL)) {
                    AnalyticsManager analyticsManager = new AnalyticsManager(requireActivity());
                    analyticsManager.logEvent(AnalyticsManager.Payload.NEWS.newsEvent("Link", "Leave Site", request.getUrl().toString()));
                    if (request.getUrl().toString().startsWith("https")) {
                        Uri uri = Uri.parse(request.getUrl().toString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                } else {
                    AnalyticsManager analyticsManager = new AnalyticsManager(requireActivity());
                    analyticsManager.logEvent(AnalyticsManager.Payload.NEWS.newsEvent("Link", "Click", request.getUrl().toString()));
                    // Puzzle links do not navigate. The host activity is told instead, with an
                    // empty argument.
                    if (request.getUrl().toString().contains("/puzzles")) {
                        // The cast assumes the fragment is hosted by HomeActivity.
                        HomeActivity activity = (HomeActivity) getActivity();
                        if (activity != null) {
                            activity.foundPuzzle("");
                        }
                    } else {
                        view.loadUrl(request.getUrl().toString());
                    }
                }
                return true;
            }
        });
        webView.setWebChromeClient(new MyChrome());
    }

    /**
     * Sets a RenditionType cookie for the host "news.example". Any exception is printed and
     * swallowed, so page loading continues without the cookie.
     */
    private void setCookies() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            String source = "RenditionType=DordaTorApp";
            cookieManager.setCookie("news.example", source);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the host activity decide whether a back press should step through page history or leave
     * the fragment.
     */
    public boolean canWebGoBack() {
        return webView.canGoBack();
    }

    /**
     * Steps back when there is history, then refreshes the toolbar buttons to match the new
     * history position.
     */
    public void backPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
        setViews();
    }

    /**
     * Does nothing while the fragment is not visible. Otherwise each arrow is enabled and tinted
     * dordaTorBlue when that direction has history, and is disabled and tinted koala when it does
     * not.
     */
    private void setViews() {

        if (isVisible()) {
            if (webView.canGoBack()) {
                ivBack.setEnabled(true);
                ivBack.setColorFilter(getResources().getColor(R.color.dordaTorBlue));
            } else {
                ivBack.setEnabled(false);
                ivBack.setColorFilter(getResources().getColor(R.color.koala));
            }
            if (webView.canGoForward()) {
                ivNext.setEnabled(true);
                ivNext.setColorFilter(getResources().getColor(R.color.dordaTorBlue));
            } else {
                ivNext.setEnabled(false);
                ivNext.setColorFilter(getResources().getColor(R.color.koala));
            }
        }
    }

    private void onClicks() {
        ivBack.setOnClickListener(v -> {
            if (webView.canGoBack()) {
                webView.goBack();
            }
            setViews();
        });

        ivNext.setOnClickListener(v -> {
            if (webView.canGoForward()) {
                webView.goForward();
            }
            setViews();
        });

        // Same logic as onRefresh. If the network is still down, the offline panel stays in place
        // and nothing reloads.
        btnRefresh.setOnClickListener(v -> {
            if (isNetworkConnected()) {
                webView.setVisibility(View.VISIBLE);
                llOffline.setVisibility(View.GONE);
                webView.reload();
            } else {
                webView.setVisibility(View.GONE);
                llOffline.setVisibility(View.VISIBLE);
            }
        });

        // Tapping the page also re-syncs the arrows, in case history changed without a progress
        // callback.
        webView.setOnClickListener(v -> setViews());

        ivTextSize.setOnClickListener(v -> setTextSizeDialog());


        ivOptions.setOnClickListener(v -> setOptionDialog());
    }

    /**
     * The window attributes are changed after show(): the dialog is anchored top-end, 100 pixels
     * down, and the dim flag is cleared so the page behind stays undimmed.
     */
    private void setOptionDialog() {
        NewsFeedOptionDialog newsFeedOptionDialog = new NewsFeedOptionDialog(getActivity(), this);
        newsFeedOptionDialog.show();
        Window window = newsFeedOptionDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.TOP | Gravity.END;
        wlp.y = 100;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }

    private void setTextSizeDialog() {
        // The current zoom is passed in so the dialog starts from the page's present text size.
        NewsFeedTextSizeDialog textSizeDialog = new NewsFeedTextSizeDialog(getActivity(), webSettings.getTextZoom(), this);
        textSizeDialog.show();
        Window window = textSizeDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.TOP | Gravity.END;
        wlp.y = 100;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }

    @Override
    public void textIncrease() {
        // Steps of 10 percentage points, so 100 becomes 110. No bound is applied here;
        // textDecrease mirrors this.
        webSettings.setTextZoom(webSettings.getTextZoom() + 10);
    }

    @Override
    public void textDecrease() {
        webSettings.setTextZoom(webSettings.getTextZoom() - 10);
    }

    @Override
    public void onShareSelected() {
        AnalyticsManager analyticsManager = new AnalyticsManager(getContext());
        analyticsManager.logEvent(AnalyticsManager.Payload.NEWS.newsEvent("Button", "Share", "Share"));
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Shares the address currently in the WebView, not the start address built in
        // onCreateView.
        sendIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
        sendIntent.setType("text/plain");

        Intent shareIntent = Intent.createChooser(sendIntent, null);
        startActivity(shareIntent);
    }

    @Override
    public void onCopyLink() {
        AnalyticsManager analyticsManager = new AnalyticsManager(getContext());
        analyticsManager.logEvent(AnalyticsManager.Payload.NEWS.newsEvent("Button", "Copy", "Copy Link"));
        ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the current page address under the clip label "News".
        ClipData clip = ClipData.newPlainText("News", webView.getUrl());
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void onRefresh() {
        if (isNetworkConnected()) {
            webView.setVisibility(View.VISIBLE);
            llOffline.setVisibility(View.GONE);
            webView.reload();
        } else {
            webView.setVisibility(View.GONE);
            llOffline.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fragment destroyed before it had a view has no web view.
        if (webView != null) webView.destroy();
    }

    /**
     * Holds the fullscreen state. mCustomView is non-null only while a video is shown fullscreen,
     * and the saved UI flags and orientation are restored when it ends.
     */
    private class MyChrome extends WebChromeClient {

        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        MyChrome() {
        }


        @Override
        public Bitmap getDefaultVideoPoster() {
            // A poster bitmap is supplied only while fullscreen is active. Otherwise null is
            // returned, which leaves the default behaviour to the WebView.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(requireActivity().getApplicationContext().getResources(), R.drawable.video_poster);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The address is null until a page has started loading.
            if (view.getUrl() != null && view.getUrl().startsWith(CONST.NEWS_FEED_URL)) {
                // For feed pages, the arrows are refreshed on every progress step. The bar is
                // hidden at 100 and shown, with its value, below that.
                setViews();
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            } else if (newProgress < 10) {

                // A page outside the feed prefix that reports progress under 10 is opened in an
                // external viewer. Later progress values for it change nothing here.
                Intent externalLinks = new Intent(Intent.ACTION_VIEW, Uri.parse(view.getUrl()));
                startActivity(externalLinks);
            }
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout) requireActivity().getWindow().getDecorView()).removeView(this.mCustomView);
            // Removes the video view first, then restores the saved system UI flags and
            // orientation, and only then tells the WebView that fullscreen ended.
            this.mCustomView = null;
            requireActivity().getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            requireActivity().setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
            // phones go back to portrait after leaving fullscreen
            if (!getResources().getBoolean(R.bool.isTablet)) {
                // On devices without the isTablet flag, the orientation restored just above is
                // overridden with portrait.
                Toast.makeText(requireContext(), "HIDE", Toast.LENGTH_SHORT).show();
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            Toast.makeText(requireContext(), "SHOW", Toast.LENGTH_SHORT).show();

            // Orientation is unlocked first so the video can rotate, including when the call below
            // ends an existing fullscreen.
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            // A second show request while a video is fullscreen ends the current one instead of
            // replacing it.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            // The current UI flags and orientation are saved before anything changes them, so
            // onHideCustomView can restore them.
            this.mOriginalSystemUiVisibility = requireActivity().getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = requireActivity().getRequestedOrientation();
            this.mCustomViewCallback = callback;
            ((FrameLayout) requireActivity().getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Immersive flags hide the status and navigation bars and lay the video out under
            // them.
            requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

    }

}
