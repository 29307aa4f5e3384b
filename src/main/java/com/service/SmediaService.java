/*
 * Base Android service that tracks loaded news feed issues and moves each through a download state
 * machine: available, authenticating, downloading or queued, paused, unzipping, and goodToRead.
 * requestChange is the central dispatcher. UI clicks, notifications from each Downloader via
 * update, and the queue drain in checkAndStartQueuedDownloader all feed into it, and it starts
 * network checks, subclass-supplied tasks, pauses and the unzip step. A static counter,
 * mNumDownloading, caps concurrent downloads; pausing or finishing releases a slot and offers it
 * to the first queued issue. Downloaded state survives restarts through an id-keyed map serialized
 * by saveDownloadInfo and merged back into fresh lists by refreshNewFeedList.
 */
package com.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.activity.PdfActivity;
import com.sellebex.CONFIG;
import com.helper.BaseTask;
import com.helper.SharedPreferenceHelper;
import com.tallalin.Analytics;
import com.tallalin.Broadcast;
import com.model.ArticleArticle;
import com.model.NewsFeedObj;
import com.model.NewsFeedObj.NewsFeedState;
import com.dorvinor.smedia_sdk.R;
import com.util.DatabaseHelper;
import com.util.DateUtil;
import com.util.Downloader;
import com.util.FileManager;
import com.util.HttpDownloader;
import com.util.LocalPersistence;
import com.util.NetworkCheck;
import com.util.Unzip;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the login, start-download and resume-download tasks and the auto-download
 * policy; the Observer interface lets every HttpDownloader built in createDownload report its
 * state changes to update.
 */
public abstract class SmediaService extends Service implements Observer {

	protected static final String TAG = "DownloadService";
	/**
	 * Maximum number of downloads counted in mNumDownloading at once; createDownload queues beyond
	 * it and resumeDownload refuses.
	 */
	public static final int DEFAULT_NUM_DOWNLOAD_LIMIT = 10;
	/**
	 * Connection count handed to each HttpDownloader; onCreate copies it into mNumConnPerDownload.
	 */
	public static final int DEFAULT_NUM_CONN_PER_DOWNLOAD = 1;

	/**
	 * Static, so it is shared by every instance; createDownload and resumeDownload increment it
	 * when a download takes a slot, and pauseDownload and finishDownload decrement it.
	 */
	public static AtomicInteger mNumDownloading = new AtomicInteger(0);
	private static Analytics fairfaxAnalytics;

	/**
	 * The current instance of the service instance.
	 */
	protected static SmediaService serviceInstance;

	/**
	 * Retrieve the service instance.
	 * 
	 * @return The instance of the service.
	 */
	public static SmediaService getServiceInstance(
			Analytics fairfaxAnalytics_Instance) {

		// Overwrites the stored analytics object on every call, even with null, then returns
		// whatever instance onCreate last set, which is null before the service is created.
		fairfaxAnalytics = fairfaxAnalytics_Instance;
		return serviceInstance;
	}

	private IBinder mBinder = new LocalBinder();

	/**
	 * Returns the static instance rather than the enclosing service; the two match once onCreate
	 * has run.
	 */
	public class LocalBinder extends Binder {
		public SmediaService getService() {
			return SmediaService.serviceInstance;
		}
	}

	/**
	 * All loaded issues, home and non-home; null until setNewsFeedObjList is called, and most
	 * lookups go through NewsFeedObj.getObj on this list.
	 */
	public List<NewsFeedObj> mFeedObjList = null;


	/**
	 * Id-keyed issues persisted to download_info.ser by saveDownloadInfo; requestChange falls back
	 * to it, and searchLib and getStoredNewsFeed read from it.
	 */
	public Map<String, NewsFeedObj> mSavedNewsFeedObjMap;

	public int mNumConnPerDownload;

	/**
	 * Saved as num_home_feed by saveDownloadInfo and read back in onCreate, defaulting to 0.
	 */
	public int mNumHomeFeedLoad;

	protected String mEmail;

	protected String mDeviceId = null;

	protected Handler mHandler = null;

	/**
	 * Synchronized on the service, so execute calls here are serialized with the service's other
	 * synchronized methods.
	 */
	protected synchronized void startRefresh(Object params,
			BaseTask retrieveIssueTask) {
		retrieveIssueTask.execute(params);
	}

	protected static URL verifyURL(String url) {
		URL aURL = null;
		try {
			aURL = new URL(url);
		} catch (Exception e) {

			e.printStackTrace();

			return null;
		}
		if (aURL.getFile().length() < 2)
			return null;

		return aURL;
	}

