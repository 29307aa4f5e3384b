/*
 * Posts a SEARCH_LIBRARY event carrying the search text on the default EventBus, for a subscriber
 * to answer.
 */
package com.renrofen;

import com.eventbus.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class SearchPresenter {

    public void searchArticle(String article) {

        EventBus.getDefault().post(new MessageEvent(MessageEvent.EventTask.SEARCH_LIBRARY, article));
    }



}
