package com.eventbus;

import com.model.NewsFeedObj;

import java.util.List;

/**
 * EventBus message asking the download service to take a new feed list.
 */
public class MessageTaskEvent {

    public enum TASK {
        REFRESH_FEED
    }

    public TASK task;
    public List<NewsFeedObj> newsFeedObjs;
}
