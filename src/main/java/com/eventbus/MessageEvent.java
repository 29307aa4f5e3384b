package com.eventbus;

import com.model.ArticleArticle;

import java.util.List;

/**
 * EventBus message between the news stand and the download service: a library search and its
 * results, or a refreshed feed.
 */
public class MessageEvent {

    public enum EventTask {
        SEARCH_LIBRARY, SEARCH_LIBRARY_RESULT, RRESH_DATA_NEW_STAND, PERMISSION_REQUEST
    }

    public final EventTask eventTask;
    public String data;
    public List<ArticleArticle> articleArticles;

    public MessageEvent(EventTask eventTask) {
        this.eventTask = eventTask;
    }

    public MessageEvent(EventTask eventTask, String data) {
        this.eventTask = eventTask;
        this.data = data;
    }

    public MessageEvent(EventTask eventTask, List<ArticleArticle> articleArticles) {
        this.eventTask = eventTask;
        this.articleArticles = articleArticles;
    }
}
