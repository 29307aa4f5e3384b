/*
 * Builds query strings for page-view and event hits and sends them as fire-and-forget GET requests
 * to the Google Analytics collect endpoint. Each Payload constant holds a query template with
 * {{...}} placeholders. Its builder methods fill them with fixed labels, caller arguments (some
 * URL-encoded), the static cid and two values read from the static preference, then append the
 * current time in milliseconds to the trailing cd1 parameter. The string produced is what logEvent
 * takes: it prefixes the collect URL and enqueues the request without reporting the outcome. Most
 * builder methods read preference, so it must be set first, as the Context constructor does.
 */
package com.veldatra.wan;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dorvinor.util.Preference;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Instances own an HTTP client and the collect URL, while cid, preference and the request builder
 * are static and shared by every instance and by all Payload constants.
 */
public class AnalyticsManager {
    /**
     * A single builder is shared by every instance. Each logEvent call sets its URL and builds
     * under the builder's lock.
     */
    private static final Request.Builder requestBuilder = new Request.Builder();

    /**
     * The Context constructor is the only assignment in this class. Every Payload builder that
     * fills {{occupantId}} or {{userId}} calls getString on it, so those builders throw
     * NullPointerException if no Context-based AnalyticsManager has been built and nothing else
     * has set this field.
     */
    public static Preference preference;

    /**
     * Read at call time by each builder that fills {{cid}}, so a new value affects only URLs built
     * after the assignment. It is public and mutable, and it is shared across instances and
     * threads.
     */
    public static String cid = "";
    public static String start = "Start";
    public static String finish = "Finish";

    /**
     * Each AnalyticsManager creates its own OkHttpClient, so requests from different instances do
     * not share a connection pool or dispatcher.
     */
    private final OkHttpClient client;
    /**
     * Holds no query part. The payload passed to logEvent supplies everything from the leading "?"
     * onward.
     */
    private final String baseURL;

    private Context context;

    /**
     * This constructer to get the default {@link AnalyticsManager}
     */
    public AnalyticsManager() {
        baseURL = "https://www.google-analytics.com/collect";
        client = new OkHttpClient();
    }

    /**
     * This constructer to get the default {@link AnalyticsManager}
     * @param context {@link Context} used to create the shared {@link Preference}
     */
    public AnalyticsManager(Context context) {
        // It is set exactly as in the no-argument constructor, so both kinds of instance send to
        // the same endpoint.
        baseURL = "https://www.google-analytics.com/collect";
        client = new OkHttpClient();
        // Kept on the instance but only passed on to the Preference constructor below.
        this.context = context;
        // This overwrites the static field for every instance and every Payload constant, so the
        // most recently constructed Context-based manager decides which Preference all later
        // builder calls read.
        preference = new Preference(context);
    }