	public static String getFileNameFromPath(String urlString) {
		String fName = null;

		if (urlString == null || urlString.length() <= 5) {

			return null;
		}
		if (urlString.endsWith("/"))
			urlString = urlString.substring(0, urlString.length() - 1);

		int s = urlString.lastIndexOf("/");
		fName = urlString.substring(s + 1);

		return fName;
	}

	/**
	 * References to the most recently started task of each kind; each new request overwrites the
	 * previous one, and onDestroy cancels whichever is still running.
	 */
	BaseTask startDownloadTask;

	BaseTask retrieveIssueTask;

	BaseTask loginTask;

	@Override
	public void onCreate() {

		// Published first so getServiceInstance and LocalBinder see it; the handler is bound to
		// the main looper so runOnUIThread can post from any thread.
		serviceInstance = this;
		mHandler = new Handler(Looper.getMainLooper());
		super.onCreate();
		SharedPreferences preferences = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);

		mDeviceId = CONFIG.getDeviceId(this);

		// Falls back to CONFIG.EMAIL_ADDR when no email has been stored.
		mEmail = preferences.getString("email", CONFIG.EMAIL_ADDR);

		mNumConnPerDownload = DEFAULT_NUM_CONN_PER_DOWNLOAD;

		mNumHomeFeedLoad = preferences.getInt("num_home_feed", 0);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY asks the system to recreate the service after it is killed; the intent
		// itself is ignored.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {

		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {

		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {

		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {

		// Only tasks not yet FINISHED are cancelled; cancel(true) allows their running background
		// work to be interrupted.
		super.onDestroy();
		if (loginTask != null
				&& loginTask.getStatus() != AsyncTask.Status.FINISHED)
			loginTask.cancel(true);

		if (startDownloadTask != null
				&& startDownloadTask.getStatus() != AsyncTask.Status.FINISHED)
			startDownloadTask.cancel(true);

		if (retrieveIssueTask != null
				&& retrieveIssueTask.getStatus() != AsyncTask.Status.FINISHED)
			retrieveIssueTask.cancel(true);
	}

	/**
	 * The three broadcast senders differ only in the action string resource; each carries the
	 * refresh flag and the issue id under Broadcast.JSON_KEY.
	 */
	public void sendErrorBroadCast(boolean refresh, String objId) {

		Intent intent = new Intent(getResources().getString(
				R.string.smedia_broadcast_error));

		intent.putExtra(Broadcast.REFRESH_KEY, refresh);
		intent.putExtra(Broadcast.JSON_KEY, objId);
		sendBroadcast(intent);

	}

	public void sendNotificationBroadCast(boolean refresh, String objId) {

		Intent intent = new Intent(getResources().getString(
				R.string.smedia_broadcast_notification));
		intent.putExtra(Broadcast.REFRESH_KEY, refresh);
		intent.putExtra(Broadcast.JSON_KEY, objId);
		sendBroadcast(intent);
	}

	public void sendDownloadBroadCast(boolean refresh, String objId) {

		Intent intent = new Intent(getResources().getString(
				R.string.smedia_broadcast_download));
		intent.putExtra(Broadcast.REFRESH_KEY, refresh);
		intent.putExtra(Broadcast.JSON_KEY, objId);
		sendBroadcast(intent);

	}

	public List<NewsFeedObj> getNewsFeedObjList() {
		return getFeedObjList(false);
	}

	public List<NewsFeedObj> getMagazineFeedObjList() {
		return getFeedObjList(true);
	}

	public List<NewsFeedObj> getFeedObjList() {
		return mFeedObjList;
	}

	/**
	 * Always returns a new list, empty when mFeedObjList is null, so callers can change it without
	 * touching the service's list.
	 */
	private List<NewsFeedObj> getFeedObjList(boolean isMagazine) {
		List<NewsFeedObj> retrievedList = new ArrayList<NewsFeedObj>();
		if (mFeedObjList != null) {
			for (NewsFeedObj obj : mFeedObjList) {
				if (obj.isMagazine() == isMagazine) {
					retrievedList.add(obj);
				}
			}
		}
		return retrievedList;
	}

	public void setNewsFeedObjList(List<NewsFeedObj> feedObjList) {
		mFeedObjList = feedObjList;

	}

	/**
	 * Empty in this class.
	 */
	public synchronized void startRefresh() {

	}

	/**
	 * Stores the size of the whole feed list, merges every current issue into the saved map and
	 * serializes the whole map; entries for issues no longer listed stay in the map. Both
	 * mFeedObjList and mSavedNewsFeedObjMap must be non-null.
	 */
	public void saveDownloadInfo() {

		SharedPreferences preferences = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("num_home_feed", mFeedObjList.size());
		editor.apply();

		updateMapByList(mSavedNewsFeedObjMap, mFeedObjList);

		LocalPersistence.writeObjectToFile(this, mSavedNewsFeedObjMap,
				"download_info.ser");
	}

	public List<NewsFeedObj> getStoredNewsFeed() {
		// Snapshot of the saved map's values in the map's iteration order.
		return new ArrayList<NewsFeedObj>(mSavedNewsFeedObjMap.values());
	}

	public abstract void autoDownload(NewsFeedObj obj);

	/**
	 * State is reset to available first, so a null jobj, a home flag other than 1, a URL rejected
	 * by verifyURL or a missing key (getInt throws JSONException, which is caught) all leave the
	 * issue available.
	 */
	public void startDownload(Context context, NewsFeedObj obj,
			JSONObject jobj, String home) {
		obj.setNewsFeedState(NewsFeedState.available);
		if (jobj == null) {

			return;
		}
		try {
			if (jobj.getInt(home) == 1) {
				URL url = verifyURL(obj.getUrl());
				if (url != null) {
					if (createDownload(obj.getId(), url,
							FileManager.getDownloadDir(context))) {
						// downloading only when createDownload actually took a slot.
						obj.setNewsFeedState(NewsFeedState.downloading);
					} else if (obj.getDownloader() != null
							&& obj.getDownloader().getState() == Downloader.QUEUED) {
						// A queued download also returns false from createDownload;
						// checkAndStartQueuedDownloader starts it when a slot frees up.
						obj.setNewsFeedState(NewsFeedState.queuedDownload);
					} else {
						obj.setNewsFeedState(NewsFeedState.available);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	protected abstract BaseTask getStartDownloadTask(NewsFeedObj obj);

	/**
	 * Mirrors startDownload but defaults to pauseDownload; the issue becomes downloading only when
	 * resumeDownload found a free slot.
	 */
	public void resumeDownload(Context context, NewsFeedObj obj, JSONObject jobj,
			String home) {
		obj.setNewsFeedState(NewsFeedState.pauseDownload);

		if (jobj == null) {

			return;
		}
		try {
			if (jobj.getInt(home) == 1) {
				if (resumeDownload(context, obj.getId())) {
					obj.setNewsFeedState(NewsFeedState.downloading);
				} else {
					obj.setNewsFeedState(NewsFeedState.pauseDownload);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	protected abstract BaseTask getResumeDownloadTask(NewsFeedObj obj);

	/**
	 * Interrupts the auto-download thread if it is still alive and drops the reference.
	 */
	public void stopAutoDownload() {

		if (mAutoDownloadThread != null && mAutoDownloadThread.isAlive())
			mAutoDownloadThread.interrupt();
		mAutoDownloadThread = null;
	}

	private Thread mAutoDownloadThread;

	/**
	 * Runs r inline when already on the main looper's thread, otherwise posts it, so callers on
	 * worker threads or AsyncTask callbacks can use it; mHandler must have been created by
	 * onCreate.
	 */
	public void runOnUIThread(Runnable r) {

		if (!Thread.currentThread().equals(mHandler.getLooper().getThread())) {
			mHandler.post(r);
		} else {
			r.run();
		}
	}

	/**
	 * requestChange acts on click, notify and delete.
	 */
	public static enum RequestEvent {
		click, notify, delete, error
	}

	public NewsFeedState getObjState(String id) {

		return NewsFeedObj.getObj(mFeedObjList, id).getNewsFeedState();

	}

	/**
	 * Called by each HttpDownloader registered in createDownload. ERROR acts only while the issue
	 * is downloading: a notify request pauses it and frees its slot, and a storage error also
	 * shows a dialog. COMPLETE is routed as notify, which moves a downloading issue to unzipping.
	 */
	@Override
	public void update(Observable observable, Object data) {
		Downloader downloader = (Downloader) observable;
		NewsFeedObj obj = NewsFeedObj.getObj(mFeedObjList, downloader.getId());
		int state = downloader.getState();
		switch (state) {
		// download failed
		case Downloader.ERROR:
			if (obj.getNewsFeedState() == NewsFeedState.downloading) {
				this.requestChange(this, downloader.getId(),
						RequestEvent.notify);
				if (downloader.getErrorCode() == Downloader.ERROR_NO_STORAGE) {
					showNoSDCardDialog();
				}

			}
			break;
		// download in progress
		case Downloader.DOWNLOADING:
			// Progress is truncated to an int and stored only when that value changes; readings of
			// 41.2 and then 41.9 both give 41, so the second one triggers nothing.
			int progress = (int) downloader.getProgress();
			if (progress != obj.getDownloadProgress()) {
				obj.setDownloadProgress(progress);
				obj.stateChanged();
			}
			break;
		// download complete
		case Downloader.COMPLETE:
			this.requestChange(this, downloader.getId(), RequestEvent.notify);
			break;
		}
	}

	/**
	 * Issues not present in the loaded list are looked up in the saved map; if neither has the id,
	 * the overload below does nothing.
	 */
	public void requestChange(Context context, String newsFeedId,
			RequestEvent event) {

		NewsFeedObj obj = NewsFeedObj.getObj(mFeedObjList, newsFeedId);

		if (obj == null) {
			// if this newsfeed obj have not been loaded because of load
			// threshold, try load from saved map
			obj = mSavedNewsFeedObjMap.get(newsFeedId);
		}

		requestChange(context, obj, event);
	}

	protected abstract BaseTask getLoginTask(Activity activity);

	/**
	 * Core state machine. It locks on the issue so a click from the main thread and a notify from
	 * a downloader thread see the same state. The NetworkCheck callbacks run later, outside this
	 * lock. After the switch, observers are notified only if the issue was marked changed.
	 */
	public void requestChange(Context context, NewsFeedObj newsFeedObj,
			RequestEvent event) {
		Log.i(TAG, "requestChange: SmediaService");
		if (newsFeedObj != null) {
			synchronized (newsFeedObj) {
				switch (newsFeedObj.getNewsFeedState()) {
				// notAvailable moves straight to available with no other work.
				case notAvailable:
					newsFeedObj.setNewsFeedState(NewsFeedState.available);
					break;
				case available:

					// Set before the network check runs, so a repeated request while it is pending
					// lands in authenticating, which has no case and does nothing.
					newsFeedObj.setNewsFeedState(NewsFeedState.authenticating);

					new NetworkCheck(this) {

						@Override
						protected void onPostExecute(Boolean result) {

							if (result) {

								// On success the subclass builds the start task and it is handed
								// to startRetrieve; on failure the issue reverts to available and
								// the no-internet dialog is shown.
								startDownloadTask = getStartDownloadTask(newsFeedObj);

								startRetrieve(newsFeedObj, startDownloadTask);

							} else {

								newsFeedObj.setNewsFeedState(NewsFeedState.available);

								showNoInternetDialog();
							}

						}
					}.execute(true);

					break;

				// Only notify events, which come from checkAndStartQueuedDownloader when a slot
				// frees up, start the resume task; clicks are ignored, and a failed network check
				// leaves the issue queued.
				case queuedDownload:

					if (event == RequestEvent.notify) {

						new NetworkCheck(this) {

							@Override
							protected void onPostExecute(Boolean result) {

								if (result) {

									retrieveIssueTask = getResumeDownloadTask(newsFeedObj);

									startRetrieve(newsFeedObj,
											retrieveIssueTask);

								} else {

									showNoInternetDialog();
								}

							}
						}.execute(true);
					}

					break;
				case pauseDownload:

					// Same pattern as available, but it uses the resume task and reverts to
					// pauseDownload when there is no network.
					newsFeedObj.setNewsFeedState(NewsFeedState.authenticating);

					new NetworkCheck(this) {

						@Override
						protected void onPostExecute(Boolean result) {
							if (result) {

								retrieveIssueTask = getResumeDownloadTask(newsFeedObj);

								startRetrieve(newsFeedObj, retrieveIssueTask);

							} else {
								newsFeedObj.setNewsFeedState(NewsFeedState.pauseDownload);
								showNoInternetDialog();
							}

						}
					}.execute(true);
					break;
				case downloading:
					Downloader downloader = newsFeedObj.getDownloader();
					if (downloader != null) {
						// A notify while the downloader reports ERROR or PAUSED, or any click,
						// pauses the download and releases its slot. COMPLETE means the archive is
						// complete, and the issue moves on to unzipping.
						if ((event == RequestEvent.notify && (downloader
								.getState() == Downloader.ERROR || downloader
								.getState() == Downloader.PAUSED))
								|| event == RequestEvent.click) {
							Log.e("PAUSE", "PAUSE");
							newsFeedObj.setNewsFeedState(NewsFeedState.pauseDownload);
							// Releases this issue's slot and may start the first queued issue.
							pauseDownload(context, newsFeedObj.getId());

						} else if (downloader.getState() == Downloader.COMPLETE) {
							newsFeedObj.setNewsFeedState(NewsFeedState.unzipping);
							finishDownload(context, newsFeedObj);
						}
					}
					break;
				// Every event is ignored until finishDownload's background work sets the final
				// state.
				case unzipping:

					break;
				case goodToRead:

					// A click opens the reader; delete only resets the state to available and
					// persists the map, and no files are touched here.
					if (event == RequestEvent.click) {
						startToRead(context, newsFeedObj);
					} else if (event == RequestEvent.delete) {
						newsFeedObj.setNewsFeedState(NewsFeedState.available);
						saveDownloadInfo();
					}

					break;
				}

				if (newsFeedObj.hasChanged()) {
					newsFeedObj.notifyObservers();
				}

			}

		}
	}

	/**
	 * Only saved issues in goodToRead are searched, sorted by date before being handed to
	 * DatabaseHelper.
	 */
	public List<ArticleArticle> searchLib(String keyword) {
		List<NewsFeedObj> goodToReadList = new ArrayList<NewsFeedObj>();
		for (NewsFeedObj ago : mSavedNewsFeedObjMap.values()) {
			if (ago.getNewsFeedState() == NewsFeedState.goodToRead) {
				goodToReadList.add(ago);
			}
		}

		NewsFeedObj.sortObjListByDate(goodToReadList);
		return DatabaseHelper.getInstance().searchKeywordInAllDatabase(
				goodToReadList, keyword);
	}

	/**
	 * Returns true only when a slot was taken; it returns false for invalid arguments or when the
	 * limit is reached, in which case the downloader is queued. For example, with 10 slots in use,
	 * the 11th call queues and returns false. On both paths the downloader and file name are
	 * attached to the issue and this service observes it. The id must exist in mFeedObjList.
	 */
	protected boolean createDownload(String id, URL url, String saveDir) {
		if (id == null || url == null || url.getPath() == null || saveDir == null)
			return false;
		HttpDownloader httpDownloader = null;
		boolean successfullyCreated = false;
		NewsFeedObj issue = NewsFeedObj.getObj(mFeedObjList, id);

		// Locking the shared counter keeps the limit check and increment from interleaving with
		// another createDownload call.
		synchronized (mNumDownloading) {
			
			httpDownloader = new HttpDownloader(url, saveDir,
					mNumConnPerDownload, id);

			String fileName = getFileNameFromPath(url.toString());

			issue.setDownloadFileName(fileName);
			issue.setDownloader(httpDownloader);

			if (mNumDownloading.intValue() < DEFAULT_NUM_DOWNLOAD_LIMIT) {
				mNumDownloading.incrementAndGet();
				successfullyCreated = true;

			} else {
				httpDownloader.queue();
				successfullyCreated = false;

			}

			httpDownloader.addObserver(this);

		}

		return successfullyCreated;
	}

	/**
	 * Decrements the counter even when the issue has no downloader, then offers the freed slot to
	 * the first queued issue; it is called from the downloading branch of requestChange, where the
	 * issue holds a slot.
	 */
	protected synchronized void pauseDownload(Context context,
			String issueObjId) {

		NewsFeedObj obj = NewsFeedObj.getObj(mFeedObjList, issueObjId);
		Downloader downloader = obj.getDownloader();
		if (downloader != null) {
			downloader.pause();
		}
		mNumDownloading.decrementAndGet();
		checkAndStartQueuedDownloader(context);

	}

	/**
	 * Returns true whenever the counter is below the limit at call time; an existing downloader is
	 * resumed and takes a slot, otherwise a fresh downloader is built from the issue URL. When the
	 * limit is reached it returns false and changes nothing.
	 */
	protected synchronized boolean resumeDownload(Context context,
			String issueObjId) {

		NewsFeedObj obj = NewsFeedObj.getObj(mFeedObjList, issueObjId);
		Downloader downloader = obj.getDownloader();

		boolean resumed = false;
		if (mNumDownloading.intValue() < DEFAULT_NUM_DOWNLOAD_LIMIT) {

			if (downloader != null) {

				downloader.resume();
				mNumDownloading.incrementAndGet();
			} else {
				// createDownload takes its slot itself.
				createDownload(issueObjId,
						verifyURL(NewsFeedObj.getObj(mFeedObjList, issueObjId)
								.getUrl()),
						FileManager.getDownloadDir(context));
			}
			resumed = true;
		}
		return resumed;
	}

	/**
	 * Releases the slot before unzipping, so a queued issue can start while this archive is
	 * extracted. The unzip runs in the AsyncTask's background, and the result is handled on a
	 * separate thread that writes preferences and the serialized map. A non-null path sets the
	 * file key from its last segment, marks the issue goodToRead, records today's date and
	 * broadcasts; a null path resets the issue to available. Either way the map is saved.
	 */
	protected synchronized void finishDownload(final Context context,
			final NewsFeedObj newsFeedObj) {

		mNumDownloading.decrementAndGet();
		checkAndStartQueuedDownloader(context);
		String filename = newsFeedObj.getDownloadFileName();

		new AsyncTask<String, Void, String>() {
			protected String doInBackground(String... filename) {

				// No separator is inserted between the directory and the file name, so the
				// directory string has to end in one for this to name the archive.
				String path = Unzip.unZipIt(
						FileManager.getDownloadDir(context) + filename[0],
						FileManager.getArchiveDir(context));

				return path;
			}

			protected void onPostExecute(String path) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						DateUtil du = new DateUtil();
						if (path != null) {
							String filename = getFileNameFromPath(path);

							if (filename != null) {

								newsFeedObj.setFileKey(filename);

								newsFeedObj.setNewsFeedState(NewsFeedState.goodToRead);

								SharedPreferenceHelper preferenceHelper = SharedPreferenceHelper
										.getInstance(getApplicationContext());
								
								preferenceHelper.saveDownloadDate(newsFeedObj.getId(),
										du.convertDateToString(new Date(),
												du.YEAR_MONTH_DAY));
								

								sendDownloadBroadCast(true, newsFeedObj.getId());
							}

						} else {
							newsFeedObj.setNewsFeedState(NewsFeedState.available);
						}
						saveDownloadInfo();
					}
				}).start();
			}
		}.execute(filename);
	}

	/**
	 * Starts at most one queued issue per call, the first in list order, by sending it a notify;
	 * requestChange then locks that issue while the service lock is held.
	 */
	protected synchronized void checkAndStartQueuedDownloader(Context context) {

		List<NewsFeedObj> list = mFeedObjList;
		for (NewsFeedObj obj : list) {
			if (obj.getNewsFeedState() == NewsFeedState.queuedDownload) {
				requestChange(context, obj, RequestEvent.notify);
				break;
			}
		}
	}

	/**
	 * Opens at the issue's saved current page, with no article id and not as a library search.
	 */
	public void startToRead(final Context context, final NewsFeedObj newsFeedObj) {
		startToRead(context, newsFeedObj, newsFeedObj.getCurrentPageNum(), "",false);
	}

	/**
	 * If authenticated, the intent gets NEW_TASK and SINGLE_TOP. If not authenticated but the
	 * trial flag is set (defaulting to CONFIG.trial_key_value), it gets NEW_TASK and NO_HISTORY.
	 * isMagazine is always passed as the string "true".
	 */
	public void startToRead(final Context context, NewsFeedObj newsFeedObj,
			int pageNum, String articleId,boolean isFromLibrarySearch) {

		Intent pdfIntent = new Intent(this, PdfActivity.class);

		SharedPreferences preferences = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);

		boolean isAuthenticated = preferences.getBoolean(
				"authenticated", false);

		if (!isAuthenticated) {
			if (preferences.getBoolean("trial_Activated",
					CONFIG.trial_key_value)) {
				pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			}
		} else if (isAuthenticated) {
			pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		Bundle fileKeyBundle = new Bundle();
		fileKeyBundle.putString("file_key", newsFeedObj.getFileKey());
		fileKeyBundle.putString("newsfeed_id", newsFeedObj.getId());
		fileKeyBundle.putString("date_info",
				newsFeedObj.getDisplayDate());
		fileKeyBundle.putInt("page_num", pageNum);
		fileKeyBundle.putString("article_id", articleId);
		fileKeyBundle.putString("isMagazine", String.valueOf(true));
		
		pdfIntent.putExtras(fileKeyBundle);
		// Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK, so it is added
		// on every path.
		pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(pdfIntent);
	}

	/**
	 * Existing entries with the same id are replaced; map entries whose ids are not in the list
	 * are kept.
	 */
	private void updateMapByList(Map<String, NewsFeedObj> map,
			List<NewsFeedObj> list) {

		for (NewsFeedObj obj : list) {
			map.put(obj.getId(), obj);
		}
	}

	/**
	 * Yields an empty HashMap when nothing is stored, so callers never get null; the cast assumes
	 * the file holds the map written by saveDownloadInfo.
	 */
	private Map<String, NewsFeedObj> loadDownloadInfo(Context context) {
		Object obj = LocalPersistence.readObjectFromFile(context,
				"download_info.ser");
		if (obj == null) {
			return new HashMap<String, NewsFeedObj>();
		} else {
			return (Map<String, NewsFeedObj>) obj;
		}
	}

	/**
	 * Refills the same list object in place, home issues first, so lists obtained from
	 * getFeedObjList see the new contents. Each new issue whose saved copy is goodToRead takes
	 * over its state and file key so downloaded issues stay readable; saved entries in any other
	 * state are ignored. mFeedObjList must be non-null.
	 */
	public synchronized void refreshNewFeedList(
			List<NewsFeedObj> homeIssuesList,
			List<NewsFeedObj> nonHomeIssuesList) {

		mFeedObjList.clear();

		mFeedObjList.size();
		mFeedObjList.addAll(homeIssuesList);
		mFeedObjList.addAll(nonHomeIssuesList);

		for (NewsFeedObj obj : homeIssuesList) {
			NewsFeedObj savedObj = mSavedNewsFeedObjMap.get(obj.getId());
			if (savedObj != null && savedObj.getNewsFeedState() == NewsFeedState.goodToRead) {
				obj.setNewsFeedState(savedObj.getNewsFeedState());
				obj.setFileKey(savedObj.getFileKey());
			}

		}

		for (NewsFeedObj obj : nonHomeIssuesList) {
			NewsFeedObj savedObj = mSavedNewsFeedObjMap.get(obj.getId());
			if (savedObj != null && savedObj.getNewsFeedState() == NewsFeedState.goodToRead) {
				obj.setNewsFeedState(savedObj.getNewsFeedState());
				obj.setFileKey(savedObj.getFileKey());
			}
		}
	}

	protected void showNoSDCardDialog() {

		// Empty listener: the OK button only dismisses the dialog.
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		};
		showDialog(getString(R.string.smedia_title_no_sd_card),
				getString(R.string.smedia_text_no_sd_card_error),
				getString(R.string.semdia_btn_ok), onClick, null, null, null,
				null);
	}

	/**
	 * Uses a single OK button that only dismisses the dialog.
	 */
	protected void showServerDownErrorDialog() {
		showOneBtnDialog(getString(R.string.smedia_title_server_down),
				getString(R.string.smedia_text_server_down_error),
				getString(R.string.semdia_btn_ok));

	}

	public void showNoInternetDialog() {

		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		};
		showDialog(getString(R.string.smedia_title_no_internet_conn),
				getString(R.string.smedia_text_no_internet_conn),
				getString(R.string.semdia_btn_ok), onClick, null, null, null,
				null);
	}

	/**
	 * Shows a single positive button whose listener does nothing beyond dismissing.
	 */
	protected void showOneBtnDialog(String title, String text, String buttonTag) {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		};
		showDialog(title, text, buttonTag, dialogClickListener, null, null,
				null, null);
	}

	/**
	 * Does nothing when CONFIG.isAppFore() is false, and each button is added only when its label
	 * is non-null. The builder is filled on the calling thread, while create and show run on the
	 * main thread.
	 */
	protected void showDialog(String title, String message,
			String posBtnMessage,
			DialogInterface.OnClickListener posBtnOnClickListener, String neurBtnMessage,
			DialogInterface.OnClickListener neurBtnOnClickListener, String negBtnMessage,
			DialogInterface.OnClickListener negBtnOnClickListener) {

		if (!CONFIG.isAppFore()) {

			return;
		}
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		if (title != null) {
			dialogBuilder.setTitle(title);
		}

		if (message != null) {
			dialogBuilder.setMessage(message);
		}

		if (posBtnMessage != null) {
			dialogBuilder.setPositiveButton(posBtnMessage, posBtnOnClickListener);
		}

		if (neurBtnMessage != null) {
			dialogBuilder.setNeutralButton(neurBtnMessage, neurBtnOnClickListener);
		}

		if (negBtnMessage != null) {
			dialogBuilder.setNegativeButton(negBtnMessage, negBtnOnClickListener);
		}

		runOnUIThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog dialog;

				dialog = dialogBuilder.create();
				// A service has no activity window, so the dialog is typed as a system alert
				// window, which requires the app to hold the overlay permission.
				dialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.show();

			}
		});
	}

	/**
	 * JSON parameters are built before the network check; on success the subclass login task runs
	 * with them and is stored so onDestroy can cancel it, otherwise the no-internet dialog is
	 * shown. The check is run with false, unlike the true used for downloads.
	 */
	public void requestLogin(final String email, final String password,
			String deviceId, final Activity context) {

		JSONObject params = new JSONObject();
		try {
			params.put("deviceid", deviceId);
			params.put("email", email);
			params.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new NetworkCheck(serviceInstance) {

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					loginTask = getLoginTask(context);
					loginTask.execute(params);

				} else {

					showNoInternetDialog();
				}
			}
		}.execute(false);

	}

