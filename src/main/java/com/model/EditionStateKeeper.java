/*
 * Keeps the article currently being read in a process-wide singleton and saves it to, or restores
 * it from, a file named article_info.ser through LocalPersistence. saveTempArticle only updates
 * memory; saveArticleToPersist must be called afterwards for the change to reach the file.
 */
package com.model;

import android.content.Context;

import com.tallalin.StateKeeper;
import com.util.LocalPersistence;

public class EditionStateKeeper implements StateKeeper{
    private Context mContext;
    private ArticleArticle mCurrentArticle;
    private static EditionStateKeeper mInstance;

    private EditionStateKeeper(Context context) {
        mContext = context;
    }

    /**
     * Only the first call's context is kept; later calls ignore their argument, so setContext is
     * the way to swap it.
     */
    public static synchronized EditionStateKeeper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (EditionStateKeeper.class) {
                mInstance = new EditionStateKeeper(context);
            }
        }
        return mInstance;
    }

   public void saveTempArticle(ArticleArticle article) {
        if(article != null) {
            mCurrentArticle = article;
        }
    }

    public void saveArticleToPersist() {
        LocalPersistence.writeObjectToFile(mContext, mCurrentArticle, "article_info.ser");
    }

    /**
     * Never returns null: when the file read gives null, a fresh empty article is returned and
     * also becomes the current one.
     */
    public ArticleArticle readArticleFromPersist() {
        ArticleArticle article = (ArticleArticle) LocalPersistence.readObjectFromFile(mContext, "article_info.ser");
        mCurrentArticle = article;
        if (article == null) {
            article = new ArticleArticle();
            mCurrentArticle = article;
        }
        return article;
    }

    public void setContext(Context context) {
        if(context != null) {
            mContext = context;
        }
    }
}
