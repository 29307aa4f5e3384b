package com.util;

import java.net.URL;
import java.util.Observable;

/**
 * One file download that its observers follow: its state, progress in percent and error.
 * States: 0 downloading, 1 queued, 2 paused, 3 complete, 5 error.
 */
public abstract class Downloader extends Observable {

    public static final int DOWNLOADING = 0;
    public static final int QUEUED = 1;
    public static final int PAUSED = 2;
    public static final int COMPLETE = 3;
    public static final int ERROR = 5;
    /**
     * Error code when the file can't be written (no storage).
     */
    public static final int ERROR_NO_STORAGE = 1;

    protected final URL mURL;
    protected final String mSaveDir;
    protected final String mId;
    protected volatile long mFileSize = -1;
    protected volatile long mDownloaded;
    protected volatile int mState;
    protected int mErrorCode;

    protected Downloader(URL url, String saveDir, String id) {
        mURL = url;
        mSaveDir = saveDir;
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public int getState() {
        return mState;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Percent of the file received, 0 while the size is unknown.
     */
    public float getProgress() {
        return mFileSize > 0 ? 100f * mDownloaded / mFileSize : 0;
    }

    public void pause() {
        setState(PAUSED);
    }

    public void queue() {
        setState(QUEUED);
    }

    public void resume() {
        setState(DOWNLOADING);
        download();
    }

    /**
     * Starts or continues the transfer from mDownloaded on a thread of its own.
     */
    protected abstract void download();

    protected void setState(int state) {
        mState = state;
        stateChanged();
    }

    protected void stateChanged() {
        setChanged();
        notifyObservers();
    }
}