    /**
     * This method to log the event to the Google Analytics, when you access the {@link AnalyticsManager.Payload} like selection
     *
     * @param payload {@link String} the endpoint for a Payload eg:- "?v=1&t={{pageview}}..."
     */
    public void logEvent(String payload) {
        // The request is built inside the lock and used outside it. The shared builder is mutable,
        // so building after leaving the lock could pick up a URL set by another thread.
        Request request;
        synchronized (requestBuilder) {
            request = requestBuilder.url(baseURL + payload).get().build();
        }
        // The call runs on OkHttp's dispatcher threads through the Firebase Performance wrapper,
        // so logEvent returns at once and callers never learn whether the hit arrived.
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            // Network errors and timeouts end here and are dropped: there is no retry, logging or
            // callback to the caller.
            @Override
            public void onFailure(Call call, IOException e) {}

            @Override public void onResponse(Call call, Response response) {
                // The body is never read and the HTTP status is not checked. Closing the response
                // releases the connection back to the client's pool, which OkHttp requires for
                // every response it delivers.
                response.close();
            }
        });
    }

    /**
     * The method sends nothing through logEvent. It only hands a JSON metadata object built around
     * masthead to MyApplication.appSdk.
     */
    public void logNielsenEvent(String masthead)
    {
        JSONObject configData = null;

        // The masthead is spliced into the JSON text without escaping. Example: "Daily" gives
        // {"type":"static","assetid":"Daily","section":...}. A masthead containing a double quote
        // or backslash yields text that the JSONObject constructor rejects.
        String customerData = "{\"type\":\"static\",\"assetid\":\"" +  masthead + "\",\"section\":\"Daily Paper - App\",\"segA\":\"Daily Paper - App - Android\"}";

        try
        {
            // The local is assigned only here and read only on the next line, so it never leaves
            // the try block.
            configData = new JSONObject(customerData);

            // MyApplication.appSdk is a static reference that this code uses without checking it
            // first.
            MyApplication.appSdk.loadMetadata(configData);

        }
        catch (Exception e)
        {
            // Any exception, whether a JSON parse error or one thrown from loadMetadata, is
            // printed and swallowed, so the caller gets no signal and no metadata is loaded.
            e.printStackTrace();

        }
    }

    /**
     * This {@link SyntheticHostname} enum returns Synthetic Hostname value based on the enum name
     */
    public enum SyntheticHostname {
        /**
         * Each constant's name is the publication code matched by getEnum, and its value is the
         * text substituted for {{syntheticHostname}}. WINE2021 and WANWG share one host value.
         */
        WAN("dailypaper.example"),
        SUNDAY("sunday.dailypaper.example"),
        CTY("www.regional-a.example"),
        SWT("www.regional-b.example"),
        WANPIL("www.regional-c.example"),
        WANNWT("www.regional-d.example"),
        KAL("www.regional-e.example"),
        WANBRA("www.regional-f.example"),
        TAB("racing.dailypaper.example"),
        WINE2021("wine.dailypaper.example"),
        WANWG("wine.dailypaper.example");

        private final String value;

        SyntheticHostname(String value) {
            this.value = value;
        }

        // Returns the hostname value.
        String getResponse() {
            return this.value;
        }


        public static String getEnum(String value) {
            for (SyntheticHostname v : values())
                if(v.name().equalsIgnoreCase(value)) return v.value;
            return "none";
        }

    }

    /**
     * This {@link Payload} enum returns {@link Payload#endpoint} url based on the enum name
     */
    public enum Payload {

        /**
         * When logging into the app.
         * {@code
         *  AnalyticsManager.Payload
         *          .APP_LOGIN
         *          .loginEvent();
         *  }
         */
        APP_LOGIN("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh=dailypaper.example&dp=%2Ftodays-paper&dt=App%20Login%2FLanding&ds=app&cd6=none&cd29=none&cd50=none&cd10=static&cd124=none&cd123=none&cd22=none&cd125=Logged%20out&cd1="),

        /**
         * When login is denied.
         */
        LOGIN_DENIED("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh=dailypaper.example&dp=%2Flogin%2Fdenied&dt=No%20Entitlements&ds=app&cd6=none&cd29=none&cd50=none&cd10=static&cd124={{occupantId}}&cd123={{userId}}&cd22=none&cd125=Logged%20out&cd1="),

        /**
         * When user opens news tab.
         */
        NEWS("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid=none&dh=none&dp=none&dt=none&ds=none&cd6=none&cd29=none&cd50=none&cd10=none&cd124=none&cd123=none&cd22=none&cd125=none&cd1="),

        /**
         * When user opens today's paper screen.
         */
        TODAY_PAPER("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh={{syntheticHostname}}&dp=%2Ftodays-paper&dt=Today's%20Paper%20-%20{{masthead}}&ds=digitaleditionapp&cd6=none&cd29=none&cd50=none&cd10=listing&cd124={{occupantId}}&cd123={{userId}}&cd22=none&cd125=Logged%20in&cd1="),

        /**
         * When user views a digital edition page.
         */
        DIGITAL_EDITION("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh={{syntheticHostname}}&dp=%2F{{syntheticPath}}%2Fdigital-edition%2F{{editionDateShort}}%2F{{pageNumber}}&dt=Digital%20Edition%3A%20{{masthead}}%20-%20{{editionDateLong}}%20-%20Page%20{{pageNumber}}&ds=digitaleditionapp&cd6=none&cd29=none&cd50=none&cd10=printpage&cd124={{occupantId}}&cd123={{userId}}&cd22=none&cd125=Logged%20in&cd1="),

        /**
         * When user selects a digital edition section.
         */
        DIGITAL_EDITION_SECTION("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh={{syntheticHostname}}&dp=none&dt=none&ds=digitaleditionapp&cd6=none&cd29=none&cd50=none&cd10=none&cd124={{occupantId}}&cd123={{userId}}&cd22=none&cd125=Logged%20in&cd1="),

        /**
         * When user opens an edition article.
         */
        EDITION_ARTICLE("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh={{syntheticHostname}}&dp=%2F{{syntheticPath}}%2Fdigital-edition%2F{{editionDateShort}}%2F{{articleId}}&dt=Digital%20Edition%3A%20{{masthead}}%20-%20{{editionDateLong}}%20-%20{{articleTitle}}&ds=digitaleditionapp&cd6={{author}}&cd29={{masthead}}&cd50={{mapped-topic}}&cd10=publication&cd124={{occupantId}}&cd123={{userId}}&cd22={{articleTitle}}&cd125=Logged%20in&cd1="),

        /**
         * When user opens edition thumbnails.
         */
        EDITION_THUMBNAIL("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh={{syntheticHostname}}&dp=%2Ftodays-paper%2F{{editionDateShort}}%2Fthumbnails&dt=Digital%20Edition%3A%20{{masthead}}%20-%20{{editionDate}}%20-%20Thumbnails&ds=digitaleditionapp&cd6=none&cd29=none&cd50=none&cd10=listing&cd124={{occupantId}}&cd123={{userId}}&cd22=none&cd125=Logged%20in&cd1="),


        /**
         * When user view back issues
         */
        BACK_ISSUES("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh={{syntheticHostname}}&dp=%2Ftodays-paper%2Fback-issues&dt=Today's%20Paper%20-%20{{masthead}}%20-%20Back%20Issues&ds=digitaleditionapp&cd6=none&cd29=none&cd50=none&cd10=listing&cd124={{occupantId}}&cd123={{userId}}&cd22=none&cd125=Logged%20in&cd1="),


        /**
         * When user opens puzzle screen.
         */
        EDITION_PUZZLES("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh={{syntheticHostname}}&dp=%2Ftodays-paper%2F{{editionDateShort}}%2Fpuzzles&dt=Digital%20Edition%3A%20{{masthead}}%20-%20{{editionDateLong}}%20-%20Puzzles&ds=digitaleditionapp&cd6=none&cd29=none&cd50=none&cd10=listing&cd124={{occupantId}}&cd123={{userId}}&cd22=none&cd125=Logged%20in&cd1="),

        /**
         * When user opens the jumble word puzzle.
         */
        EDITION_JUMBLE_WORD("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh={{syntheticHostname}}&dp=%2Ftodays-paper%2F{{editionDateShort}}%2Fpuzzles%2fjumble-word&dt=Digital%20Edition%3A%20{{masthead}}%20-%20{{editionDateLong}}%20-%20Puzzle%20-%20Jumble%20Word&ds=digitaleditionapp&cd6=none&cd29=none&cd50=none&cd10=static&cd124={{occupantId}}&cd123={{userId}}&cd22=none&cd125=Logged%20in&cd1="),

        /**
         * When user opens the crossword puzzle.
         */
        EDITION_CROSSWORD("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh={{syntheticHostname}}&dp=%2Ftodays-paper%2F{{editionDateShort}}%2Fpuzzles%2fcrossword&dt=Digital%20Edition%3A%20{{masthead}}%20-%20{{editionDateLong}}%20-%20Puzzle%20-%20Crossword%20Word&ds=digitaleditionapp&cd6=none&cd29=none&cd50=none&cd10=static&cd124={{occupantId}}&cd123={{userId}}&cd22=none&cd125=Logged%20in&cd1="),

        /**
         * When user opens the word search puzzle.
         */
        EDITION_WORD_SEARCH("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh={{syntheticHostname}}&dp=%2Ftodays-paper%2F{{editionDateShort}}%2Fpuzzles%2fword-search&dt=Digital%20Edition%3A%20{{masthead}}%20-%20{{editionDateLong}}%20-%20Puzzle%20-%20Word%20Search&ds=digitaleditionapp&cd6=none&cd29=none&cd50=none&cd10=static&cd124={{occupantId}}&cd123={{userId}}&cd22=none&cd125=Logged%20in&cd1="),

        /**
         * When user opens the sudoku puzzle.
         */
        EDITION_SUDOKU("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh={{syntheticHostname}}&dp=%2Ftodays-paper%2F{{editionDateShort}}%2Fpuzzles%2fsudoku&dt=Digital%20Edition%3A%20{{masthead}}%20-%20{{editionDateLong}}%20-%20Puzzle%20-%20Sudoku&ds=digitaleditionapp&cd6=none&cd29=none&cd50=none&cd10=static&cd124={{occupantId}}&cd123={{userId}}&cd22=none&cd125=Logged%20in&cd1="),

        /**
         * When user opens library screen.
         */
        LIBRARY("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh=dailypaper.example&dp=%2Ftodays-paper%2Flibrary&dt=Today's%20Paper%20-%20Library&ds=digitaleditionapp&cd6=none&cd29=none&cd50=none&cd10=listing&cd124={{occupantId}}&cd123={{userId}}&cd22=none&cd125=Logged%20in&cd1="),

        /**
         * When user opens rewards card screen.
         */
        WEST_REWARD("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh=dailypaper.example&dp=%2Frewards-card&dt=Rewards%20Card&ds=app&cd6=none&cd29=none&cd50=none&cd10=static&cd124={{occupantId}}&cd123={{userId}}&cd22=none&cd125=Logged%20in&cd1="),

        /**
         * When user opens settings screen.
         */
        SETTINGS("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh=dailypaper.example&dp=%2Fsettings&dt=Settings&ds=app&cd6=none&cd29=none&cd50=none&cd10=usertools&cd124={{occupantId}}&cd123={{userId}}&cd22=none&cd125=Logged%20in&cd1="),

        /**
         * When user opens settings digital edition screen.
         */
        SETTINGS_DIGITAL_EDITION("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh=dailypaper.example&dp=%2Fsettings%2Fdigital-edition&dt=Settings%20-%20Digital%20Edition&ds=app&cd6=none&cd29=none&cd50=none&cd10=usertools&cd124={{occupantId}}&cd123={{userId}}&cd22=none&cd125=Logged%20in&cd1="),

        /**
         * When user opens auto-delete editions settings.
         */
        SETTINGS_AUTO_DELETE("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh=dailypaper.example&dp=%2Fsettings%2Fdigital-edition%2Fauto-delete-editions&dt=Settings%20-%20Digital%20Edition%20-%20Auto-Delete%20Editions&ds=app&cd6=none&cd29=none&cd50=none&cd10=usertools&cd124={{occupantId}}&cd123={{userId}}&cd22=none&cd125=Logged%20in&cd1="),

        /**
         * When user opens auto-download editions settings.
         */
        SETTINGS_AUTO_DOWNLOAD("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh=dailypaper.example&dp=%2Fsettings%2Fdigital-edition%2Fauto-download-editions&dt=Settings%20-%20Digital%20Edition%20-%20Auto-Download%20Editions&ds=app&cd6=none&cd29=none&cd50=none&cd10=usertools&cd124={{occupantId}}&cd123={{userId}}&cd22=none&cd125=Logged%20in&cd1="),

        /**
         * When user opens settings notification screen.
         */
        SETTINGS_NOTIFICATION("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh=dailypaper.example&dp=%2Fsettings%2Fnotifications&dt=Settings%20-%20Notifications&ds=app&cd6=none&cd29=none&cd50=none&cd10=usertools&cd124={{occupantId}}&cd123={{userId}}&cd22=none&cd125=Logged%20in&cd1="),

        /**
         * When user opens digital edition notification settings.
         */
        SETTINGS_NOTIFICATION_SELECT_EDITION("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh=dailypaper.example&dp=%2Fsettings%2Fnotifications%2Fdigital-edition-notifications&dt=Settings%20-%20Notifications%20-%20Digital%20Edition%20Notifications&ds=app&cd6=none&cd29=none&cd50=none&cd10=usertools&cd124={{occupantId}}&cd123={{userId}}&cd22=none&cd125=Logged%20in&cd1="),

        /**
         * When user opens settings app section.
         */
        SETTINGS_APP("?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}&tid=UA-00000000-1&cid={{cid}}&dh=dailypaper.example&dp=%2Fsettings%2Fapp&dt=Settings%20-%20App&ds=app&cd6=none&cd29=none&cd50=none&cd10=usertools&cd124={{occupantId}}&cd123={{userId}}&cd22=none&cd125=Logged%20in&cd1="),;

        /**
         * Each template starts with "?v=1&t={{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}" and ends
         * with "&cd1=". It is assigned only in the constructor. Builders derive new strings from
         * it, because String.replace returns a copy, so the template stays the same across calls.
         */
        private String endpoint;

        Payload(String endpoint) {
            this.endpoint = endpoint;
        }

        /**
         * Each enum constant builds its own copy of this map through anonymous HashMap subclasses.
         * Outer keys are publication codes and inner keys are section names, both matched
         * case-sensitively. Inner values are path segments with "/", which getSyntheticPath
         * URL-encodes, turning "/" into "%2F". Only "WAN" and "CTY" have entries here.
         */
        final Map<String,Map<String,String>> parentSyntheticPath = new HashMap<String, Map<String, String>>() {
            {
                // Several section names map to the same path. For example, "Frontpage", "Front
                // Page", "Front Cover" and "Back Cover" all give "news", so a renamed section only
                // needs a new key.
                put("WAN", new HashMap<String,String>() {
                    {
                        put("Frontpage", "news");
                        put("Front Page", "news");
                        put("Front Cover", "news");
                        put("Our Say", "opinion");
                        put("News", "news");
                        put("Coronavirus Crisis", "news/coronavirus");
                        put("World", "news/world");
                        put("Agenda", "news/agenda");
                        put("West Business", "business");
                        put("Your Money", "business/your-money");
                        put("Property", "business/property");
                        put("Weather", "news/weather");
                        put("Opinion", "opinion");
                        put("Letters", "opinion/letters");
                        put("Crime Stoppers", "news/crime-stoppers");
                        put("Spring Racing", "sport/racing");
                        put("Sport", "sport");
                        put("Sport Summary", "sport");
                        put("Sport Cover", "sport");
                        put("The Game", "sport/afl");
                        put("Access All Areas", "entertainment/celebrity-gossip");
                        put("Weddings & Babies", "lifestyle/weddings");
                        put("West Real Estate", "lifestyle/real-estate");
                        put("New Homes", "lifestyle/new-homes");
                        put("Travel", "travel");
                        put("Today", "lifestyle");
                        put("Play", "entertainment");
                        put("ED!", "lifestyle/kids");
                        put("West Wheels", "lifestyle/motoring");
                        put("WA Form Guide", "sport/racing");
                        put("Weekend Puzzles", "entertainment/competitions");
                        put("Puzzles", "todays-paper/puzzles");
                        put("Confidential", "entertainment/celebrity-gossip");
                        put("Your Say WA", "opinion/letters");
                        put("Business", "business");
                        put("Chillout", "entertainment/competitions");
                        put("Taste", "lifestyle/food");
                        put("Racing", "sport/racing");
                        put("Back Cover", "news");
                        put("Escape", "travel");
                        put("Sunday Times Magazine", "lifestyle");
                        put("STM","lifestyle");
                        put("Guide", "entertainment/tv");
                        put("Body and Soul", "lifestyle");
                        put("Body & Soul", "lifestyle");
                        put("Puzzle Quest", "entertainment/competitions");
                        put("Motoring", "lifestyle/motoring");
                        put("Outdoor Explorer", "travel");
                    }
                });
                // Every CTY value is prefixed with "countryman/". Example: "Livestock" gives
                // "countryman/livestock", which is encoded as "countryman%2Flivestock".
                put("CTY", new HashMap<String,String>() {
                    {
                        put("Front Cover","countryman/news");
                        put("News","countryman/news");
                        put("Opinion","countryman/opinion");
                        put("Livestock","countryman/livestock");
                        put("Wool","countryman/wool");
                        put("Property","countryman/property");
                        put("Machinery and Technology","countryman/machinery");
                        put("Weather","countryman/weather");
                        put("Comics","countryman/comics");
                        put("Back Cover","countryman/news");
                    }
                });
            }
        };

        /**
         * Produces an event hit with ec "Link" and ea "Leave Site", filling the masthead, hostname
         * and both edition dates. el and editionDateShort are inserted as given, so they must
         * already be fit for a query string. Placeholders a template has but this method does not
         * fill, such as {{pageNumber}}, stay in the output as literal text.
         */
        public String puzzleEvent(String publicationCode,String masthead, String editionDateLong, String editionDateShort,String el) {

            // An empty code skips the lookup and gives "none". A null code throws on isEmpty
            // before getEnum is reached. Every builder below computes the hostname with this same
            // expression.
            String syntheticHostname = !publicationCode.isEmpty() ? SyntheticHostname.getEnum(publicationCode) : "none";

            // String.replace substitutes every occurrence, so a placeholder that appears in both
            // dt and a cd field is filled in both. masthead and editionDateLong go through the
            // one-argument URLEncoder.encode, which uses the platform default charset and turns
            // spaces into "+": "Daily Paper" becomes "Daily+Paper".
            return endpoint
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}", "event")
                    .replace("{{ec}}", "Link")
                    .replace("{{ea}}", "Leave Site")
                    .replace("{{el}}", el)
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .replace("{{masthead}}", URLEncoder.encode(masthead))
                    .replace("{{syntheticHostname}}", syntheticHostname)
                    .replace("{{editionDateShort}}", editionDateShort)
                    .replace("{{editionDateLong}}", URLEncoder.encode(editionDateLong))
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * Makes a page-view hit, filling only cid and the two preference values. That suits
         * templates whose dh and dp are fixed, such as SETTINGS or LIBRARY.
         */
        public String view() {
            return endpoint
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}", "pageview")
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * The body is identical to view, so both return the same URL for a given constant, apart
         * from the timestamp.
         */
        public String pageView() {
            return endpoint
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}", "pageview")
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * Makes an event hit. ec and ea go in unencoded, while el is URL-encoded, so only el may
         * safely contain spaces or "&".
         */
        public String libraryEvent(String ec,String ea,String el) {
            return endpoint
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}", "event")
                    .replace("{{ec}}", ec)
                    .replace("{{ea}}", ea)
                    .replace("{{el}}", URLEncoder.encode(el))
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * Fixed labels User, Click and login. It does not read preference, so it works before any
         * Context-based manager exists. APP_LOGIN already carries "none" for both user fields.
         */
        public String loginEvent() {
            return endpoint
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}", "event")
                    .replace("{{ec}}", "User")
                    .replace("{{ea}}", "Click")
                    .replace("{{el}}", "login")
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * Like loginEvent, it uses only fixed labels and cid and never touches preference.
         */
        public String notEntitledEvent() {
            return endpoint
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}", "event")
                    .replace("{{ec}}", "User")
                    .replace("{{ea}}", "Login")
                    .replace("{{el}}", "Wrong Entitlements")
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * The only builder that neither fills {{cid}} nor reads preference. It fits NEWS, whose
         * template has cid and the user fields set to "none". All three labels are encoded
         * explicitly as UTF-8, so "A & B" becomes "A+%26+B".
         */
        public String newsEvent(String ec,String ea,String el) {
            // Java requires every platform to support UTF-8, so in practice the catch branch below
            // does not run.
            try {
                return endpoint
                        .replace("{{pageview}}", "event")
                        .replace("{{ec}}", URLEncoder.encode(ec, "UTF-8"))
                        .replace("{{ea}}", URLEncoder.encode(ea, "UTF-8"))
                        .replace("{{el}}", URLEncoder.encode(el, "UTF-8"))
                        .concat(String.valueOf(System.currentTimeMillis()));

            } catch (UnsupportedEncodingException e) {
                // This branch repeats the same replacements with the default-charset encoder and
                // returns that URL instead of failing.
                e.printStackTrace();
                return endpoint
                        .replace("{{pageview}}", "event")
                        .replace("{{ec}}", URLEncoder.encode(ec))
                        .replace("{{ea}}", URLEncoder.encode(ea))
                        .replace("{{el}}",  URLEncoder.encode(el))
                        .concat(String.valueOf(System.currentTimeMillis()));
            }
        }

        /**
         * Makes an event hit with fixed ec "User" and ea "Click". Only el, such as a toggle's
         * label, comes from the caller and is encoded.
         */
        public String settingsNotificationEvent(String el) {
            return endpoint
                    .replace("{{cid}}", cid)
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .replace("{{pageview}}", "event")
                    .replace("{{ec}}", "User")
                    .replace("{{ea}}", "Click")
                    .replace("{{el}}", URLEncoder.encode(el))
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * Only ea is URL-encoded here. ec and el are inserted verbatim, so callers must pass
         * values already fit for a query string.
         */
        public String settingsAppEvent(String ec,String ea,String el) {
            return endpoint
                    .replace("{{cid}}", cid)
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .replace("{{pageview}}", "event")
                    .replace("{{ec}}", ec)
                    .replace("{{ea}}", URLEncoder.encode(ea))
                    .replace("{{el}}", el)
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * Makes a page-view hit for edition templates, for example TODAY_PAPER, filling the
         * hostname and the encoded masthead.
         */
        public String viewEdition(String publicationCode, String masthead) {

            String syntheticHostname = !publicationCode.isEmpty() ? SyntheticHostname.getEnum(publicationCode) : "none";

            return endpoint
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}", "pageview")
                    .replace("{{syntheticHostname}}", syntheticHostname)
                    .replace("{{masthead}}", URLEncoder.encode(masthead))
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * Its parameter order differs from the other builders: masthead comes before
         * publicationCode. masthead goes in unencoded both at {{masthead}} and at the start of el.
         * Example: masthead "Daily", downloadStat "Done" and date "d" give ea=Download-Done and
         * el=Daily-d.
         */
        public String downloadEdition(String masthead, String publicationCode, String downloadStat, String date) {

            String syntheticHostname = !publicationCode.isEmpty() ? SyntheticHostname.getEnum(publicationCode) : "none";

            return endpoint
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}", "event")
                    .replace("{{syntheticHostname}}", syntheticHostname)
                    .replace("{{masthead}}", masthead)
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .replace("{{ec}}", "Edition")
                    .replace("{{ea}}", "Download-" + downloadStat)
                    .replace("{{el}}", masthead + "-" + URLEncoder.encode(date))
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * el is built from masthead and dateLong and then encoded as one string. Example: masthead
         * "M" and dateLong "D" give "Read M - D", which becomes "Read+M+-+D".
         */
        public String readEditionEvent(String publicationCode, String masthead, String dateLong) {

            String syntheticHostname = !publicationCode.isEmpty() ? SyntheticHostname.getEnum(publicationCode) : "none";

            return endpoint
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}", "event")
                    .replace("{{ec}}", "User")
                    .replace("{{ea}}", "Click")
                    .replace("{{el}}", URLEncoder.encode("Read " + masthead + " - " + dateLong))
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .replace("{{syntheticHostname}}", syntheticHostname)
                    .replace("{{masthead}}", URLEncoder.encode(masthead))
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * The same fixed User and Click labels as loginEvent, but this one also fills the two
         * preference-based user fields.
         */
        public String logoutEvent() {
            return endpoint
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}", "event")
                    .replace("{{ec}}", "User")
                    .replace("{{ea}}", "Click")
                    .replace("{{el}}", "logout")
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * A generic click event. Only el and masthead are caller text, and both are encoded. The
         * hostname comes from publicationCode.
         */
        public String buttonClick(String publicationCode, String masthead, String el) {

            String syntheticHostname = !publicationCode.isEmpty() ? SyntheticHostname.getEnum(publicationCode) : "none";

            return endpoint
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}", "event")
                    .replace("{{ec}}", "User")
                    .replace("{{ea}}", "Click")
                    .replace("{{el}}", URLEncoder.encode(el))
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .replace("{{syntheticHostname}}", syntheticHostname)
                    .replace("{{masthead}}", URLEncoder.encode(masthead))
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * Makes an event hit with ec "Link" and ea "Click". el is encoded, and no hostname or
         * masthead is filled.
         */
        public String contactEvent(String el) {
            return endpoint
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}", "event")
                    .replace("{{ec}}", "Link")
                    .replace("{{ea}}", "Click")
                    .replace("{{el}}", URLEncoder.encode(el))
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * This is an event hit on a digital-edition page. ea is encoded, but el and pageNumber are
         * inserted as given.
         */
        public String veldaTraExternalLinkEvent(String publicationCode,String masthead,String syntheticPath, String editionDateLong, String editionDateShort, String pageNumber,String ea,String el) {

            // The path is substituted first, from the raw template, and the remaining replacements
            // work on that result. The other placeholders are distinct text, so this order does
            // not change them.
            String endpointWithSyntheticPath = getSyntheticPath(publicationCode, syntheticPath);

            String syntheticHostname = !publicationCode.isEmpty() ? SyntheticHostname.getEnum(publicationCode) : "none";

            return endpointWithSyntheticPath
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}", "event")
                    .replace("{{ec}}", "Link")
                    .replace("{{ea}}", URLEncoder.encode(ea))
                    .replace("{{el}}",el)
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .replace("{{masthead}}", URLEncoder.encode(masthead))
                    .replace("{{syntheticHostname}}", syntheticHostname)
                    .replace("{{editionDateLong}}", URLEncoder.encode(editionDateLong))
                    .replace("{{editionDateShort}}", editionDateShort)
                    .replace("{{pageNumber}}", pageNumber)
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * A page-view hit for a digital-edition page. Example with DIGITAL_EDITION, code "WAN",
         * section "Sport", editionDateShort "s" and pageNumber "3": dp becomes
         * "%2Fsport%2Fdigital-edition%2Fs%2F3". dt ends with "Page%203", because {{pageNumber}} is
         * replaced in both places.
         */
        public String veldaTraEvent(String publicationCode,String masthead,String syntheticPath, String editionDateLong, String editionDateShort, String pageNumber) {

            String endpointWithSyntheticPath = getSyntheticPath(publicationCode, syntheticPath);

            String syntheticHostname = !publicationCode.isEmpty() ? SyntheticHostname.getEnum(publicationCode) : "none";

            return endpointWithSyntheticPath
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}", "pageview")
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .replace("{{masthead}}", URLEncoder.encode(masthead))
                    .replace("{{syntheticHostname}}", syntheticHostname)
                    .replace("{{editionDateLong}}", URLEncoder.encode(editionDateLong))
                    .replace("{{editionDateShort}}", editionDateShort)
                    .replace("{{pageNumber}}", pageNumber)
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * This is a page-view hit for puzzle screens. It needs no section path, so it works on the
         * raw endpoint rather than calling getSyntheticPath.
         */
        public String veldaTraPuzzle(String publicationCode,String masthead, String editionDateLong, String editionDateShort) {

            String syntheticHostname = !publicationCode.isEmpty() ? SyntheticHostname.getEnum(publicationCode) : "none";

            return endpoint
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}", "pageview")
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .replace("{{masthead}}", URLEncoder.encode(masthead))
                    .replace("{{syntheticHostname}}", syntheticHostname)
                    .replace("{{editionDateLong}}", URLEncoder.encode(editionDateLong))
                    .replace("{{editionDateShort}}", editionDateShort)
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * An event hit with ec "Nav" and ea "Click". The section name el goes in unencoded, and
         * the masthead is not filled.
         */
        public String veldaTraSelectSection(String publicationCode, String el) {

            String syntheticHostname = !publicationCode.isEmpty() ? SyntheticHostname.getEnum(publicationCode) : "none";

            return endpoint
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}", "event")
                    .replace("{{ec}}", "Nav")
                    .replace("{{ea}}", "Click")
                    .replace("{{el}}", el)
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .replace("{{syntheticHostname}}", syntheticHostname)
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * An event hit with ec "Nav" and ea "Open". el is always the fixed "none", and the page is
         * described by the path, the dates and the page number.
         */
        public String veldaTraOpenNav(String publicationCode,String masthead,String syntheticPath, String editionDateLong, String editionDateShort, String pageNumber) {

            String endpointWithSyntheticPath = getSyntheticPath(publicationCode, syntheticPath);

            String syntheticHostname = !publicationCode.isEmpty() ? SyntheticHostname.getEnum(publicationCode) : "none";

            return endpointWithSyntheticPath
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}", "event")
                    .replace("{{ec}}", "Nav")
                    .replace("{{ea}}", "Open")
                    .replace("{{el}}","none")
                    .replace("{{masthead}}", URLEncoder.encode(masthead))
                    .replace("{{editionDateLong}}", URLEncoder.encode(editionDateLong))
                    .replace("{{editionDateShort}}", editionDateShort)
                    .replace("{{pageNumber}}", pageNumber)
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .replace("{{syntheticHostname}}", syntheticHostname)
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * A page-view hit for an article page. The encoded articleTitle fills {{articleTitle}}
         * (both in dt and in cd22) and also {{mapped-topic}}.
         */
        public String veldaTraArticle(String publicationCode,String masthead,String syntheticPath, String editionDateLong, String editionDateShort, String articleId, String articleTitle, String author) {

            String endpointWithSyntheticPath = getSyntheticPath(publicationCode, syntheticPath);

            String syntheticHostname = !publicationCode.isEmpty() ? SyntheticHostname.getEnum(publicationCode) : "none";

            // ec, ea and el disappear here through the combined replacement, so the article fields
            // below only affect dp, dt and the cd parameters.
            return endpointWithSyntheticPath
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}", "pageview")
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .replace("{{masthead}}", URLEncoder.encode(masthead))
                    .replace("{{syntheticHostname}}", syntheticHostname)
                    .replace("{{editionDateLong}}", URLEncoder.encode(editionDateLong))
                    .replace("{{editionDateShort}}", editionDateShort)
                    .replace("{{articleId}}", articleId)
                    .replace("{{articleTitle}}", URLEncoder.encode(articleTitle))
                    .replace("{{author}}", URLEncoder.encode(author))
                    .replace("{{mapped-topic}}", URLEncoder.encode(articleTitle))
                    .concat(String.valueOf(System.currentTimeMillis()));
        }


        /**
         * Unlike veldaTraArticle, it replaces only {{pageview}}, so the hit keeps its ec, ea and
         * el parameters while t becomes "pageview". Example: articleTitle "Rain" gives
         * ec=User&ea=Read&el=Article%3A+Rain.
         */
        public String veldaTraArticleRead(String publicationCode,String masthead,String syntheticPath, String editionDateLong, String editionDateShort, String articleId, String articleTitle, String author) {

            String endpointWithSyntheticPath = getSyntheticPath(publicationCode, syntheticPath);

            String syntheticHostname = !publicationCode.isEmpty() ? SyntheticHostname.getEnum(publicationCode) : "none";

            return endpointWithSyntheticPath
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}", "pageview")
                    .replace("{{ec}}", "User")
                    .replace("{{ea}}", "Read")
                    .replace("{{el}}", URLEncoder.encode("Article: " + articleTitle))
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .replace("{{masthead}}", URLEncoder.encode(masthead))
                    .replace("{{syntheticHostname}}", syntheticHostname)
                    .replace("{{editionDateLong}}", URLEncoder.encode(editionDateLong))
                    .replace("{{editionDateShort}}", editionDateShort)
                    .replace("{{articleId}}", articleId)
                    .replace("{{articleTitle}}", URLEncoder.encode(articleTitle))
                    .replace("{{author}}", URLEncoder.encode(author))
                    .replace("{{mapped-topic}}", URLEncoder.encode(articleTitle))
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * Fixed ec "Button", ea "Share" and el "Share". The article fields are filled the same way
         * as in veldaTraArticle.
         */
        public String veldaTraArticleShare(String publicationCode,String masthead,String syntheticPath, String editionDateLong, String editionDateShort, String articleId, String articleTitle, String author) {

            String endpointWithSyntheticPath = getSyntheticPath(publicationCode, syntheticPath);

            String syntheticHostname = !publicationCode.isEmpty() ? SyntheticHostname.getEnum(publicationCode) : "none";

            // As in veldaTraArticleRead, only {{pageview}} itself is replaced, so t=pageview is
            // sent together with the ec, ea and el values.
            return endpointWithSyntheticPath
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}", "pageview")
                    .replace("{{ec}}", "Button")
                    .replace("{{ea}}", "Share")
                    .replace("{{el}}", "Share")
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .replace("{{masthead}}", URLEncoder.encode(masthead))
                    .replace("{{syntheticHostname}}", syntheticHostname)
                    .replace("{{editionDateLong}}", URLEncoder.encode(editionDateLong))
                    .replace("{{editionDateShort}}", editionDateShort)
                    .replace("{{articleId}}", articleId)
                    .replace("{{articleTitle}}", URLEncoder.encode(articleTitle))
                    .replace("{{author}}", URLEncoder.encode(author))
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * A page-view hit for EDITION_THUMBNAIL. That template uses {{editionDate}}, so
         * editionDateLong is substituted there. "{{editionDate}}" is not a substring of
         * "{{editionDateShort}}", because of the closing braces, so the two replacements never
         * collide.
         */
        public String veldaTraThumbnail(String publicationCode,String masthead, String editionDateLong, String editionDateShort) {

            String syntheticHostname = !publicationCode.isEmpty() ? SyntheticHostname.getEnum(publicationCode) : "none";

            return endpoint
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}&ec={{ec}}&ea={{ea}}&el={{el}}", "pageview")
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .replace("{{masthead}}", URLEncoder.encode(masthead))
                    .replace("{{syntheticHostname}}", syntheticHostname)
                    .replace("{{editionDate}}", URLEncoder.encode(editionDateLong))
                    .replace("{{editionDateShort}}", editionDateShort)
                    .concat(String.valueOf(System.currentTimeMillis()));
        }



        /**
         * This is an event hit with ec "Button" and ea "Click". el and masthead are encoded, and
         * editionDateShort and pageNumber go in raw.
         */
        public String veldaTraClippingClicked(String publicationCode, String masthead,String syntheticPath, String editionDateLong, String editionDateShort, String el, String pageNumber) {

            String endpointWithSyntheticPath = getSyntheticPath(publicationCode, syntheticPath);

            String syntheticHostname = !publicationCode.isEmpty() ? SyntheticHostname.getEnum(publicationCode) : "none";

            return endpointWithSyntheticPath
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}", "event")
                    .replace("{{ec}}", "Button")
                    .replace("{{ea}}", "Click")
                    .replace("{{el}}", URLEncoder.encode(el))
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .replace("{{masthead}}", URLEncoder.encode(masthead))
                    .replace("{{syntheticHostname}}", syntheticHostname)
                    .replace("{{editionDateLong}}", URLEncoder.encode(editionDateLong))
                    .replace("{{editionDateShort}}", editionDateShort)
                    .replace("{{pageNumber}}", pageNumber)
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * Builds exactly the same URL as veldaTraClippingClicked for the same arguments.
         */
        public String veldaTraClippingShare(String publicationCode, String masthead,String syntheticPath, String editionDateLong, String editionDateShort, String el, String pageNumber) {

            String endpointWithSyntheticPath = getSyntheticPath(publicationCode, syntheticPath);

            String syntheticHostname = !publicationCode.isEmpty() ? SyntheticHostname.getEnum(publicationCode) : "none";

            return endpointWithSyntheticPath
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}", "event")
                    .replace("{{ec}}", "Button")
                    .replace("{{ea}}", "Click")
                    .replace("{{el}}", URLEncoder.encode(el))
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .replace("{{masthead}}", URLEncoder.encode(masthead))
                    .replace("{{syntheticHostname}}", syntheticHostname)
                    .replace("{{editionDateLong}}", URLEncoder.encode(editionDateLong))
                    .replace("{{editionDateShort}}", editionDateShort)
                    .replace("{{pageNumber}}", pageNumber)
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * An event hit with ec "Button" and ea "Click". It fills hostname and masthead but no
         * section path, so it uses the raw endpoint.
         */
        public String paperFromNotification(String publicationCode, String masthead, String el) {

            String syntheticHostname = !publicationCode.isEmpty() ? SyntheticHostname.getEnum(publicationCode) : "none";

            return endpoint
                    .replace("{{cid}}", cid)
                    .replace("{{pageview}}", "event")
                    .replace("{{ec}}", "Button")
                    .replace("{{ea}}", "Click")
                    .replace("{{el}}", URLEncoder.encode(el))
                    .replace("{{occupantId}}",preference.getString("swm:subscription:occupant_id"))
                    .replace("{{userId}}", preference.getString("sub"))
                    .replace("{{masthead}}", URLEncoder.encode(masthead))
                    .replace("{{syntheticHostname}}", syntheticHostname)
                    .concat(String.valueOf(System.currentTimeMillis()));
        }

        /**
         * Returns a copy of endpoint with {{syntheticPath}} filled in. For templates without that
         * placeholder the result equals endpoint. Every branch assigns the result, so the initial
         * value below is never returned.
         */
        private String getSyntheticPath(String publicationCode, String syntheticPath) {
            String endpointWithSyntheticPath = "";

            // Some regional publications map to a fixed path
            if (publicationCode.trim().equalsIgnoreCase("KAL")) {
                // Only this comparison trims, so " KAL" takes this branch, while " SWT" falls
                // through to the map lookup and then to the raw-section fallback.
                endpointWithSyntheticPath = endpoint
                        .replace("{{syntheticPath}}", URLEncoder.encode("news/kalgoorlie-miner"));
            } else if(publicationCode.equalsIgnoreCase("SWT")){
                endpointWithSyntheticPath = endpoint
                        .replace("{{syntheticPath}}", URLEncoder.encode("news/south-western-times"));
            } else if(publicationCode.equalsIgnoreCase("WANNWT")){
                endpointWithSyntheticPath = endpoint
                        .replace("{{syntheticPath}}", URLEncoder.encode("news/north-west-telegraph"));
            } else if(publicationCode.equalsIgnoreCase("WANBRA")){
                endpointWithSyntheticPath = endpoint
                        .replace("{{syntheticPath}}", URLEncoder.encode("news/broome-advertiser"));
            } else {

                // The lookup is case-sensitive, so "wan" finds no map even though the fallback
                // below matches it. Example: code "wan" with "Sport" gives "todays-paper%2FSport",
                // whereas "WAN" gives "sport".
                Map<String,String> pathsForPublication = parentSyntheticPath.get(publicationCode);

                // The section name must match a key exactly. Example: "WAN" with "Your Money"
                // gives "business/your-money", encoded as "business%2Fyour-money". "Your money"
                // misses and falls through to the fallback.
                if(pathsForPublication != null && pathsForPublication.containsKey(syntheticPath)){
                    endpointWithSyntheticPath = endpoint
                            .replace("{{syntheticPath}}", URLEncoder.encode(pathsForPublication.get(syntheticPath)));

                } else {

                    // An unmapped WAN section is nested under "todays-paper/". Example:
                    // "Gardening" becomes "todays-paper%2FGardening".
                    if(publicationCode.equalsIgnoreCase("WAN")){
                        endpointWithSyntheticPath = endpoint
                                .replace("{{syntheticPath}}", URLEncoder.encode("todays-paper/" + syntheticPath));
                    } else {
                        // Any other code, including a code that is empty or has no map such as
                        // "SUNDAY", uses the caller's section name as the path, encoded: "Sport"
                        // stays "Sport", and "A B" becomes "A+B".
                        endpointWithSyntheticPath = endpoint
                                .replace("{{syntheticPath}}", URLEncoder.encode(syntheticPath));
                    }
                }
            }

            // A null publicationCode would already have thrown at the trim call above. A null
            // syntheticPath reaching the lookups or the encoder would also throw, so callers need
            // to pass non-null values.
            return endpointWithSyntheticPath;
        }
    }

}
