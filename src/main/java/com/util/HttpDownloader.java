package com.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observer;

/**
 * Downloads a URL over HTTP into saveDir plus the URL's last path segment. It starts by itself as
 * soon as someone observes it, unless it was queued first; a paused or queued download goes on
 * from the bytes it has with a Range request.
 */
public class HttpDownloader extends Downloader implements Runnable {

    private static final int BUFFER_SIZE = 16 * 1024;
    private final File mFile;
    private final Object mThreadLock = new Object();
    private Thread mThread;
    /**
     * Counts the transfers started; a transfer stops once a later one has been asked for.
     */
    private volatile int mRun;

    public HttpDownloader(URL url, String saveDir, int numConnections, String id) {
        super(url, saveDir, id);
        String path = url.getPath();
        mFile = new File(saveDir, path.substring(path.lastIndexOf('/') + 1));
        mState = DOWNLOADING;
    }

    @Override
    public void addObserver(Observer o) {
        super.addObserver(o);
        if (mState == DOWNLOADING && mThread == null) {
            download();
        }
    }

    /**
     * Stops an earlier transfer of this file and waits for it before the next one starts.
     */
    @Override
    protected void download() {
        synchronized (mThreadLock) {
            mRun++;
            if (mThread != null) {
                try {
                    mThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            mThread = new Thread(this);
            mThread.start();
        }
    }

    @Override
    public void run() {
        int run = mRun;
        HttpURLConnection conn = null;
        try (RandomAccessFile out = new RandomAccessFile(mFile, "rw")) {
            conn = (HttpURLConnection) mURL.openConnection();
            if (mDownloaded > 0) {
                conn.setRequestProperty("Range", "bytes=" + mDownloaded + "-");
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) throw new IOException("HTTP " + code);
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                mDownloaded = 0;
                out.setLength(0);
            }
            long length = conn.getContentLengthLong();
            if (length > 0 && mFileSize < 0) {
                mFileSize = mDownloaded + length;
            }
            out.seek(mDownloaded);
            byte[] buffer = new byte[BUFFER_SIZE];
            try (InputStream in = conn.getInputStream()) {
                int read;
                while (mState == DOWNLOADING && run == mRun && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    mDownloaded += read;
                    stateChanged();
                }
            }
            if (mState == DOWNLOADING && run == mRun) {
                mFileSize = mDownloaded;
                setState(COMPLETE);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (!mFile.getParentFile().canWrite()) {
                mErrorCode = ERROR_NO_STORAGE;
            }
            setState(ERROR);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
