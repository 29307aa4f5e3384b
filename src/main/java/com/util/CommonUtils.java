/*
 * Holds process-wide search result lists in one eager singleton reached through getInstance. A
 * static tablet check reads the isTablet boolean resource. The setters replace the stored list
 * reference, so later changes to a passed list show through the getter.
 */
package com.util;

import android.content.Context;

import com.dorvinor.smedia_sdk.R;
import com.model.ArticleArticle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last search results of the reader and of the library search, and tells tablets from
 * phones.
 */
public class CommonUtils {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final CommonUtils INSTANCE = new CommonUtils();
    private List<ArticleArticle> pdfSearchArticles = new ArrayList<>();
    private List<ArticleArticle> librarySearchArticles = new ArrayList<>();

    public static CommonUtils getInstance() {
        return INSTANCE;
    }

    public static boolean isPad(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public void setPDFSearchArticles(List<ArticleArticle> articles) {
        pdfSearchArticles = articles;
    }

    public void setLibrarySearchArticles(List<ArticleArticle> articles) {
        librarySearchArticles = articles;
    }

    public List<ArticleArticle> getLibrarySearchArticles() {
        return librarySearchArticles;
    }
}
