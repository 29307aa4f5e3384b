package com.sellebex;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.quarevex.FragmentHandler;

import java.io.UnsupportedEncodingException;

public class CONFIG
{
	
	
	// List Search Result ratio
	public final static float LIST_SEARCH_RESULT_PORT_WIDTH_RATIO = 0.7f;
	public final static float LIST_SEARCH_RESULT_PORT_HEIGHT_RATIO = 0.4f;
	public final static float LIST_SEARCH_RESULT_LAND_WIDTH_RATIO = 0.6f;
	public final static float LIST_SEARCH_RESULT_LAND_HEIGHT_RATIO = 0.5f;
	
	public static final float NEWSFEDD_THUMBNAIL_SIZE_RATIO = 0.74f;

	public final static int DATE_WIDTH_ADJUST_FACTOR = 10;
	 
	
	/**
	 * 20 * 60 * 1000 = 1,200,000 ms, i.e. 20 minutes; the product is computed in int, where it
	 * fits, before being widened to long.
	 */
	public static final long AUTO_REFRESH_INTERVAL = 20 * 60 * 1000;
	
	/**
	 * 1 * 60 * 60 * 1000 = 3,600,000 ms, one hour; the retry time below works out to 600,000 ms,
	 * ten minutes.
	 */
	public static final long AUTO_DELETE_INTERVAL = 1 * 60 * 60 * 1000;
	public static final long AUTO_DOWNLOAD_RETRY_TIME = 10 * 60 * 1000;
	public static final int DEFAULT_HOME_NEWSFEED_NUM = 14;
	public static final int DEFAULT_TRIAL_NEWSFEED_NUM = 1;
	
	// clip info file
	public static final String CLIPPING_INFO_FILE = ".clipping_info";
	public static final String ARTICLE_INFO_FILE = "article_info.ser";
	public static final String DOWNLOAD_INFO_FILE = "download_info.ser";
	
	public static final String FILE_SUBSCRIBER_DISCRIPTION_HTML = "file:///android_asset/newspaper_subscriber_description.html";

	/**
	 * Unlike the constants above, these switches and most of the strings that follow are
	 * non-final, so any class can flip or replace them while the app runs.
	 */
	public static boolean FREEMODE = true;
	public static boolean DEVMODE = false;

	public static long TIME_OUT_RETRIEVE_TASK = 20000;
	
	public static String PASSWORD = "TRIAL_PASSWORD";
	public static String TRIAL_EMAIL = "trial@newspaper.example";

	public static String EMAIL_ADDR = "trial@newspaper.example";
	// for feedback
	public static String FEEDBACK_EMAIL_ADDR = "feedback@newspaper.example";
	public static final String FEEDBACK_EMAIL_SUBJECT = "Digital Edition feedback";
	public static String WEBARTICLEURL = "http://digitaleditions.newspaper.example/OLIVE/ODE/DAILY/LandingPage/LandingPage.aspx?";
	
	public final static String RSS_URL = "http://dev.publisher.example/daily/html5/RSS/RSS.HTML";
	public static final String APISHORTURL = "http://tinyurl.com/api-create.php?url=";

	public static String MAIN_FOLDER = "SMH";
	public static String HOME_ACTION = "com.smediaNCRegionals.newspaper.com.smedia.neosKosmos.activity.NewsLimitedHomeActivity";
	public static String BASE_URL = "https://digitaleditions.newspaper.example/ipad/1.5/";
	/**
	 * Positions 0 to 4 hold the scripts whose names match REQUEST_TYPE_RETRIEVE_LATEST (0) through
	 * REQUEST_TYPE_REGISTER_PRINT (4) further down, in the same order.
	 */
	public static String[] URL_MAP = {"retrieve_latest.php", "retrieve_issue.php", "login2.php", "retrieve_entitlements.php", "register_print.php"};
	public static boolean NEED_AUTHENTICATION = true;
	public static boolean SHOW_ARTICLE_BOX = true;
	public static String APPVER = "1";
	public static boolean IS_TWITTER_AVAILABLE = false;
	public static boolean IS_FACEBOOK_AVAILABLE = false;
	public static boolean IS_SEARCH_AVAILABLE = true;
	public static boolean IS_SECTION_AVAILABLE = true;
	public static float SIZE_RATIO_REAL_TO_DB = 2;

