/*
 * Describes one saved clipping: three kind flags say whether it comes from an article, a URL or a
 * picture, and the other fields locate its source by feed id, page, article id, URL id, file path
 * and image rectangle. Nothing ties the flags together, so more than one, or none, can be true at
 * once. It is Serializable with a fixed serialVersionUID, so a renamed field simply loses its
 * value when older stored copies are read back.
 */
package com.model;

import android.graphics.Rect;

import java.io.Serializable;

public class ClippingItem implements Serializable {
    private static final long serialVersionUID = 1026L;
    private boolean isArticleClippingItem;
    private boolean isUrlClippingItem;
    private boolean isPicClippingItem;
    private boolean isClippedFromPortraitMode;
    /**
     * Defaults to 0 in the constructor; this class does not hand out distinct ids itself.
     */
    private int id;
    private String newsFeedObjId;
    private int pageNum;
    private String articleID;
    /**
     * Starts null, unlike the title and content strings, which start empty, so code reading the
     * path must handle null.
     */
    private String uriPath = null;
    private String titleString = "";
    private String contentString = "";
    private String urlId;
    /**
     * Stays null until setImageRect is called; the constructor gives it no default.
     */
    private Rect imageRect;

    /**
     * Sets all three kind flags to false, id and page to 0 and the feed id to an empty string;
     * articleID, urlId and imageRect are left null.
     */
    public ClippingItem() {
        super();
        this.isArticleClippingItem = false;
        this.isUrlClippingItem = false;
        this.isPicClippingItem = false;
        this.id = 0;
        this.newsFeedObjId = "";
        this.pageNum = 0;
    }

    public boolean isArticleClippingItem() {
        return isArticleClippingItem;
    }

    public void setIsArticleClippingItem(boolean isArticle) {
        this.isArticleClippingItem = isArticle;
    }

    public boolean isUrlClippingItem() {
        return isUrlClippingItem;
    }

    public void setIsUrlClippingItem(boolean isUrl) {
        this.isUrlClippingItem = isUrl;
    }

    public boolean isPicClippingItem() {
        return isPicClippingItem;
    }

    public void setIsPicClippingItem(boolean isPic) {
        this.isPicClippingItem = isPic;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNewsFeedObjId() {
        return newsFeedObjId;
    }

    public void setNewsFeedObjId(String newsFeedObjId) {
        this.newsFeedObjId = newsFeedObjId;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public String getUriPath() {
        return uriPath;
    }

    public void setUriPath(String uriPath) {
        this.uriPath = uriPath;
    }

    public String getTitleString() {
        return titleString;
    }

    public void setTitleString(String titleString) {
        this.titleString = titleString;
    }

    public String getContentString() {
        return contentString;
    }

    public void setContentString(String contentString) {
        this.contentString = contentString;
    }

    public String getArticleID() {
        return articleID;
    }

    public void setArticleID(String articleID) {
        this.articleID = articleID;
    }

    public String getUrlId() {
        return urlId;
    }

    public void setUrlId(String urlId) {
        this.urlId = urlId;
    }

    public Rect getImageRect() {
        return imageRect;
    }

    public void setImageRect(Rect imageRect) {
        this.imageRect = imageRect;
    }

    public boolean isClippedFromPortraitMode() {
        return isClippedFromPortraitMode;
    }

    public void setClippedFromPortraitMode(boolean clippedFromPortraitMode) {
        isClippedFromPortraitMode = clippedFromPortraitMode;
    }
}
