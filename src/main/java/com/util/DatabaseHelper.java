/*
 * Holds one open edition database and answers the page viewer's questions about it. It reports
 * which rectangles on a page link to articles, ads, URLs, continuations, galleries, pictures and
 * videos, what article text and contents list the edition has, and where page thumbnails and
 * gallery images live on disk. openDatabase must run first: it copies the file into app storage,
 * sets the image directories and rebuilds a full-text table from ARTICLE_ARTICLE for the keyword
 * searches. The query methods share mDatabase and mGalleryDatabase, which point to the same
 * connection, and closeDatabase releases the handles and drops the cached contents list.
 */
package com.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.tallalin.PageLink;
import com.model.ArticleArticle;
import com.model.NewsFeedObj;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * getInstance creates a single instance on first use. The database handles and directories are
 * instance state, while the contents-list cache is static.
 */
public class DatabaseHelper {
	private static DatabaseHelper mHelper = null;
	/**
	 * Connection for the edition in use. openDatabase sets it, and searchKeywordInAllDatabase
	 * replaces it with each feed's database in turn, leaving the last one open.
	 */
	SQLiteDatabase mDatabase;
	private String mMainPath;
	/**
	 * Directory of page thumbnails, mainPath plus "pagepng/", read by getPageThumbnail.
	 */
	private String mPngDir;
	/**
	 * Prefix that getPicturesForGallery joins to each singleImageName.
	 */
	private String mGalleryDir;
	private static final String VIDEO_TABLE = "videos";

	private static final String PHOTO_TABLE = "photos";

	private static final String PHOTO_CAPTION = "title";
	private static final String PHOTO_NAME = "singleImageName";
	private static final String PHOTO_IS_IN_PAPER = "is_in_paper";
	private static final String PHOTO_PAGE_NO = "page_number";
	private static final String X = "x";
	private static final String Y = "y";
	private static final String WIDTH = "width";
	private static final String HEIGHT = "height";
	/**
	 * Photos keep their gallery id in the same video_url column that the videos table uses for its
	 * link, so PageGallery and PagePic titles hold that value.
	 */
	private static final String GALLERY_NAME = "video_url";

	private static final String VIDEO_URL = "video_url";
	private static final String VIDEO_PAGE_NO = "page_number";

	private static final String SELECT = "select ";
	private static final String FROM = " from ";
	private static final String WHERE = " where ";
	private static final String OR = " or ";
	private static final String COMMA = ", ";
	private static final String AND = " and ";
	private static final String TAG = "DBHepler";
	/**
	 * Static cache of the TOC rows, filled once by getOutlineInfos and reset by closeDatabase.
	 */
	private static List<OutlineInfo> mOutlineInfos;
	
	/**
	 * Read by getVideoDimensionsForPage. openDatabase leaves it untouched, so it must hold an open
	 * connection before that method is called.
	 */
	SQLiteDatabase mVideoDatabase;
	/**
	 * Used for the photos queries; openDatabase points it at mDatabase.
	 */
	SQLiteDatabase mGalleryDatabase;

	/* article table name */
	static final String ARTICLE_TABLE_NAME = "ARTICLE_ARTICLE";

	/**
	 * Full-text (fts3) copy of ARTICLE_ARTICLE, dropped and refilled each time a database is
	 * opened for search.
	 */
	static final String FTS_TABLE_NAME = "ARTICLE_ARTICLE_FTS";

	/* article table fields */
	static final String COL_ID_NAME = "ID";
	static final String COL_HEADLINE1_NAME = "HEADLINE1";
	static final String COL_HEADLINE2_NAME = "HEADLINE2";
	static final String COL_BY_NAME = "BYLINE";
	static final String COL_CONTENT_NAME = "CONTENT";
	static final String COL_ARTICALE_ID = "ARTICLE_ID";
	static final String COL_PAGE_NO = "PAGE_NO";
	static final String COL_CONTINUATION_TO = "CONTINUATION_TO";

	/**
	 * Returns the shared helper, building it on the first call; later calls return the same object
	 * with its open connections.
	 */
	static public DatabaseHelper getInstance() {
		if (mHelper == null) {
			mHelper = new DatabaseHelper();
		}
		return mHelper;
	}

	/**
	 * Headline box of an article on a page, with type code 1; getLinkId returns the article id.
	 */
	public class PageArticle implements PageLink {
		Rect mRect;
		String mArticleId;

		public PageArticle() {
		}

		public PageArticle(String articleid, Rect rect) {
			mArticleId = articleid;
			mRect = rect;
		}

		public String getArticleId() {
			return mArticleId;
		}

		@Override
		public Rect getRect() {
			return mRect;
		}

		@Override
		public String getLinkId() {
			return mArticleId;
		}

		@Override
		public int getType() {
			return 1;
		}
	}

	/**
	 * Advert box with type code 3. getLinkId returns null, so the id is read through getAdsId.
	 */
	public class PageADS implements PageLink {
		Rect mRect;
		String adsId;