	public static final int DEFAULT_HEIGHT = 1843;
	public static final int DEFAULT_WIDTH = 1380;
	
	public static float ZOOM_WITH_RECT_FACTOR = 1f;
	
	
	public static String COPYRIGHT_STR = "";	

	private static final String TAG = "CONFIG";
	
	/**
	 * The context argument is not used; the value comes straight from Build.SERIAL.
	 */
	public static String getDeviceId (Context context)
	{
		return Build.SERIAL;
	}
	
	/**
	 * Build the web article url from the Base64 encoded parameters
	 * 
	 * @return the url, "" if a parameter is missing, null if encoding fails
	 */
	public static String generatePublishUrl (String href, String pageNo, String entity)
	{
	
		String url;

		// A null in any of the three parameters skips all encoding and yields the empty string;
		// null is returned only when the checked UnsupportedEncodingException is caught.
		if (null != href && null != pageNo && null != entity)
		{
			try
			{
				// Base64.DEFAULT appends a line break, which is cut off
				String quoteHref = Base64.encodeToString(href.replace("_", "/").getBytes("US-ASCII"), Base64.DEFAULT)
						.replace("=", ".");
				// The last character is cut. DEFAULT also wraps its output at 76 characters, so a
				// long href's inner line breaks are removed too.
				quoteHref = quoteHref.substring(0, quoteHref.length() - 1).replace("\n", "");

				// Same steps as href without the underscore swap, e.g. pageNo "1" encodes to
				// "MQ==\n", the padding turns it into "MQ..\n", and dropping the last character
				// leaves "MQ..".
				String quotePageNo = Base64.encodeToString(pageNo.getBytes("US-ASCII"), Base64.DEFAULT).replace("=", ".");
				quotePageNo = quotePageNo.substring(0, quotePageNo.length() - 1);

				String quoteEntity = Base64.encodeToString(entity.getBytes("US-ASCII"), Base64.DEFAULT).replace("=", ".");
				quoteEntity = quoteEntity.substring(0, quoteEntity.length() - 1);

				// WEBARTICLEURL already ends in '?', so the three encoded values are appended
				// directly as query parameters, followed by a fixed view parameter.
				url = String
						.format(
								"%shref=%s&pageno=%s&entity=%s&view=ZW50aXR5",
								WEBARTICLEURL,
								quoteHref,
								quotePageNo,
								quoteEntity);
			}catch (UnsupportedEncodingException e)
			{
				// The exception is only logged, and the null result keeps an encoding failure
				// distinct from the "" returned for a missing parameter.
				e.printStackTrace();
				url = null;
			}

		}
		else
		{
			url = "";
		}

		return url;
	}

