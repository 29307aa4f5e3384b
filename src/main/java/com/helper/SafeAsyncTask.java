package com.helper;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

/**
 * An AsyncTask that runs on the shared pool and drops the work, rather than crash, when the pool
 * refuses it.
 */
public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final void safeExecute(Params... params) {
        try {
            executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }
}