		public PageADS() {
		}

		public PageADS(String articleid, Rect rect) {
			adsId = articleid;
			mRect = rect;
		}

		public String getAdsId() {
			return adsId;
		}

		@Override
		public Rect getRect() {
			return mRect;
		}

		@Override
		public String getLinkId() {
			return null;
		}

		@Override
		public int getType() {
			return 3;
		}
	}

	/**
	 * Hyperlink box from PAGE_URL with its target and type code 2. pageNum holds the row's stored
	 * PAGE_NO, set after construction.
	 */
	public class PageUrl implements PageLink {
		Rect mRect;
		String mTarget;
		String linkId;
		int pageNum;

		public PageUrl(Rect rect, String url) {
			mRect = rect;
			mTarget = url;
		}

		public PageUrl() {
		}

		@Override
		public String getLinkId() {
			return linkId;
		}

		public void setLinkId(String linkId) {
			this.linkId = linkId;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public int getPageNum() {
			return pageNum;
		}

		@Override
		public Rect getRect() {
			return mRect;
		}

		public String getTarget() {
			return mTarget;
		}

		@Override
		public int getType() {
			return 2;
		}
	}

	/**
	 * Video box that reuses PageUrl with the video link as target; type code 16 separates it from
	 * plain URLs.
	 */
	public class PageVideo extends PageUrl {

		PageVideo(Rect rect, String url) {
			super(rect, url);
		}

		@Override
		public int getType() {
			return 16;
		}
	}

	/**
	 * Gallery placeholder box with type code 8. mTitle holds the photos row's video_url value, the
	 * gallery id that getPicturesForGallery takes.
	 */
	public class PageGallery implements PageLink {
		Rect mRect;
		String mTitle;

		PageGallery(Rect rect, String url) {
			mRect = rect;
			mTitle = url;
		}

		@Override
		public Rect getRect() {
			return mRect;
		}

		public String getTitle() {
			return mTitle;
		}

		@Override
		public String getLinkId() {
			return null;
		}

		@Override
		public int getType() {
			return 8;
		}
	}

	/**
	 * Picture box from photos with type code 32. getPagePics passes the video_url value as Title
	 * and the title column as caption.
	 */
	public class PagePic implements PageLink {
		Rect mRect;
		String mName;
		String mTitle;
		String mCaption;

		PagePic(Rect rect, String name, String Title, String caption) {
			mRect = rect;
			mName = name;
			mTitle = Title;
			mCaption = caption;
		}

		@Override
		public Rect getRect() {
			return mRect;
		}

		public String getName() {
			return mName;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getCaption() {
			return mCaption;
		}

		@Override
		public String getLinkId() {
			return null;
		}

		@Override
		public int getType() {
			return 32;
		}
	}

	/**
	 * Continuation box with type code 4. mArticleId is the CONTINUATION_TO target, not the article
	 * the box sits in.
	 */
	public class PageContinuation implements PageLink {
		Rect mRect;
		String mArticleId;

		PageContinuation(String articleid, Rect rect) {
			mArticleId = articleid;
			mRect = rect;
		}

		public String getArticleId() {
			return mArticleId;
		}

		@Override
		public Rect getRect() {
			return mRect;
		}

		@Override
		public String getLinkId() {
			return null;
		}

		@Override
		public int getType() {
			return 4;
		}

	}

	/**
	 * Parses four space-separated integers in left, top, right, bottom order; for example "10 20
	 * 110 220" gives left 10, top 20, right 110, bottom 220. Fewer than four parts throws
	 * ArrayIndexOutOfBoundsException, and non-numeric parts or doubled spaces throw
	 * NumberFormatException. A null string throws NullPointerException.
	 */
	public static Rect strToRect(String str) {
		String[] pos = str.split(" ");

		Rect rect = new Rect();

		rect.left = Integer.parseInt(pos[0]);
		rect.top = Integer.parseInt(pos[1]);
		rect.right = Integer.parseInt(pos[2]);
		rect.bottom = Integer.parseInt(pos[3]);

		return rect;
	}

	/**
	 * Shifts each rectangle right by offset in place and returns the same list; for example offset
	 * 800 turns left 10, right 110 into 810, 910. The objects themselves change, so applying it
	 * twice moves them twice, and the other addOffset methods behave the same for their link
	 * types.
	 */
	public static List<PageArticle> addOffset(List<PageArticle> articles, int offset) {
		for (PageArticle article : articles) {
			article.getRect().offset(offset, 0);
		}

		return articles;
	}
	
	public static List<PageADS> addOffsetForADS(List<PageADS> articles, int offset) {
		for (PageADS ads : articles) {
			ads.getRect().offset(offset, 0);
		}

		return articles;
	}

	public static List<PageUrl> addOffsetForUrl(List<PageUrl> urls, int offset) {
		for (PageUrl url : urls) {
			url.getRect().offset(offset, 0);
		}

		return urls;
	}