	public static final String ID = "id";
	public static final String JSON_PARAM_DEVICE_ID = "deviceid";
	public static final String JSON_PARAM_FILE = "file";
	public static final String JSON_PARAM_ISSUES = "issues";
	public static final String JSON_PARAM_ISSUE = "issue";
	public static final String JSON_PARAM_ID = "id";
	public static final String JSON_PARAM_PAGES = "pages";
	public static final String JSON_PARAM_TITLE = "title";
	public static final String JSON_PARAM_COVER = "cover";
	public static final String JSON_PARAM_DATE = "date";
	public static final String JSON_PARAM_DISPLAYNAME = "displayname";
	public static final String JSON_PARAM_DISPDATE = "displaydate";
	public static final String JSON_PARAM_SIZE = "size";
	public static final String JSON_PARAM_PASSWORD = "password";
	public static final String JSON_PARAM_EMAIL = "email";
	public static final String JSON_PARAM_RESULT = "result";
	public static final String JSON_PARAM_ERROR_HEADING = "errorheading";
	public static final String JSON_PARAM_ERROR = "error";
	public static final String JSON_PARAM_CHANGEPASSWORD = "changepassword";
	public static final String JSON_PARAM_MESSAGE = "message";
	public static final String JSON_PARAM_DB = "db";
	public static final String JSON_PARAM_BUTTON_LABEL = "buttonlabel";
	public static final String JSON_PARAM_BUTTON_URL = "buttonurl";
	public static final String JSON_PARAM_USERNAME = "displayname";
	public static final String JSON_PARAM_SUBSCRIPTIONNAME = "subscriptionname";
	public static final String JSON_PARAM_SUBSCRIBERNO = "subscriberno";
	public static final String JSON_PARAM_DELIVERYSTREET = "deliverystreet";
	public static final String JSON_PARAM_MAXISSUES = "maxissues";
	/**
	 * The JSON_RESPONSE_* and JSON_RESULT_* pairs share the values 0 and 1, so a result compares
	 * equal against either pair.
	 */
	public static final int JSON_RESPONSE_ERROR = 0;
	public static final int JSON_RESPONSE_OK = 1;
	public static final String JSON_PARAM_ENTITLEMENTS = "entitlements";
	public static final String JSON_PARAM_DISPBOX = "displayBox";
	public static final String JSON_PARAM_ACCESSTODB = "accessToDb";
	public static final int JSON_RESULT_OK = 1;
	public static final int JSON_RESULT_ERROR = 0;
	public static final String TWITTER_OAUTH_AUTHORIZE_ENDPOINT = "https://api.twitter.com/oauth/authorize";
	public static final String TWITTER_OAUTH_REQUEST_TOKEN_ENDPOINT = "https://api.twitter.com/oauth/request_token";
	public static final String TWITTER_OAUTH_ACCESS_TOKEN_ENDPOINT = "https://api.twitter.com/oauth/access_token";

	/**
	 * Aliases the JSON key, so this preference is stored under "changepassword";
	 * PREF_FIELD_ACCESS_TO_DB does the same with "accessToDb".
	 */
	public static final String PREF_FIELD_CHANGE_PASSWORD = JSON_PARAM_CHANGEPASSWORD;
	public static final String PREF_FIELD_AUTHENTICATED = "authenticated";
	public static final String PREF_FIELD_LOGIN_METHOD = "loginmethod";
	public static final String PREF_FIELD_TWITTER_TOKEN = "twitter_token";
	public static final String PREF_FIELD_TWITTER_CONSUMER_KEY = "twitter_consumer_key";
	public static final String PREF_FIELD_TWITTER_SECRET_TOKEN = "twitter_secret_token";
	public static final String PREF_FIELD_ACCESS_TO_DB = JSON_PARAM_ACCESSTODB;
	public static final String PREF_FIELD_SUBSCRIPTION_NAME = "subscriptionname";
	public static final String PREF_FIELD_ARTICLE_TITLE_SIZE = "article_title_size";
	public static final String PREF_FIELD_ARTICLE_CONTENT_SIZE = "article_content_size";
	public static final String PREF_FIELD_ARTICLE_ZOOM_SCALE = "article_zoom_scale";
	public static final String PREF_FIELD_DISPLAY_NAME = "displayname";

	public static final String PREF_NUM_HOME_FEED = "num_home_feed";

	public static final boolean IS_STRICT_MODE = false;

	public static final String PREF_FIELD_AUTO_DELETE_TYPE = "auto_delete_time_type";

	public static final String TWITTER_POST_CONTENT = "twitter_post_content";
	
	public static final float ORIGINAL_SCALE_VALUE = 1.0f;
	
	/**
	 * the maximum character that twitter allows
	 */
	public static final int NUM_TWITTER_LIMIT = 140;

	// bit mask of the enabled float views, see IS_FLOAT_VIEW_AVAILABLE
	public static int FLOAT_VIEW_FLAG = 0;

