/*
 * Holds one article's headlines, byline, body, continuation id, page number and owning feed
 * object, and moves it between components either by Java serialization or as an Android Parcel.
 * The Parcel path carries only the six string fields: writeToParcel writes them, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same order. The page number and
 * feed object are not part of that stream.
 */
package com.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ArticleArticle implements Serializable, Parcelable {

	private static final long serialVersionUID = 1026L;
	private String mContent;
	private String mContinuationId;
	private String mHeadline1;
	private String mHeadline2;
	private NewsFeedObj mNewsFeedOjb;
	private String mByline;
	private String mArticleId;
	private int mPage_No;

	public NewsFeedObj getNewsFeedOjb() {
		return mNewsFeedOjb;
	}

	public void setNewsFeedOjb(NewsFeedObj obj) {
		mNewsFeedOjb = obj;
	}

	public ArticleArticle() {

	}

	/**
	 * Delegates with id "0" and page 0, so every article built through this constructor carries
	 * the same id.
	 */
	public ArticleArticle(String headline1, String headline2, String byline, String content, String continuationId) {
		this("0", headline1,headline2,byline,content,continuationId, 0);
	}


	public ArticleArticle(String id, String headline1, String headline2, String byline, String content, String continuationId, int pageNo) {
		mArticleId = id;
		mHeadline1 = headline1;
		mHeadline2 = headline2;
		mByline = byline;
		mContent = content;
		mContinuationId = continuationId;
		mPage_No = pageNo;

	}

	public String getHeadline1() {
		return mHeadline1;
	}

	public String getHeadline2() {
		return mHeadline2;
	}

	public String getByline() {
		return mByline;
	}
	
	public String getContent() {
		return mContent;
	}
	
	public String getContinuationId() {
		return mContinuationId;
	}
	
	public int getPage_No() {
		return mPage_No;
	}

	public String getArticleId() {
		return mArticleId;
	}

	public void setHeadline1(String headline1) {
		mHeadline1 = headline1;
	}
	public void setHeadline2(String headline2) {
		mHeadline2 = headline2;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public void setByline(String byline) {
		mByline = byline;
	}

	public void setContinuationId(String continuationId) {
		mContinuationId = continuationId;
	}

	public void setPage_No(int pageNumb) {
		mPage_No = pageNumb;
	}

	public void setArticleId(String articleId) {
		mArticleId = articleId;
	}


	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering one side without the
	 * other puts each value into the wrong field. Page number stays 0 and the feed object stays
	 * null here.
	 */
	public ArticleArticle(Parcel in) {
		mArticleId = in.readString();
		mByline = in.readString();
		mContent = in.readString();
		mContinuationId = in.readString();
		mHeadline1 = in.readString();
		mHeadline2 = in.readString();
	}



	/**
	 * Required by the Android Parcelable contract; the framework looks it up by the name CREATOR
	 * to rebuild single instances and arrays.
	 */
	public static final Parcelable.Creator CREATOR = new Creator() {
        public ArticleArticle createFromParcel(Parcel in) {
            return new ArticleArticle(in);
        }

        public ArticleArticle[] newArray(int size) {
            return new ArticleArticle[size];
        }
    };


	@Override
	public int describeContents() {
		// Zero tells the framework the parcel holds no file descriptors.
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mArticleId);
		dest.writeString(mByline);
		dest.writeString(mContent);
		dest.writeString(mContinuationId);
		dest.writeString(mHeadline1);
		dest.writeString(mHeadline2);

	}


}