	public static List<PageContinuation> addOffsetForContinuation(List<PageContinuation> articles, int offset) {
		for (PageContinuation article : articles) {
			article.getRect().offset(offset, 0);
		}

		return articles;
	}

	/**
	 * Same in-place horizontal shift as addOffset; the loop uses PageLink because only getRect is
	 * needed.
	 */
	public static List<PageVideo> addOffsetForPageVideo(List<PageVideo> links, int offset) {
		for (PageLink link : links) {
			link.getRect().offset(offset, 0);
		}

		return links;
	}

	public static List<PageGallery> addOffsetForPageGallery(List<PageGallery> links, int offset) {
		for (PageLink link : links) {
			link.getRect().offset(offset, 0);
		}

		return links;
	}

	public static List<PagePic> addOffsetForPagePic(List<PagePic> links, int offset) {
		for (PageLink link : links) {
			link.getRect().offset(offset, 0);
		}

		return links;
	}

	/**
	 * Opens each feed's database into mDatabase in turn, rebuilds its full-text table, searches it
	 * with searchKeywordFTS and tags each hit with its feed. A null or empty feed list returns
	 * null rather than an empty list, and a feed whose database fails to open or search is logged
	 * and skipped. mDatabase is left on the last feed's database, so later page queries read that
	 * edition until openDatabase runs again.
	 */
	public List<ArticleArticle> searchKeywordInAllDatabase(List<NewsFeedObj> feedList, String searchKey) {

		List<ArticleArticle> articleList = null;

		if (feedList == null || feedList.size() == 0) {
			return articleList;
		}
		articleList = new ArrayList<ArticleArticle>();
		for (NewsFeedObj feed : feedList) {
			String destinationPath = FileManager.getDatabasePath(PicassoUtils.context, feed.getFileKey());
			try {
				// The handle opened before, by openDatabase or for the previous feed, is closed
				// first.
				if (mDatabase != null && mDatabase.isOpen())
					mDatabase.close();
				mDatabase = SQLiteDatabase.openOrCreateDatabase(destinationPath, null);
				// Dropping first lets the table be rebuilt on a file searched before. The INSERT
				// copies ARTICLE_ARTICLE by position with SELECT *, so that table must have these
				// eight columns in this order.
				mDatabase.execSQL("DROP TABLE IF EXISTS " + FTS_TABLE_NAME);
				mDatabase.execSQL("CREATE VIRTUAL TABLE " + FTS_TABLE_NAME + " USING fts3(" + COL_ID_NAME + ", " + COL_HEADLINE1_NAME + ", " + COL_HEADLINE2_NAME + " , " + COL_BY_NAME + ", "
						+ COL_CONTENT_NAME + ", " + COL_ARTICALE_ID + ", " + COL_PAGE_NO + ", " + COL_CONTINUATION_TO + " );");
				mDatabase.execSQL(String.format("INSERT INTO %s SELECT * FROM %s", FTS_TABLE_NAME, ARTICLE_TABLE_NAME));

				List<ArticleArticle> pageList = searchKeywordFTS(searchKey);
				if (pageList.size() > 0) {
					for (ArticleArticle article : pageList) {
						article.setNewsFeedOjb(feed);
						articleList.add(article);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}

		}
		return articleList;

	}

	/**
	 * Checks the app's private files directory, the same place openFileOutput writes.
	 */
	private boolean fileExistence(Context context, String fileName) {
		File file = context.getFileStreamPath(fileName);
		return file.exists();
	}

	/**
	 * Copies a database file into the app's files directory under its base name and returns that
	 * path. A file of that name already there is returned without copying, so /a/ed.db and
	 * /b/ed.db share one copy, whichever was made first.
	 */
	private String copyFileToInternalStorage(Context context, String assetsFile) {

		File file = new File(assetsFile);
		String filename = file.getName();
		String destination = context.getFilesDir() + "/" + filename;
		if (fileExistence(context, filename))
			return destination;

		try {
			InputStream in = new FileInputStream(file);

			OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);

			// Copies in 1 KB chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[1024];

			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}

			in.close();

			out.close();

		} catch (Exception e) {
			e.printStackTrace();
			// No partial copy is kept for a later open to reuse; the null path makes
			// openDatabase throw.
			context.deleteFile(filename);
			return null;
		}
		return destination;
	}