	// Image gallery
	public static final String GALLERY_FOLDER_NAME = "ImageGallery/";

	public static final String GALLERY_DB_NAME = "photos";
	public static final String RSS_FOLDER_NAME = "RSS/";
	
	public static final String PDF_NAME = ".pdf";
	public static final String PNG_FOLDER_NAME = "pagepng/";
	public static final String SQLITE_NAME = ".sqlite";
	public static final String VIDEO_DB_NAME = "videos";
	public static final String ADVERT_FOLDER_NAME = "advert/";
	
	
	public static final String login_key = "login_only";
    public static final String download_key = "downloaded_edition";
    public static final String trial_key = "trial_Activated";
    
	/**
	 * Runtime values kept next to the key strings login_key, download_key and trial_key above;
	 * they start with subscribed, login and download set and trial cleared.
	 */
	public static boolean subscribed = true;
	public static boolean trial_key_value = false;
	public static boolean login_key_value = true;
	public static boolean download_key_value = true;
	public static boolean showbreach = true;

	public static final String INVALID_ARTICLE_ID = "";

	/**
	 * JSONPARAM_RETRIEVEISSUE_PAYLOAD is a constant initialized from a literal, so this forward
	 * reference is allowed and the field starts as "payload"; unlike that constant, it can be
	 * reassigned.
	 */
	public static String REQUEST_FORM_NAME = CONFIG.JSONPARAM_RETRIEVEISSUE_PAYLOAD;

	public static boolean notLibrary = true;
	public static boolean ADS_AVAILABLE = false;

	public static final float VALUE_NONE_TRANSPARENCY = 1.0f;
	public static final float VALUE_HALF_TRANSPARENCY = 0.5f;
	
	/**
	 * final fixes only the array reference; the four elements stay writable, so a write through
	 * this field changes the default for every reader.
	 */
	public static final int[] DEFAULT_HIGHLIGHT_HEADLINE_COLOR = new int[]
	{ 100, 175, 231, 255 };
	public static final int[] DEFAULT_HIGHLIGHT_PIC_COLOR = new int[]
	{ 100, 0, 0, 0 };

	/**
	 * The default time duration for displaying twitter posting failed
	 */
	public static final int TIME_DURATION_TWITTER_FAILED = 3000;
	public static final int RESULT_ORIENTATION_CHANGED = 80001;
	public static final String IS_REFRESH_SUCCESS = "is_refresh_error";
	
	/**
	 * The defaults 20f and 14f equal the sizes of SmediaSize.M and SmediaSize.S, so getSmediaSize
	 * finds a constant for each; titleSize below starts at M, matching the title default.
	 */
	public static float articleTitleSize = 20f;
	public static float articleContentSize = 14f;
	
	public static float articleZoomScale = 4;

	public static SmediaSize titleSize = SmediaSize.M;

	/**
	 * 7 has the bits 1, 2 and 4 set; FLOAT_VIEW_FLAG starts at 0, so IS_FLOAT_VIEW_AVAILABLE is
	 * false for every flag until that mask is assigned.
	 */
	public static final int FLOAT_VIEW_DEFAULT = 7;

	public static final int PAGE_BG_COLOR = 0;
	public static final int PAGE_NUM_START = 1;
	public static final int RATIO_OF_BACKISSUE_HEIGHT = 5;
	public static final float RATIO_OF_MAGAZINE_FEED_HEIGHT = 4.5f;
	
	public static final int REQUEST_TYPE_RETRIEVE_LATEST = 0;
	public static final int REQUEST_TYPE_RETRIEVE_ISSUE = 1;
	public static final int REQUEST_TYPE_LOGIN = 2;
	public static final int REQUEST_TYPE_RETRIEVE_ENTITLEMENT = 3;
	public static final int REQUEST_TYPE_REGISTER_PRINT = 4;
	