	/**
	 * Each downloading issue gets a click, which pauses it and frees its slot, possibly starting a
	 * queued issue, and is then forced to available.
	 */
	public void cancelAllDownloading() {
		if (mFeedObjList != null) {
			for (NewsFeedObj obj : mFeedObjList) {
				if (obj.getNewsFeedState() == NewsFeedState.downloading) {
					requestChange(this, obj, RequestEvent.click);
					obj.setNewsFeedState(NewsFeedState.available);
				}
			}
		}
	}

	/**
	 * Load news feed from news feed map into news feed list by load threshold
	 * 
	 * @param newsFeedsMap
	 *            the map to be loaded
	 * @param newsFeedsList
	 *            where the loaded newsfeed to be stored
	 * @param loadThreshold
	 *            load threshold
	 * @return newsFeedsList
	 */
	protected List<NewsFeedObj> loadNewsMapToList(
			Map<String, NewsFeedObj> newsFeedsMap,
			List<NewsFeedObj> newsFeedsList, int loadThreshold) {
		NewsFeedObj obj;
		if (newsFeedsList == null) {
			newsFeedsList = new ArrayList<NewsFeedObj>(loadThreshold);
		}

		// Every loaded issue leaves delete mode, and any state other than available or goodToRead
		// is reset to available.
		if (newsFeedsMap != null && newsFeedsMap.values().size() != 0) {
			Object[] objs = newsFeedsMap.values().toArray();
			for (Object o : objs) {

				obj = (NewsFeedObj) o;
				obj.deleteMode(false);
				if (obj.getNewsFeedState() != NewsFeedState.available
						&& obj.getNewsFeedState() != NewsFeedState.goodToRead) {
					obj.setNewsFeedState(NewsFeedState.available);
				}
				newsFeedsList.add(obj);

			}

			// Trims the combined list to its first loadThreshold entries in map iteration order;
			// for example, 15 entries with a threshold of 10 give the first 10. The result is a
			// view of the list that was passed in, and a non-null list passed in keeps its earlier
			// items ahead of the new ones.
			if (newsFeedsList.size() > loadThreshold) {

				newsFeedsList = newsFeedsList.subList(0, loadThreshold);

			}

		}
		return newsFeedsList;
	}



