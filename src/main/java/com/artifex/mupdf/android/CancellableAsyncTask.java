/*
 * Runs a CancellableTaskDefinition on an Android AsyncTask, with its doInBackground doing the work
 * and its doCleanup called once the task ends. Subclasses may override the two hooks, and execute
 * starts the run.
 */
package com.artifex.mupdf.android;

import android.os.AsyncTask;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public class CancellableAsyncTask<Params, Result>
{
	public CancellableAsyncTask(CancellableTaskDefinition<Params, Result> task)
	{
		if (task == null)
			throw new IllegalArgumentException();
		ourTask = task;
		asyncTask = new AsyncTask<Params, Void, Result>() {
				protected Result doInBackground(Params...params) {
					return task.doInBackground(params);
				}

				@SuppressWarnings("unchecked")
				protected void onPreExecute() {
					CancellableAsyncTask.this.onPreExecute();
				}

				protected void onPostExecute(Result result) {
					CancellableAsyncTask.this.onPostExecute(result);
					// Cleanup comes after the subclass hook, so the hook can still use the task's
					// resources.
					task.doCleanup();
				}

				protected void onCancelled(Result result) {
					// AsyncTask calls either onPostExecute or onCancelled, so cleanup runs on both
					// paths.
					task.doCleanup();
				}
			};
	}

	
	public void onPreExecute() {}

	
	public void onPostExecute(Result result) {}

	public void cancel()
	{
		asyncTask.cancel(true);
		ourTask.doCancel();
		try {
			// Blocks the caller until background work stops; get throws CancellationException
			// after cancel, so exceptions are ignored.
			asyncTask.get();
		} catch (InterruptedException | ExecutionException | CancellationException e) { }
	}

	public void execute(Params... params)
	{
		asyncTask.execute(params);
	}

	private final AsyncTask<Params, Void, Result> asyncTask;
	private final CancellableTaskDefinition<Params, Result> ourTask;
}
