/*
 * Central constants for the app: the API base URL and JSON media type, the key strings used for
 * preferences and tokens, sign-in values and web page URLs. ENDPOINTS pairs each API call with its
 * JSON body template.
 */
package com.veldatra.wan;

import android.net.Uri;

import okhttp3.MediaType;

public final class CONST {
    public static final String baseURL = "https://editions.example/api/json/";
    /**
     * Not final. readEdition copies it into CONFIG.MAIN_FOLDER, and BackEditionView builds the
     * download and archive directories from it, so reassigning it changes where editions are
     * stored and read.
     */
    public static String dirName = "WAN";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final String PUBLICATION_NAME = "publicationName";
    public static final String PUBLICATION_CODE = "publicationCode";
    public static final String RETURNING_USER = "firstTime";
    public static final String EMAIL = "email";
    public static final String SUBSCRIPTION_ID = "sub";
    public static final String OCCUPANT_ID = "swm:subscription:occupant_id";
    public static final String USER_NAME = "name";
    public static final String GIVEN_NAME = "given_name";
    public static final String FAMILY_NAME = "family_name";
    public static final String ENABLE_PUSH_NOTIFICATION = "enablePushNotification";
    public static final String RECEIVE_BREAKING_NEWS_NOTIFICATION = "receiveBreakingNews";
    /**
     * These are preference keys. validateDownload compares EDITION_DOWNLOADED with DOWNLOAD_LIMIT
     * only on mobile data with IS_4G_ENABLED set, and updateState adds one to EDITION_DOWNLOADED
     * each time an edition reaches READ.
     */
    public static final String DOWNLOAD_LIMIT = "downloadLimit";
    public static final String EDITION_DOWNLOADED = "editionDownloaded";
    public static final String IS_4G_ENABLED = "is4GEnabled";
    public static final String AUTO_DELETE = "autoDownload";
    public static final String LAST_LOGIN = "lastLogin";
    public static final int[] AUTO_DELETE_ARRAY = {10, 20, 30, 0};
    public static int activityCode = 4243;
    public static Uri oAuthURL = Uri.parse("https://id.newspaper.example/connect");
    public static String clientId = "YOUR_CLIENT_ID";
    public static Uri redirectURI = Uri.parse("com.wan.veldatra.auth.android://callback");
    public static String userURL = "https://id.newspaper.example/connect/me";
    public static String TERMS_CONDITIONS = "https://subscriber.newspaper.example/subscription-terms";
    public static String TERMS_OF_USE = "https://newspaper.example/terms";
    public static String PRIVACY_POLICY = "https://www.media-group.example/privacy-policies/privacy";
    public static String PRIVACY_STATEMENT = "https://newspaper.example/privacy-statement";
    public static String NIELSEN_MEASUREMENT = "https://priv-policy.imrworldwide.com/priv/mobile/de/en/optout.html";
    public static String WAN_REWARD = "https://rewards.newspaper.example/?utm_source=NewspaperApp&utm_medium=MemberCard&utm_campaign=Rewards&utm_term=currentrewards&utm_content=button";
    public static String MANAGE_ACCOUNT_URL = "https://subscriber.newspaper.example/myaccount";
    public static String NEWS_FEED_COOKIE_URL = "https://newspaper.example/app-login";
    public static String NEWS_FEED_URL = "https://newspaper.example";
    public static String PUZZLE_URL = "https://newspaper.example/puzzles";
    public static String ACCESS_TOKEN = "accessToken";
    public static String ID_TOKEN = "idToken";
    public static String PREF_APP_BUILD = "appBuild";
    public static String PREF_APP_VERSION = "appVersion";
    public static String PREF_APP_DATABASE_VERSION = "appDatabaseVersion";
    public static String PREF_APP_STORE_URL = "appStoreURL";
    public static String PREF_SUPPORT_EMAIL = "supportEmail";
    public static String PREF_APP_TERMS_URL = "termsURL";
    public static String PREF_PRIVACY_POLICY = "privacyPolicy";

    /**
     * RETRIEVE_NEWSSTAND holds a relative path, while the two notification entries hold absolute
     * URLs.
     */
    public enum ENDPOINTS {
        RETRIEVE_NEWSSTAND("retrieve_newsstand/v1", "{\"token\":\"YOUR_API_TOKEN\",\"email\":\"\",\"password\":\"\",\"device_type\":\"\",\"device_os\":\"\",\"device_os_version\":\"\",\"app_version\":\"\",\"app_build_number\":\"\",\"mobile_platform_version\":\"\",\"olive_xml_version\":\"\",\"app_database_version\":\"\"}"),
        REGISTER_DEVICE_NOTIFICATION("https://editions.example/teslapushnotification/api/registerDevice", "{\"token\":\"YOUR_API_TOKEN\",\"deviceToken\": \"\",\"categories\": [],\"mobile_os\": \"Android\",\"publications\": [],\"product_name\": \"\"}"),
        DELETE_DEVICE_NOTIFICATION("https://editions.example/teslapushnotification/api/removeDevice", "{\"token\":\"YOUR_API_TOKEN\",\"deviceToken\":\"\"}");

        private final String endpoint;
        private final String body;

        ENDPOINTS(String endpoint, String body) {
            this.endpoint = endpoint;
            this.body = body;
        }

        public String getEndpoint() {
            return endpoint;
        }

        /**
         * Returns the template with args as the value of its last field, which the template leaves
         * empty before its closing quote and brace.
         */
        public String getBody(String args) {
            // All three templates end with an empty value "" followed by the closing brace.
            // Dropping the last two characters and appending args, a quote and the brace fills
            // that value: a body ending "deviceToken":""} with args abc ends "deviceToken":"abc"}.
            // The args string is inserted exactly as given.
            return this.body.substring(0, this.body.length() - 2) + args + "\"}";
        }

        /**
         * Unlike getBody(args), this leaves the last field empty.
         */
        public String getBody() {
            return this.body;
        }
    }
}