	/**
	 * Must run before any page or article query. It opens the copied file and sets the thumbnail
	 * and gallery directories, which assume mainPath ends with a separator ("/data/x/" gives
	 * "/data/x/pagepng/"). It then rebuilds the full-text table so searchKeywordFTS sees the
	 * current articles. A null copy path makes the open throw before any field changes.
	 */
	public void openDatabase(Context context, String databasePath, String mainPath) {
		mDatabase = SQLiteDatabase.openOrCreateDatabase(copyFileToInternalStorage(context, databasePath), null);
		// The photo galleries' "photos" table is in the edition's database.
		mGalleryDatabase = mDatabase;
		mMainPath = mainPath;
		mPngDir = mMainPath + "pagepng/";
		mGalleryDir = mMainPath + "ImageGallery/";
		final File dbFile = new File(mDatabase.getPath());
		// Logs the copied file's size at error level as a diagnostic.
		android.util.Log.e("DATABASE_LOG", "File Size -- " + dbFile.length());

		mDatabase.execSQL("DROP TABLE IF EXISTS " + FTS_TABLE_NAME);
		mDatabase.execSQL("CREATE VIRTUAL TABLE " + FTS_TABLE_NAME + " USING fts3(" + COL_ID_NAME + ", " + COL_HEADLINE1_NAME + ", " + COL_HEADLINE2_NAME + " , " + COL_BY_NAME + ", " + COL_CONTENT_NAME
				+ ", " + COL_ARTICALE_ID + ", " + COL_PAGE_NO + ", " + COL_CONTINUATION_TO + " );");
		mDatabase.execSQL(String.format("INSERT INTO %s SELECT * FROM %s", FTS_TABLE_NAME, ARTICLE_TABLE_NAME));
	}

	/**
	 * Closes each handle that is still open. Because mGalleryDatabase is normally the same object
	 * as mDatabase, its isOpen check skips a second close, and clearing the outline cache makes
	 * getOutlineInfos reread TOC from the next database.
	 */
	public void closeDatabase() {
		mOutlineInfos = null;
		if (mDatabase != null) {
			if (mDatabase.isOpen())
				mDatabase.close();
		}
		if (mGalleryDatabase != null) {
			if (mGalleryDatabase.isOpen())
				mGalleryDatabase.close();
		}
		if (mVideoDatabase != null) {
			if (mVideoDatabase.isOpen())
				mVideoDatabase.close();
		}
		android.util.Log.e("DATABASE_LOG", "DATABASE CLEARED");
	}

