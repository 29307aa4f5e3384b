package com.artifex.mupdf.android;

/**
 * The work of a CancellableAsyncTask, with its own cancel and clean-up steps.
 */
public interface CancellableTaskDefinition<Params, Result> {
    Result doInBackground(Params... params);

    void doCancel();

    void doCleanup();
}
