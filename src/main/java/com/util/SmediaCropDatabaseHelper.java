/*
 * Stores clippings as rows of one SQLite table, each tagged by its newsfeed_id. addClipping writes
 * a ClippingItem and puts the new row id back on the item. getAllClippingsForFeedId rebuilds the
 * items of one feed in insertion order, and the count and delete methods use the same keys. Flags
 * are kept as integers and the rect as four columns that are either all set or all NULL.
 */
package com.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Rect;

import com.model.ClippingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's clippings, kept per edition in their own database. A clipping's rect is stored as
 * its four numbers.
 */
public class SmediaCropDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "smedia_clippings.db";
    private static final String TABLE = "clippings";
    private static SmediaCropDatabaseHelper instance;
    private final Context context;

    private SmediaCropDatabaseHelper(Context context) {
        // Schema version 1; onUpgrade runs only when this number is raised.
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    /**
     * Synchronized so concurrent callers can't each build a helper. A new helper replaces the
     * cached one when a different application context arrives.
     */
    public static synchronized SmediaCropDatabaseHelper getInstance(Context context) {
        // The application context is cached, so the singleton holds no Activity.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new SmediaCropDatabaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT, SQLite never reuses the id of a deleted row, so a clipping's id
        // can't later point at another clipping.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, newsfeed_id TEXT, page_num INTEGER,"
                + " article_id TEXT, title TEXT, content TEXT, uri_path TEXT, url_id TEXT, is_article INTEGER, is_url INTEGER,"
                + " is_pic INTEGER, portrait INTEGER, rect_left INTEGER, rect_top INTEGER, rect_right INTEGER, rect_bottom INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addClipping(ClippingItem item) {
        ContentValues values = new ContentValues();
        values.put("newsfeed_id", item.getNewsFeedObjId());
        values.put("page_num", item.getPageNum());
        values.put("article_id", item.getArticleID());
        values.put("title", item.getTitleString());
        values.put("content", item.getContentString());
        values.put("uri_path", item.getUriPath());
        values.put("url_id", item.getUrlId());
        // The flags are stored as integers, 1 for true, which is what the reader compares against.
        values.put("is_article", item.isArticleClippingItem());
        values.put("is_url", item.isUrlClippingItem());
        values.put("is_pic", item.isPicClippingItem());
        values.put("portrait", item.isClippedFromPortraitMode());
        Rect rect = item.getImageRect();
        // A null rect leaves all four rect columns NULL, which is what the reader tests for.
        if (rect != null) {
            values.put("rect_left", rect.left);
            values.put("rect_top", rect.top);
            values.put("rect_right", rect.right);
            values.put("rect_bottom", rect.bottom);
        }
        // insert returns the new rowid, or -1 on failure. This value becomes the id that
        // deleteClippingItem matches later.
        item.setId((int) getWritableDatabase().insert(TABLE, null, values));
    }

    public List<ClippingItem> getAllClippingsForFeedId(String newsFeedId) {
        List<ClippingItem> items = new ArrayList<>();
        // The feed id is bound as a parameter, and ordering by id gives insertion order. The
        // cursor is closed by try-with-resources, and no match yields an empty list.
        try (Cursor c = getReadableDatabase().query(TABLE, null, "newsfeed_id = ?", new String[]{newsFeedId}, null, null, "id")) {
            while (c.moveToNext()) {
                ClippingItem item = new ClippingItem();
                item.setId(c.getInt(c.getColumnIndexOrThrow("id")));
                item.setNewsFeedObjId(c.getString(c.getColumnIndexOrThrow("newsfeed_id")));
                item.setPageNum(c.getInt(c.getColumnIndexOrThrow("page_num")));
                item.setArticleID(c.getString(c.getColumnIndexOrThrow("article_id")));
                item.setTitleString(c.getString(c.getColumnIndexOrThrow("title")));
                item.setContentString(c.getString(c.getColumnIndexOrThrow("content")));
                item.setUriPath(c.getString(c.getColumnIndexOrThrow("uri_path")));
                item.setUrlId(c.getString(c.getColumnIndexOrThrow("url_id")));
                item.setIsArticleClippingItem(c.getInt(c.getColumnIndexOrThrow("is_article")) == 1);
                item.setIsUrlClippingItem(c.getInt(c.getColumnIndexOrThrow("is_url")) == 1);
                item.setIsPicClippingItem(c.getInt(c.getColumnIndexOrThrow("is_pic")) == 1);
                item.setClippedFromPortraitMode(c.getInt(c.getColumnIndexOrThrow("portrait")) == 1);
                // Only rect_left is tested because addClipping writes all four rect columns or
                // none of them.
                if (!c.isNull(c.getColumnIndexOrThrow("rect_left"))) {
                    item.setImageRect(new Rect(c.getInt(c.getColumnIndexOrThrow("rect_left")), c.getInt(c.getColumnIndexOrThrow("rect_top")),
                            c.getInt(c.getColumnIndexOrThrow("rect_right")), c.getInt(c.getColumnIndexOrThrow("rect_bottom"))));
                }
                items.add(item);
            }
        }
        return items;
    }

    public long getClippingCountForFeedId(String newsFeedId) {
        // Counts the matching rows in SQL without loading them.
        return android.database.DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "newsfeed_id = ?", new String[]{newsFeedId});
    }

    public void deleteClippingItem(ClippingItem item) {
        // Matches on the row id alone; all other fields of the item are ignored.
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(item.getId())});
    }
}