	/**
	 * Returns the width and height of zero-based page pageNum from PAGE_ARTICLE, whose PAGE_NO is
	 * one-based, so index 0 reads PAGE_NO '1'. The first matching row is used. No row, a closed
	 * database that cannot be reopened, or any exception yields null, and the cursor is closed in
	 * finally either way.
	 */
	public PointF getPageDimensions(int pageNum) {
		String query = "select * from PAGE_ARTICLE where PAGE_NO='" + String.valueOf(pageNum + 1) + "'";

		PointF result = null;
		Cursor cursor = mDatabase.rawQuery(query, null);
		try {
			if (checkDBStatus()) {
				int widthColumn = cursor.getColumnIndex("PAGE_WIDTH");
				int heightColumn = cursor.getColumnIndex("PAGE_HEIGHT");
				if (cursor.moveToFirst()) {
					result = new PointF();
					result.x = cursor.getInt(widthColumn);
					result.y = cursor.getInt(heightColumn);
				} else {
					Log.e(TAG, "getPageDimensions() got nothing for page %d");
				}
			} else {
				Log.e(TAG, "getPageDimensions() open DB %s failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		return result;
	}

	/**
	 * Builds one PageArticle per PAGE_ARTICLE row on one-based page pageNum + 1. A null or
	 * malformed HEADLINE_BOX makes strToRect throw out of this method.
	 */
	public List<PageArticle> getArticleDimensionsForPage(int pageNum) {
		List<PageArticle> articles = new ArrayList<PageArticle>();
		String query = "select HEADLINE_BOX, ARTICLE_ID from PAGE_ARTICLE where PAGE_NO='" + String.valueOf(pageNum + 1) + "'";

		Cursor cursor = mDatabase.rawQuery(query, null);

		int posColumn = cursor.getColumnIndex("HEADLINE_BOX");
		int articleIdColumn = cursor.getColumnIndex("ARTICLE_ID");
		while (cursor.moveToNext()) {
			Rect rect = strToRect(cursor.getString(posColumn));
			String articleId = cursor.getString(articleIdColumn);
			articles.add(new PageArticle(articleId, rect));
		}
		cursor.close();

		return articles;
	}
	
	/**
	 * Same pattern for PAGE_ADS rows: AD_BOX gives the rectangle and AD_ID the id.
	 */
	public List<PageADS> getADSDimensions(int pageNum) {
		List<PageADS> ads = new ArrayList<PageADS>();
		String query = "select AD_ID, AD_BOX from PAGE_ADS where PAGE_NO='" + String.valueOf(pageNum + 1) + "'";

		Cursor cursor = mDatabase.rawQuery(query, null);

		int adsIdColumn = cursor.getColumnIndex("AD_ID");
		int adsLinkColumn = cursor.getColumnIndex("AD_BOX");
		while (cursor.moveToNext()) {
			Rect rect = strToRect(cursor.getString(adsLinkColumn));
			String adsId = cursor.getString(adsIdColumn);
			ads.add(new PageADS(adsId, rect));
		}
		cursor.close();

		return ads;
	}

	/**
	 * Reads PAGE_URL rows for one-based page pageNum + 1. Each PageUrl also keeps LINK_ID and the
	 * stored PAGE_NO, so for index 4 getPageNum returns 5.
	 */
	public List<PageUrl> getUrlDimensionsForPage(int pageNum) {
		List<PageUrl> urls = new ArrayList<PageUrl>();
		String query = "select LINK_ID, TARGET, LINK_BOX, PAGE_NO from PAGE_URL where PAGE_NO='" + String.valueOf(pageNum + 1) + "'";

		Cursor cursor = mDatabase.rawQuery(query, null);

		int linkColumn = cursor.getColumnIndex("LINK_ID");
		int posColumn = cursor.getColumnIndex("LINK_BOX");
		int targetColumn = cursor.getColumnIndex("TARGET");
		int pageNo = cursor.getColumnIndex("PAGE_NO");
		while (cursor.moveToNext()) {
			String id = cursor.getString(linkColumn);
			String pos = cursor.getString(posColumn);
			String url = cursor.getString(targetColumn);
			int urlPageNum = cursor.getInt(pageNo);

			Rect rect = strToRect(pos);
			PageUrl pageURL = new PageUrl(rect, url);
			pageURL.setLinkId(id);
			pageURL.setPageNum(urlPageNum);
			urls.add(pageURL);
		}
		cursor.close();

		return urls;
	}

	/**
	 * Finds the headline box of one article on any page. With several rows the last one wins, and
	 * with none the result is an empty PageArticle whose rectangle and id are null. String.valueOf
	 * binds a null articleId as the text "null".
	 */
	public PageArticle getArticleDimensions(String articleId) {
		PageArticle article = new PageArticle();

		String query = "select HEADLINE_BOX, ARTICLE_ID from PAGE_ARTICLE where ARTICLE_ID=?";
		Cursor cursor = mDatabase.rawQuery(query, new String[] { String.valueOf(articleId) });

		int posColumn = cursor.getColumnIndex("HEADLINE_BOX");
		while (cursor.moveToNext()) {
			Rect rect = strToRect(cursor.getString(posColumn));
			article = new PageArticle(articleId, rect);
		}
		cursor.close();

		return article;
	}

	/**
	 * Returns the continuation boxes on one-based page pageNum + 1, skipping rows whose
	 * CONTINUATION_BOX is null.
	 */
	public ArrayList<PageContinuation> getContinuationDimensionsForPage(int pageNum) {
		ArrayList<PageContinuation> continuation = new ArrayList<PageContinuation>();
		String query = "select CONTINUATION_BOX, CONTINUATION_TO from PAGE_ARTICLE where PAGE_NO='" + String.valueOf(pageNum + 1) + "'";

		/*
		 * Check if any continuation
		 */
		Cursor cursor = mDatabase.rawQuery("select * from PAGE_ARTICLE limit 0", null);
		int continuationBoxId = cursor.getColumnIndex("CONTINUATION_BOX");
		if (continuationBoxId == -1) {
			cursor.close();
			return continuation;
		}
		cursor.close();

		cursor = mDatabase.rawQuery(query, null);

		int posColumn = cursor.getColumnIndex("CONTINUATION_BOX");
		int articleIdColumn = cursor.getColumnIndex("CONTINUATION_TO");
		while (cursor.moveToNext()) {
			String pos = cursor.getString(posColumn);
			if (pos != null) {
				Rect rect = strToRect(pos);
				String articleId = cursor.getString(articleIdColumn);
				continuation.add(new PageContinuation(articleId, rect));
			}
		}
		cursor.close();

		return continuation;
	}

	/**
	 * Loads the thumbnail from mPngDir, named with the one-based page padded to three digits:
	 * index 0 loads s_Pg001.png and index 11 loads s_Pg012.png. A missing or unreadable file gives
	 * null from decodeFile, and running out of memory gives a 1 by 1 ALPHA_8 bitmap of zero alpha
	 * instead.
	 */
	public Bitmap getPageThumbnail(int nPageIndex) {

		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			String imgPath = mPngDir + String.format("s_Pg%03d", nPageIndex + 1) + ".png";
			bitmap = BitmapFactory.decodeFile(imgPath, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			bitmap = Bitmap.createBitmap(new int[] { 0, 0, 0, 0 }, 1, 1, 1, 1, Bitmap.Config.ALPHA_8);
		}

		return bitmap;
	}

	/**
	 * Gallery placeholders are in-paper photos rows with no single image name, and page_number is
	 * matched against pageNum as given, without adding one. Each row's text x, y, width and height
	 * become a Rect, so 100, 50, 200, 150 gives left 100, top 50, right 300, bottom 200. A null or
	 * non-integer value throws NumberFormatException.
	 */
	public List<PageGallery> getGalleryDimensionsForPage(int pageNum) {
		List<PageGallery> galleries = new ArrayList<PageGallery>();

		/*
		 * select x, y, width, height, video_url from 'photos' where is_in_paper='1' and page_number='63' and (singleImageName is NULL or singleImageName='')
		 */
		String query = SELECT + X + COMMA + Y + COMMA + WIDTH + COMMA + HEIGHT + COMMA + GALLERY_NAME + FROM + "'" + PHOTO_TABLE + "'" + WHERE + PHOTO_IS_IN_PAPER + "='1' " + AND + PHOTO_PAGE_NO + "='"
				+ String.valueOf(pageNum) + "'" + AND + "(" + PHOTO_NAME + " is NULL" + OR + PHOTO_NAME + "=''" + ")";

		Cursor cursor = mGalleryDatabase.rawQuery(query, null);

		int xColumn = cursor.getColumnIndex(X);
		int yColumn = cursor.getColumnIndex(Y);
		int wColumn = cursor.getColumnIndex(WIDTH);
		int hColumn = cursor.getColumnIndex(HEIGHT);
		int linkColumn = cursor.getColumnIndex(GALLERY_NAME);
		while (cursor.moveToNext()) {
			int x = Integer.parseInt(cursor.getString(xColumn));
			int y = Integer.parseInt(cursor.getString(yColumn));
			int width = Integer.parseInt(cursor.getString(wColumn));
			int height = Integer.parseInt(cursor.getString(hColumn));
			Rect rect = new Rect(x, y, x + width, y + height);
			String galleryLink = cursor.getString(linkColumn);
			galleries.add(new PageGallery(rect, galleryLink));
		}
		cursor.close();

		return galleries;
	}

	/**
	 * Returns every in-paper photo on page pageNum, gallery placeholders included, using pageNum
	 * as given like getGalleryDimensionsForPage.
	 */
	public List<PagePic> getPictureDimensionsForPage(int pageNum) {
		/*
		 * select x, y, width, height, title, singleImageName, video_url from photos where page_number.....
		 */
		String query = SELECT + X + COMMA + Y + COMMA + WIDTH + COMMA + HEIGHT + COMMA + PHOTO_CAPTION + COMMA + PHOTO_NAME + COMMA + GALLERY_NAME + FROM + PHOTO_TABLE + WHERE + PHOTO_PAGE_NO + " ='"
				+ String.valueOf(pageNum) + "'" + AND + PHOTO_IS_IN_PAPER + "='1'";
		return getPagePics(query);
	}

	/**
	 * Runs a photos query on mGalleryDatabase and builds one PagePic per row. The query must
	 * select x, y, width, height, title, singleImageName and video_url, since an absent column
	 * gives index -1 and reading it fails.
	 */
	private List<PagePic> getPagePics(String query) {
		List<PagePic> pics = new ArrayList<PagePic>();
		Cursor cursor = mGalleryDatabase.rawQuery(query, null);

		int nameColumn = cursor.getColumnIndex(PHOTO_NAME);
		int galleryColumn = cursor.getColumnIndex(GALLERY_NAME);
		int xColumn = cursor.getColumnIndex(X);
		int yColumn = cursor.getColumnIndex(Y);
		int wColumn = cursor.getColumnIndex(WIDTH);
		int hColumn = cursor.getColumnIndex(HEIGHT);
		int titleColumn = cursor.getColumnIndex(PHOTO_CAPTION);
		while (cursor.moveToNext()) {
			int x = Integer.parseInt(cursor.getString(xColumn));
			int y = Integer.parseInt(cursor.getString(yColumn));
			int width = Integer.parseInt(cursor.getString(wColumn));
			int height = Integer.parseInt(cursor.getString(hColumn));
			Rect rect = new Rect(x, y, x + width, y + height);
			String title = cursor.getString(titleColumn);
			String name = cursor.getString(nameColumn);
			String galleryId = cursor.getString(galleryColumn);
			PagePic pic = new PagePic(rect, name, galleryId, title);
			pics.add(pic);
		}
		cursor.close();

		return pics;
	}

	/**
	 * Appends rather than replaces: for each gallery photo with a non-empty singleImageName, it
	 * adds mGalleryDir plus that name to paths and the caption to captions. The two lists stay
	 * parallel if they start the same length, and null lists return without querying.
	 */
	public void getPicturesForGallery(String galleryId, List<String> paths, List<String> captions) {
		if (paths == null || captions == null)
			return;

		String query = SELECT + PHOTO_NAME + COMMA + PHOTO_CAPTION + FROM + PHOTO_TABLE + WHERE + GALLERY_NAME + "=?" + AND + "(" + PHOTO_NAME + " is not NULL" + AND + PHOTO_NAME
				+ "<>''" + ")";
		Cursor cursor = mGalleryDatabase.rawQuery(query, new String[] { String.valueOf(galleryId) });

		int nameColumn = cursor.getColumnIndex(PHOTO_NAME);
		int captionColumn = cursor.getColumnIndex(PHOTO_CAPTION);
		while (cursor.moveToNext()) {
			String name = cursor.getString(nameColumn);
			String caption = cursor.getString(captionColumn);
			paths.add(mGalleryDir + name);
			captions.add(caption);
		}
		cursor.close();
	}

	/**
	 * Reads video boxes for page pageNum as given from mVideoDatabase, building rectangles from x,
	 * y, width and height as getGalleryDimensionsForPage does.
	 */
	public List<PageVideo> getVideoDimensionsForPage(int pageNum) {
		List<PageVideo> videos = new ArrayList<PageVideo>();
		String query = SELECT + X + COMMA + Y + COMMA + WIDTH + COMMA + HEIGHT + COMMA + VIDEO_URL + FROM + VIDEO_TABLE + WHERE + VIDEO_PAGE_NO + "='" + String.valueOf(pageNum) + "'";

		Cursor cursor = mVideoDatabase.rawQuery(query, null);

		int xColumn = cursor.getColumnIndex(X);
		int yColumn = cursor.getColumnIndex(Y);
		int wColumn = cursor.getColumnIndex(WIDTH);
		int hColumn = cursor.getColumnIndex(HEIGHT);
		int linkColumn = cursor.getColumnIndex(VIDEO_URL);
		while (cursor.moveToNext()) {
			int x = Integer.parseInt(cursor.getString(xColumn));
			int y = Integer.parseInt(cursor.getString(yColumn));
			int width = Integer.parseInt(cursor.getString(wColumn));
			int height = Integer.parseInt(cursor.getString(hColumn));
			String videoLink = cursor.getString(linkColumn);
			Rect rect = new Rect(x, y, x + width, y + height);
			videos.add(new PageVideo(rect, videoLink));
		}
		cursor.close();

		return videos;
	}

	/**
	 * Searches the full-text table built by openDatabase or searchKeywordInAllDatabase. Matching
	 * on the table name checks every column, and the key follows fts3 query syntax, so a two-word
	 * key needs both words in one row. No match gives an empty list, and a non-integer PAGE_NO
	 * throws NumberFormatException.
	 */
	public List<ArticleArticle> searchKeywordFTS(String searchKey) {

		// the search key is bound as a parameter instead of being spliced into the SQL
		String query = String.format("select * from %s where %s MATCH ?;", FTS_TABLE_NAME, FTS_TABLE_NAME);
		Cursor cursor = mDatabase.rawQuery(query, new String[] { String.valueOf(searchKey) });

		List<ArticleArticle> pageList = new ArrayList<ArticleArticle>();

		int articleIdColomn = cursor.getColumnIndex(COL_ARTICALE_ID);
		int headLine1Colomn = cursor.getColumnIndex(COL_HEADLINE1_NAME);
		int headLine2Colomn = cursor.getColumnIndex(COL_HEADLINE2_NAME);
		int byLineColomn = cursor.getColumnIndex(COL_BY_NAME);
		int contentColomn = cursor.getColumnIndex(COL_CONTENT_NAME);
		int pageNoColomn = cursor.getColumnIndex(COL_PAGE_NO);
		int continuationToColomn = cursor.getColumnIndex(COL_CONTINUATION_TO);

		while (cursor.moveToNext()) {
			ArticleArticle page = new ArticleArticle();

			page.setArticleId(cursor.getString(articleIdColomn));
			page.setHeadline1(cursor.getString(headLine1Colomn));
			page.setHeadline2(cursor.getString(headLine2Colomn));
			page.setByline(cursor.getString(byLineColomn));
			page.setContent(cursor.getString(contentColomn));
			page.setPage_No(Integer.parseInt(cursor.getString(pageNoColomn)));
			page.setContinuationId(cursor.getString(continuationToColomn));

			pageList.add(page);
		}

		cursor.close();

		return pageList;
	}

	/**
	 * Joins three parts: the content of the article that continues into this one, this article's
	 * own content, and the content of the article it continues to. With A continuing to B and B to
	 * C, asking for B gives A's, B's and C's content in that order; only one step each way is
	 * followed. No matching row returns null.
	 */
	public ArticleArticle getArticleInfo(String articleId) {
		String query = "select * from ARTICLE_ARTICLE where ARTICLE_ID=?";
		Cursor cursor = mDatabase.rawQuery(query, new String[] { String.valueOf(articleId) });
		ArticleArticle article = null;
		if (cursor.moveToNext()) {
			article = new ArticleArticle();
			article.setHeadline1(cursor.getString(cursor.getColumnIndex("HEADLINE1")));
			article.setHeadline2(cursor.getString(cursor.getColumnIndex("HEADLINE2")));
			// BYLINE is set only when present, so a null leaves whatever ArticleArticle holds by
			// default.
			if (cursor.getString(cursor.getColumnIndex("BYLINE")) != null) {
				article.setByline(cursor.getString(cursor.getColumnIndex("BYLINE")));
			}
			String content = null;
			String parentContent = checkHasParent(articleId) != null ? checkHasParent(articleId) : "";
			content = parentContent;
			// Every occurrence of the four letters null is removed from the article's own content
			// and a fixed substring is replaced; a null part adds an empty string.
			content += (cursor.getString(cursor.getColumnIndex("CONTENT")) != null) ? cursor.getString(cursor.getColumnIndex("CONTENT")).replace("null", "").replace("Croa", "Cronulla") : "";
			content += (getContinuationContent(cursor.getString(cursor.getColumnIndex("CONTINUATION_TO"))) != null) ? getContinuationContent(cursor.getString(cursor.getColumnIndex("CONTINUATION_TO")))
					: "";
			article.setContent(content);
			article.setContinuationId(cursor.getString(cursor.getColumnIndex("CONTINUATION_TO")));
			// PAGE_NO is parsed as an integer, so a null or non-numeric value throws
			// NumberFormatException out of this method.
			article.setPage_No(Integer.parseInt(cursor.getString(cursor.getColumnIndex("PAGE_NO"))));
			article.setArticleId(articleId);
		}
		cursor.close();
		return article;

	}

	/**
	 * Returns the CONTENT of the article with that id: an empty string when no row exists, and
	 * null when the row's CONTENT is null, which getArticleInfo treats as empty. A null id is
	 * bound as the text "null".
	 */
	private String getContinuationContent(String continuationId) {
		String query = "select * from ARTICLE_ARTICLE where ARTICLE_ID=?";
		Cursor cursor = mDatabase.rawQuery(query, new String[] { String.valueOf(continuationId) });
		String continuationContent = "";
		if (cursor.moveToNext()) {
			continuationContent = cursor.getString(cursor.getColumnIndex("CONTENT"));

		}
		cursor.close();
		return continuationContent;
	}

	/**
	 * Finds the first article whose CONTINUATION_TO equals articleId and returns its content
	 * through getContinuationContent. When no article continues into this one, the result is an
	 * empty string.
	 */
	private String checkHasParent(String articleId) {

		String query = "select * from ARTICLE_ARTICLE where CONTINUATION_TO=?";
		Cursor cursor = mDatabase.rawQuery(query, new String[] { String.valueOf(articleId) });
		String content = "";
		if (cursor.moveToNext()) {
			content = getContinuationContent(cursor.getString(cursor.getColumnIndex("ARTICLE_ID")));
		}
		cursor.close();
		return content;
	}

	/**
	 * One contents entry: a section name and the starting page number stored for it in TOC.
	 */
	public class OutlineInfo {
		int mPageNum;
		String mName;
		String mInfo;

		public OutlineInfo() {
			mPageNum = 0;
			mName = null;
			mInfo = null;
		}

		public int getPageNum() {
			return mPageNum;
		}

		public void setmPageNum(int mPageNum) {
			this.mPageNum = mPageNum;
		}

		public String getmName() {
			return mName;
		}

		public void setmName(String mName) {
			this.mName = mName;
		}

		/**
		 * Joins page and name with one space, so 5 and "Sport" give "5 Sport" and a null name
		 * gives "5 null".
		 */
		public String getInfo() {
			return String.valueOf(mPageNum) + " " + mName;
		}
	}

	/**
	 * Reads the TOC table once and caches it in the static list until closeDatabase clears it.
	 * Later calls return the same list even if another database was opened without closing. A
	 * closed mDatabase is first reopened read-only from its last path, and SECTION_START_PAGE_NO
	 * must hold an integer or parsing throws.
	 */
	public List<OutlineInfo> getOutlineInfos() {

		if (mOutlineInfos == null) {
			mOutlineInfos = new ArrayList<OutlineInfo>();
			if (!mDatabase.isOpen()) {
				mDatabase = SQLiteDatabase.openDatabase(mDatabase.getPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			}
			Cursor cursor = mDatabase.rawQuery("select * from TOC", null);

			int sectionNameColomn = cursor.getColumnIndex("SECTION_NAME");
			int sectionStartPageNoColomn = cursor.getColumnIndex("SECTION_START_PAGE_NO");

			while (cursor.moveToNext()) {
				OutlineInfo outlineInfo = new OutlineInfo();
				outlineInfo.setmPageNum(Integer.parseInt(cursor.getString(sectionStartPageNoColomn)));
				outlineInfo.setmName(cursor.getString(sectionNameColomn));

				mOutlineInfos.add(outlineInfo);
			}
			cursor.close();
		}

		return mOutlineInfos;
	}

	/**
	 * Returns true when mDatabase is open. When it is closed, it reopens the last path read-only
	 * and reports whether that worked, and it returns false when no database was ever assigned.
	 */
	private boolean checkDBStatus() {
		boolean result = false;
		if (mDatabase != null) {
			if (mDatabase.isOpen()) {
				result = true;
			} else {
				mDatabase = SQLiteDatabase.openDatabase(mDatabase.getPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				if (mDatabase != null && mDatabase.isOpen()) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Directory prefix for gallery images, mainPath plus "ImageGallery/", or null before
	 * openDatabase.
	 */
	public String getGalleryDir() {
		return mGalleryDir;
	}
}
