/*
 * Shows puzzle games in a WebView whose address carries the stored access token as a query
 * parameter, and drives the toolbar arrows from the page history. onCreateView binds the views,
 * and onViewCreated must run after it to configure the WebView, set a cookie, attach listeners and
 * load the start page; loadPuzzles and the toolbar taps rely on that setup. Each page start sets
 * the title from keywords in the URL. The option dialog calls back here to share or copy the
 * current URL with the token removed, or to reload when a connection exists.
 */
package com.veldatra.wan.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.veldatra.wan.CONST;
import com.veldatra.wan.NewsFeedOptionDialog;
import com.dorvinor.util.Preference;
import com.squareup.picasso.Picasso;
import com.dordator.R;

public class PuzzleFragment extends Fragment  implements NewsFeedOptionDialog.OptionImp {

    private WebView webView;
    private TextView tvTitle;
    private ImageView ivBack, ivNext, ivOptions;
    /**
     * Kept as a field so setCookies, called from onViewCreated, works on the same settings object.
     */
    private WebSettings webSettings;
    private ProgressBar progressBar;
    private LinearLayout llOffline;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_puzzle, container, false);
        webView = rootView.findViewById(R.id.web_view);
        llOffline = rootView.findViewById(R.id.ll_puzzles_offline);
        tvTitle = rootView.findViewById(R.id.tv_puzzle_title);
        ivBack = rootView.findViewById(R.id.iv_toolbar_back);
        ivNext = rootView.findViewById(R.id.iv_toolbar_next);
        ivOptions = rootView.findViewById(R.id.iv_toolbar_options);
        progressBar = rootView.findViewById(R.id.pb_news_feed);
        // Both branches put the same three drawables into the toolbar icons; API 23 and lower load
        // them through Picasso, which fills the views asynchronously, while later releases set
        // them directly.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Picasso.get().load(R.drawable.wan_next).into(ivBack);
            Picasso.get().load(R.drawable.wan_next).into(ivNext);
            Picasso.get().load(R.drawable.wan_news_feed_option).into(ivOptions);
        } else {
            ivBack.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.wan_next));
            ivNext.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.wan_next));
            ivOptions.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.wan_news_feed_option));
        }
        return rootView;
    }

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo is null then; a
     * network that exists but is not connected also counts as offline. Uses getActivity, so the
     * fragment must be attached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The offline panel and the WebView are always shown one at a time. The URL is loaded
        // below even when offline, and only onRefresh checks connectivity again.
        if (!isNetworkConnected()) {
            llOffline.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            llOffline.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The cookie and the WebViewClient are set up before loadUrl, so the first request carries
        // the cookie and the first onPageStarted already sets the title.
        setCookies();
        Preference preference = new Preference(requireActivity());
        // PUZZLE_URL with the token as its only query parameter; withoutAccessToken strips it
        // again before any URL leaves the app.
        String puzzleUrl = CONST.PUZZLE_URL + "?accessToken=" + preference.getString(CONST.ACCESS_TOKEN);
        listener();
        webView.loadUrl(puzzleUrl);
    }

    /**
     * Appends gameType as a path segment: "sudoku" gives PUZZLE_URL + "/sudoku?accessToken=...",
     * which onPageStarted then titles Sudoku. Needs webView bound by onCreateView and the fragment
     * attached for requireActivity.
     */
    public void loadPuzzles(String gameType) {
        Preference preference = new Preference(requireActivity());
        String puzzleLoad = CONST.PUZZLE_URL + "/" + gameType + "?accessToken=" + preference.getString(CONST.ACCESS_TOKEN);
        webView.loadUrl(puzzleLoad);
    }

    private void setCookies() {
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        try {
            CookieManager cookieJar = CookieManager.getInstance();
            // API 21 and up take the third-party cookie switch per WebView; older releases only
            // get the global cookie switch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieJar.setAcceptThirdPartyCookies(webView, true);
            } else {
                cookieJar.setAcceptCookie(true);
            }
            String domain = "publisher.example";
            String contextCookie = "RenditionType=PublisherApp";
            cookieJar.setCookie(domain, contextCookie);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the host ask first, so a back press goes to the WebView history when there is one and
     * to the host's own handling otherwise.
     */
    public boolean canPageGoBack() {
        return webView.canGoBack();
    }

    public void backPressed() {
        if (webView.canGoBack())
            webView.goBack();
        setViews();
    }

    /**
     * Works only while the fragment is visible; each arrow follows its own direction of history,
     * tinted blue when enabled and koala when disabled. It runs after toolbar taps and
     * backPressed, not on page loads.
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

    private void setOptionDialog() {
        NewsFeedOptionDialog newsFeedOptionDialog = new NewsFeedOptionDialog(getActivity(), this);
        newsFeedOptionDialog.show();
            // Place the dialog at the top end of the screen without dimming the content behind it
            Window window = newsFeedOptionDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.END | Gravity.TOP;
            // With TOP gravity, y is a pixel offset down from the top edge.
            wlp.y = 100;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
    }

    private void listener() {
        webView.setWebViewClient(new WebViewClient() {
            // Keywords are matched case-insensitively against the whole URL, query included, and
            // the first match wins: a URL holding both sudoku and target shows Sudoku, and a
            // crossword URL is caught before the word search check, which needs both word and
            // search. The catch keeps a failure, such as getString on a detached fragment, from
            // reaching the WebView.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {
                    String sudokuKey = "sudoku";
                    String targetKey = "target";
                    String crossWordKey = "crossword";
                    String wordKey = "word";
                    String searchKey = "search";
                    if (url.toLowerCase().contains(sudokuKey)) {
                        tvTitle.setText(getString(R.string.sudoku));
                    } else if (url.toLowerCase().contains(targetKey)) {
                        tvTitle.setText(getString(R.string.target));
                    } else if (url.toLowerCase().contains(crossWordKey)) {
                        tvTitle.setText(getString(R.string.crossword));
                    } else if (url.toLowerCase().contains(wordKey) && url.toLowerCase().contains(searchKey)) {
                        tvTitle.setText(getString(R.string.word_search));
                    } else {
                        tvTitle.setText(getString(R.string.puzzles));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Each arrow steps only when that direction is possible, then refreshes the enabled state
        // and tint of both.
        ivBack.setOnClickListener(view -> {
            if (webView.canGoBack()) {
                webView.goBack();
            }
            setViews();
        });
        ivNext.setOnClickListener(view -> {
            if (webView.canGoForward())
                webView.goForward();
            setViews();
        });
        ivOptions.setOnClickListener(view -> setOptionDialog());
    }

    @Override
    public void onShareSelected() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, withoutAccessToken(webView.getUrl()));
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, null);
        startActivity(shareIntent);
    }

    @Override
    public void onCopyLink() {
        ClipboardManager clipboardManager = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("WAN", withoutAccessToken(webView.getUrl())));
    }

    /**
     * Rebuilds the URL with every query parameter except accessToken, keeping other names with all
     * their values. Null returns null; opaque URIs or URLs without the parameter come back
     * unchanged. For example .../sudoku?accessToken=abc&day=2 becomes .../sudoku?day=2, and an
     * empty accessToken is removed too, since getQueryParameter returns an empty string rather
     * than null.
     */
    private static String withoutAccessToken(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.isOpaque() || uri.getQueryParameter("accessToken") == null) {
            return url;
        }
        // clearQuery drops the whole query but keeps scheme, host, path and fragment, so the kept
        // parameters are added back one by one.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!"accessToken".equals(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build().toString();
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
}