	/**
	 * Clears the stored account fields, resets email to CONFIG.TRIAL_EMAIL and then cancels all
	 * active downloads.
	 */
	public void logout() {

		SharedPreferences preferences = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("authenticated", false);
		editor.putString("displayname", "");
		editor.putString("subscriptionname", "");
		editor.putString("changepassword", "");
		editor.putString("accessToDb", "");
		editor.putString("email", CONFIG.TRIAL_EMAIL);
		editor.apply();
		cancelAllDownloading();

	}

	/**
	 * Sent through the application context with the error flag as an extra.
	 */
	public void sendRefreshBroadCast(boolean isRefreshError) {
		Intent broadCastIntent = new Intent(
				getString(R.string.smedia_action_refresh_newsfeed));
		broadCastIntent.putExtra("is_refresh_error", isRefreshError);
		getApplicationContext().sendBroadcast(broadCastIntent);
	}



	/**
	 * Sets CONFIG.showbreach and shows a system alert from the application context on the main
	 * thread; unlike showDialog, it has no foreground check. Its Login button calls logout.
	 */
	protected void relogin() {
		CONFIG.showbreach = true;
		runOnUIThread(new Runnable() {
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(
						getApplicationContext())
						.setTitle("Subscription Error")
						.setMessage("Please login using Northwind Account")
						.setPositiveButton("Login",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										logout();
									}
								}).create();
				alertDialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				alertDialog.show();
			}

		});
	}

	/**
	 * Empty in this class; requestChange hands every start and resume task here, so here nothing
	 * executes them.
	 */
	public void startRetrieve(NewsFeedObj obj,
			BaseTask task) {
		
	}

	/**
	 * The JSONException from a missing "error" key propagates to the caller; buttonlabel defaults
	 * to the OK string.
	 */
	protected void remindError(JSONObject result) throws JSONException {

		String content = result.getString("error");
		String buttonlabel = result.optString("buttonlabel",
				getString(R.string.semdia_btn_ok));
		String buttonurl = result.optString("buttonurl");
		String db = result.optString("db");
		// The button sends the refresh broadcast with is_refresh_error set to false.
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				Intent broadCastIntent = new Intent(
						getString(R.string.smedia_action_refresh_newsfeed));
				broadCastIntent.putExtra("is_refresh_error", false);
				sendBroadcast(broadCastIntent);
			}
		};
		showDialog(getString(R.string.smedia_title_warning), content,
				buttonlabel, onClickListener, null, null, null, null);

	}

}