	/**
	 * Bitwise AND against the shared mask: with FLOAT_VIEW_FLAG = 7, flag 2 gives 2 & 7 = 2, so
	 * true, while flag 8 gives 0, false; a flag with several bits is true if any one of them is
	 * enabled.
	 */
	public static boolean IS_FLOAT_VIEW_AVAILABLE(final int flag){
		return (flag & FLOAT_VIEW_FLAG) > 0;
	}
	
	/**
	 * Shared by setIsAppFore and isAppFore; it reads false until setIsAppFore(true) is called.
	 */
	private static boolean mIsAppRunInFore = false;
	
	public static void setIsAppFore(boolean isFore){
		mIsAppRunInFore = isFore;
	}
	
	public static boolean isAppFore(){
		return mIsAppRunInFore;
	}
	
	public static String getShareText(Context context, int strSuggestedPriceId, String suggestedPrice, String articleDate, String mContent) {
		String mText = "";
		// The string resource is used as a format pattern with suggestedPrice as its only
		// argument, so any placeholder in it must accept a String.
		String mSuggestPriceField = String.format(context.getResources().getString(strSuggestedPriceId), suggestedPrice);
		// The link is read from the static FragmentHandler.ARTICLENAME, not passed in, so the text
		// reflects whatever that field holds at call time.
		String mUrl = FragmentHandler.ARTICLENAME;
		mText = mSuggestPriceField + mUrl + "\n\n" + articleDate + "\n" + mContent + "\n\n" + CONFIG.COPYRIGHT_STR;
		return mText;
	}


	// json request parameter
	// head field
	public static final String JSONPARAM_RETRIEVEISSUE_ID = "id";
	public static final String JSONPARAM_RETRIEVEISSUE_APPVER = "appver";
	public static final String JSONPARAM_RETRIEVEISSUE_DEVICEID = "deviceid";
	public static final String JSONPARAM_RETRIEVEISSUE_PAYLOAD = "payload";
	public static final String JSONPARAM_RETRIEVEISSUE_FILE = "file";
	public static final String JSONPARAM_RETRIEVEISSUE_FURTHER_action = "further_action";
	public static final String JSONPARAM_RETRIEVEISSUE_RESPONSE = "result";
	// json respond field
	public static final String JSONPARAM_RETRIEVELATEST_RESPONSE = "response";
	public static final String JSONPARAM_RETRIEVELATEST_RESULT = "result";
	public static final String JSONPARAM_RETRIEVELATEST_SPECIALISSUE = "specialissue";
	public static final String JSONPARAM_RETRIEVELATEST_FURTHER_ACTION = "further_action";
	public static final String JSONPARAM_RETRIEVELATEST_ID = "id";
	public static final String JSONPARAM_RETRIEVELATEST_APPVER = "appver";
	public static final String JSONPARAM_RETRIEVELATEST_OSVER = "osver";
	public static final String JSONPARAM_RETRIEVELATEST_VERSION = "version";
	public static final String JSONPARAM_RETRIEVELATEST_DEVICEID = "deviceid";
	public static final String JSONPARAM_RETRIEVELATEST_PAYLOAD = "payload";
	public static final String JSONPARAM_RETRIEVELATEST_TITLES = "titles";
	public static final String JSONPARAM_RETRIEVELATEST_ISSUES = "issues";
	public static final String JSONPARAM_RETRIEVELATEST_ISSUE = "issue";
	public static final String JSONPARAM_RETRIEVELATEST_DATE = "date";
	public static final String JSONPARAM_RETRIEVELATEST_DISPLAYDATE = "displaydate";
	public static final String JSONPARAM_RETRIEVELATEST_COVER = "cover";
	public static final String JSONPARAM_RETRIEVELATEST_MAGAZINES = "magazines";
	public static final String JSONPARAM_RETRIEVELATEST_MD5 = "md5";
	public static final String JSONPARAM_RETRIEVELATEST_PAGES = "pages";
	public static final String JSONPARAM_RETRIEVELATEST_ACCESSALLOWED = "accessAllowed";
	
}
