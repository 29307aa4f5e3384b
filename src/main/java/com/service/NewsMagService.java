/*
 * Android service that keeps the current edition list in the static mags field and moves each
 * edition through its download states. onCreate restores savedObjMap from a serialized file,
 * registers with EventBus, and starts a twenty-minute refresh timer plus a wake-up alarm. Refresh
 * results arrive as REFRESH_FEED events; refreshFeeds then either updates versions in place or
 * replaces the list. requestChange acts as the state machine, starting retrieve tasks on new
 * threads, and Downloader observers report back through update, which feeds progress and
 * completion into requestChange. savedObjMap keeps downloaded editions across restarts and backs
 * library search.
 */
package com.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import com.activity.SmediaReaderActivity;
import com.norsarix.RefreshFeed;
import com.norsarix.ResumeDownload;
import com.norsarix.StartDownload;
import com.sellebex.CONFIG;
import com.sellebex.DownloadStatus;
import com.sellebex.Screen;
import com.eventbus.MessageEvent;
import com.eventbus.MessageTaskEvent;
import com.quarevex.FragmentHandler;
import com.helper.BaseTask;
import com.helper.Preferences;
import com.tallalin.Analytics;
import com.tallalin.Broadcast;
import com.model.ArticleArticle;
import com.model.NewsFeedObj;
import com.dorvinor.smedia_sdk.R;
import com.util.AlarmReceiver;
import com.util.DatabaseHelper;
import com.util.Downloader;
import com.util.FileManager;
import com.util.HttpDownloader;
import com.util.LocalPersistence;
import com.util.NetworkCheck;
import com.view.IssueEditionView;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsMagService extends SmediaService {

    /**
     * Static, so every instance of this service shares one list; refreshFeeds changes its contents
     * in place instead of replacing the object.
     */
    protected static List<NewsFeedObj> mags = new ArrayList<>();

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Keyed by edition id and written to download_info.ser; entries are only ever put, so editions
     * dropped from mags stay here.
     */
    public Map<String, NewsFeedObj> savedObjMap = new HashMap<>();
    /**
     * Guards saveDownloadInfo only; the synchronized methods lock the service instance instead.
     */
    private Object lock = new Object();
    private final long TWENTY_MINUTES = 1000 * 60 * 20;
    private Timer timer = null;
    /**
     * Assigned by the back-issue list getters, then passed to download tasks, the refresh task and
     * the reader activity.
     */
    private Analytics fairfaxAnalytics;
    private Preferences preferences;


    @Override
    public void onCreate() {
        // The unchecked cast trusts the file contents; a null result is replaced by an empty map
        // below.
        savedObjMap = (Map<String, NewsFeedObj>) LocalPersistence.readObjectFromFile(this,"download_info.ser");
        if (savedObjMap == null) {
            savedObjMap = new HashMap<>();
        }

        preferences = new Preferences(this);
        super.onCreate();

        EventBus.getDefault().register(this);

        // EventBus registration comes before the timer, whose first run has no delay, so the
        // REFRESH_FEED result of the first refresh finds this subscriber.
        startAutoCheckUpdate();
    }



    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Subscribe
    public void goingToSearchLibrary(final MessageEvent event) {

        // This subscriber also receives the SEARCH_LIBRARY_RESULT event it posts itself, and this
        // check keeps that event from starting another search.
        if(event.eventTask == MessageEvent.EventTask.SEARCH_LIBRARY){

            // With EventBus's default posting thread mode, the search runs on the thread that
            // posted the request.
            List<ArticleArticle> articles = searchLib(event.data);

           EventBus.getDefault().post(new MessageEvent(MessageEvent.EventTask.SEARCH_LIBRARY_RESULT, articles));


        }

    }

    @Override
    public List<ArticleArticle> searchLib(String keyword) {

        // Only editions marked goodToRead are searched, because only those have content on disk;
        // they are sorted by date before the database search.
        List<NewsFeedObj> goodToReadFeeds = new ArrayList<>();

        for (NewsFeedObj newsfeedV : savedObjMap.values()){

            if(newsfeedV.getNewsFeedState() == NewsFeedObj.NewsFeedState.goodToRead){

                goodToReadFeeds.add(newsfeedV);
            }
        }

        NewsFeedObj.sortObjListByDate(goodToReadFeeds);

        return DatabaseHelper.getInstance().searchKeywordInAllDatabase(goodToReadFeeds, keyword);
    }

    @Override
    public void saveDownloadInfo() {
        synchronized (lock) {
            // Works on a copy of mags, records its size as num_home_feed, and merges each edition
            // into savedObjMap by id, overwriting older entries, before writing the whole map to
            // disk.
            List<NewsFeedObj> temp = new ArrayList<>();
            temp.addAll(mags);
            preferences.putInt("num_home_feed",temp.size());

            for (NewsFeedObj obj : temp) {
                savedObjMap.put(obj.getId(),obj);
            }

            LocalPersistence.writeObjectToFile(this, savedObjMap,"download_info.ser");
        }
    }

    private void startAutoCheckUpdate() {
        // The timer is created only once; a repeated call just sets the alarm again. The first
        // refresh runs at once, then every 1,200,000 ms.
        if(timer == null){
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Inside the anonymous TimerTask, toString() names the task, not the service.
                    Log.i("DownloadService", "run: "+toString()+" start refresh : "+new Date().toString());
                    startRefresh();
                }
            }, 0, TWENTY_MINUTES);
        }

        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(NewsMagService.this, AlarmReceiver.class);
        // A fixed request code with FLAG_UPDATE_CURRENT gives the same PendingIntent on each call,
        // so setting it again replaces the pending alarm instead of adding one.
        PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(NewsMagService.this, 8888, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 2 * 60 * 60000 is 7,200,000 ms, two hours. Only API 23 uses the idle-allowing exact call
        // and only API 19 uses setExact; every other version uses set.
        if (android.os.Build.VERSION.SDK_INT == 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2 * 60 * 60000, pendingAlarmIntent);
        }else if(android.os.Build.VERSION.SDK_INT == 19){
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2 * 60 * 60000, pendingAlarmIntent);
        }else{
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2 * 60 * 60000, pendingAlarmIntent);
        }
    }

    @Override
    public synchronized void startRefresh() {
        // If building the JSON fails partway, nothing is added to params and the refresh below
        // still runs with an empty list.
        JSONObject keyvalue = new JSONObject();
        List<RequestBody> params = new ArrayList<>();

        try {
            PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            String appver = pinfo.versionName;
            keyvalue.put("appver", appver);
            String osver = android.os.Build.VERSION.RELEASE;
            keyvalue.put("osver", osver);
            keyvalue.put("deviceid", CONFIG.getDeviceId(this.getBaseContext()));
            keyvalue.put("email", CONFIG.EMAIL_ADDR);
            Log.v("Params", keyvalue.toString());

            params.add(RequestBody.create(keyvalue.toString(), JSON));

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DownloadService", e.getMessage());
        }

        startRefresh(params, new RefreshFeed(this.getBaseContext(), this.getServiceInstance(fairfaxAnalytics)));
    }

    @Override
    public void startRetrieve(NewsFeedObj newsFeedObj, BaseTask task) {
        // A JSONException leaves the object partly filled, and the task is still executed; it runs
        // on the caller's thread, so callers start it on a new thread.
        JSONObject keyvalue = new JSONObject();

        try {
            keyvalue.put("id", newsFeedObj.getId());
            keyvalue.put("deviceid", CONFIG.getDeviceId(this));
            keyvalue.put("email", CONFIG.TRIAL_EMAIL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("JSON_PARAM", keyvalue.toString());
        task.execute(keyvalue);
    }




    @Subscribe
    public void subscribeRefreshFeeds(final MessageTaskEvent event) {
        if (event.task == MessageTaskEvent.TASK.REFRESH_FEED) {
            refreshFeeds(event.newsFeedObjs);
        }
    }

    public synchronized void refreshFeeds(List<NewsFeedObj> receivedFeeds) {
        try {

            // The same size and the same first id are taken to mean the same list, so only
            // versions are compared. With mags A, B, C and a received C with a new version, only C
            // has its files and image cache removed and its version updated; the list object
            // itself is not replaced.
            if (mags.size() > 0 && receivedFeeds.size() == mags.size() && receivedFeeds.get(0).getId().equals(mags.get(0).getId())) {

                for (int x = 0; x < receivedFeeds.size(); x++) {
                    for (int j = 0; j < mags.size(); j++) {
                        if (receivedFeeds.get(x).getId().equals(mags.get(j).getId())) {

                            NewsFeedObj receivedNewsFeedObj = receivedFeeds.get(x);
                            NewsFeedObj originalObj = mags.get(j);
                            if (receivedNewsFeedObj.getVersion() != originalObj.getVersion()) {
                                if (originalObj.getNewsFeedState() == NewsFeedObj.NewsFeedState.goodToRead) {
                                    // The delete request comes first; it moves a downloaded
                                    // edition to available and saves the download info, then the
                                    // edition files are removed.
                                    requestChange(this, originalObj, SmediaService.RequestEvent.delete);
                                    FileManager.deleteEdition(this, originalObj.getFileKey());
                                }
                                // The cover image cache is cleared for any version change, whether
                                // or not the edition was downloaded.
                                FileManager.deleteImgCache(this, originalObj.getImageFileName());
                                originalObj.setVersion(receivedNewsFeedObj.getVersion());
                                originalObj.stateChanged();
                            }
                        }
                    }
                }

                Log.v("Version", "Meron");

                sendNotificationBroadCast(true, receivedFeeds.size() + "--" + mags.size());
                EventBus.getDefault().post(new MessageEvent(MessageEvent.EventTask.RRESH_DATA_NEW_STAND));

            } else {

                Log.v("Version", "None");

                // Clear and addAll keep the same list object, so lists handed out earlier by
                // getFeedObjList see the new contents.
                mags.clear();
                mags.addAll(receivedFeeds);

                // The new editions do not know what was downloaded before, so goodToRead state and
                // file key are copied from savedObjMap; other states are not carried over.
                for (NewsFeedObj temp : receivedFeeds) {
                    NewsFeedObj obj = savedObjMap.get(temp.getId());

                    if(obj != null && obj.getNewsFeedState() == NewsFeedObj.NewsFeedState.goodToRead){
                        temp.setNewsFeedState(obj.getNewsFeedState());
                        temp.setFileKey(obj.getFileKey());
                    }
                }
                sendRefreshBroadCast(true);
                EventBus.getDefault().post(new MessageEvent(MessageEvent.EventTask.RRESH_DATA_NEW_STAND));

            }

        } catch (Exception e) {
            // A null receivedFeeds or any other failure is only printed, and no broadcast or event
            // is sent.
            e.printStackTrace();
        }
    }

    @Override
    protected synchronized void pauseDownload(Context context, String newsFeedId) {
        // The edition is expected to be in mags. Pausing frees one download slot and hands it to
        // the first queued edition.
        NewsFeedObj obj = NewsFeedObj.getObj(mags, newsFeedId);
        Downloader downloader = obj.getDownloader();
        if (downloader != null) {
            downloader.pause();
        }

        mNumDownloading.decrementAndGet();
        checkAndStartQueuedDownloader(context);
    }

    @Override
    protected synchronized void checkAndStartQueuedDownloader(Context context) {

        // Only the first queued edition in list order is notified per call; its queuedDownload
        // branch resumes it if the network is up.
        for (NewsFeedObj obj : mags) {
            if (obj.getNewsFeedState() == NewsFeedObj.NewsFeedState.queuedDownload) {
                requestChange(context, obj, SmediaService.RequestEvent.notify);
                break;
            }
        }
    }

    @Override
    public void requestChange(Context context, String id, SmediaService.RequestEvent requestEvent) {
        // Editions missing from the current list are looked up in savedObjMap; a null result
        // reaches the overload below, which ignores it.
        NewsFeedObj obj = NewsFeedObj.getObj(mags, id);
        if(obj == null){
            obj = savedObjMap.get(id);
        }
        requestChange(context, obj, requestEvent);

    }

    @Override
    public synchronized void autoDownload(final NewsFeedObj obj) {

        NewsFeedObj.NewsFeedState newsFeedState = obj.getNewsFeedState();
        // Only an available edition starts automatically, on its own thread, because startRetrieve
        // runs the task on the calling thread.
        if (newsFeedState == NewsFeedObj.NewsFeedState.available) {
            Thread t = new Thread(() -> startRetrieve(obj, getStartDownloadTask(obj)));
            t.start();
        }
    }



    @Override
    public void requestChange(Context context, NewsFeedObj obj, SmediaService.RequestEvent requestEvent) {
        if (obj == null) {
            return;
        }

        NewsFeedObj.NewsFeedState newsFeedState = obj.getNewsFeedState();

        // Each branch acts on the current state together with the event; click, notify and delete
        // each lead to different steps.
        switch (newsFeedState) {
            case notAvailable: // A new issue becomes available for download, as in SmediaService
                // Any event moves notAvailable to available.
                obj.setNewsFeedState(NewsFeedObj.NewsFeedState.available);
                break;
            case available: // When available, Start download
                // Any event on an available edition starts a fresh download on its own thread.
                Thread t = new Thread(() -> {
                    startRetrieve(obj, getStartDownloadTask(obj));
                });
                t.start();
                break;
            case downloading: // When downloading, stop downloading
                Thread t1 = new Thread(() -> {
                    Downloader downloader = obj.getDownloader();


                    if (downloader != null) {
                        // && binds tighter than ||, so a click always pauses, while notify pauses
                        // only for downloader states ERROR or PAUSED.
                        if (requestEvent == SmediaService.RequestEvent.notify && (downloader.getState() == Downloader.ERROR || downloader.getState() == Downloader.PAUSED)
                                || requestEvent == SmediaService.RequestEvent.click) {
                            //pause download
                            //change to pause download state, chang UI
                            obj.setNewsFeedState(NewsFeedObj.NewsFeedState.pauseDownload);
                            pauseDownload(context, obj.getId());
                        } else if (downloader.getState() == Downloader.COMPLETE) {
                            obj.setNewsFeedState(NewsFeedObj.NewsFeedState.unzipping);
                            finishDownload(context, obj);
                        }
                    }
                });
                t1.start();

                break;
            case pauseDownload: // When pause, check if there is network then resume, otherwise stay paused

                // NetworkCheck reports its result in onPostExecute, and the resume work then moves
                // to a new thread.
                NetworkCheck networkCheck = new NetworkCheck(this){
                    @Override
                    protected void onPostExecute(Boolean result) {
                        // Resume download or stay paused
                        Thread t2 = new Thread(() -> {
                            if(result){
                                startRetrieve(obj, getResumeDownloadTask(obj));
                            }else{
                                obj.setNewsFeedState(NewsFeedObj.NewsFeedState.pauseDownload);
                            }
                        });
                        t2.start();
                    }
                };
                networkCheck.execute(true);

                break;
            case queuedDownload:
                // Without a network, a queued edition is left queued and nothing changes.
                NetworkCheck queuedNetworkCheck = new NetworkCheck(this){
                    @Override
                    protected void onPostExecute(Boolean result) {
                        // Resume download when there is network
                        Thread t3 = new Thread(() -> {
                            if(result){
                                startRetrieve(obj, getResumeDownloadTask(obj));
                            }
                        });
                        t3.start();
                    }
                };
                queuedNetworkCheck.execute(true);
                break;
            case goodToRead:
                // A click opens the reader and a delete resets the edition to available and saves
                // the info; notify does nothing here.
                if (requestEvent == SmediaService.RequestEvent.click) {
                    startToRead(context, obj);
                } else if (requestEvent == SmediaService.RequestEvent.delete) {
                    obj.setNewsFeedState(NewsFeedObj.NewsFeedState.available);
                    saveDownloadInfo();
                }
                break;

            default:
                break;
        }

        // Observers are told only when obj is marked as changed. State changes made later on the
        // worker threads started above are not covered by this check.
        if (obj.hasChanged()) {
            obj.stateChanged();
        }
    }

    @Override
    protected boolean createDownload(String id, URL url, String location) {
        boolean success = false;

        // Missing arguments or an edition id not in mags give false with no downloader created.
        if (id == null || url == null || url.getPath() == null || location == null) {
            return false;
        }

        NewsFeedObj feedObj = NewsFeedObj.getObj(mags, id);

        if (feedObj == null) {
            return false;
        }

        try {
            // The lock on mNumDownloading makes the limit check and the increment one step across
            // concurrent createDownload calls.
            synchronized (mNumDownloading) {
                HttpDownloader downloader = new HttpDownloader(url, location, mNumConnPerDownload, id);
                feedObj.setDownloadFileName(getFileNameFromPath(url.toString()));
                feedObj.setDownloader(downloader);
                // If the limit is 2 and two downloads are running, a third gets a queued
                // downloader and the method returns false.
                if (mNumDownloading.intValue() < DEFAULT_NUM_DOWNLOAD_LIMIT) {
                    mNumDownloading.incrementAndGet();
                    success = true;
                } else {
                    downloader.queue();
                }
                // Running and queued downloaders both get this service as observer, so later state
                // changes reach update.
                downloader.addObserver(this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return success;
    }


    @Override
    public void update(Observable o, Object arg) {
        Downloader downloader = (Downloader) o;
        // The downloader id maps back to its edition in mags; events for editions no longer listed
        // are dropped.
        NewsFeedObj obj = NewsFeedObj.getObj(mags, downloader.getId());


        if (obj == null) {
            return;
        }

        int state = downloader.getState();

        switch (state) {

            case Downloader.COMPLETE: {

                // The notify request below then sees COMPLETE in the downloading branch and starts
                // unzipping.
                obj.setDownloadDate(new Date());
                obj.stateChanged();
                // The duration passed to analytics is the whole number of seconds since
                // IssueEditionView.onClickTime.
                fairfaxAnalytics.onDownloadProgress(obj.getId(),DownloadStatus.COMPLETE,IssueEditionView.onClickTime,calDuration(IssueEditionView.onClickTime),"Nil");


                requestChange(this, downloader.getId(), SmediaService.RequestEvent.notify);
                break;
            }

            case Downloader.DOWNLOADING: {
                // Progress is cut to a whole percent, so 41.2 to 41.9 sends no update, while
                // reaching 42 does.
                int progressPercent = (int) downloader.getProgress();
                if (progressPercent != obj.getDownloadProgress()) {
                    obj.setDownloadProgress(progressPercent);
                    obj.stateChanged();
                }
                break;
            }

            case Downloader.ERROR: {

                // An error pauses only an edition that is still downloading, because notify with
                // ERROR takes the pause branch.
                if (obj.getNewsFeedState() == NewsFeedObj.NewsFeedState.downloading) {
                    requestChange(this, downloader.getId(), SmediaService.RequestEvent.notify);
                }
                break;
            }


        }


    }

    private long calDuration(Date  clickTime) {

        Date nowTime = new Date();

        // Milliseconds divided by 1000, truncated to whole seconds.
        long duration  = (nowTime.getTime() - clickTime.getTime()) / 1000;

        return duration;
    }

    /**
     * Start to resume the downladable file.
     *
     * @param id The id of the downlable file
     */
    @Override
    protected synchronized boolean resumeDownload(Context context, String id) {
        NewsFeedObj obj = NewsFeedObj.getObj(mags, id);
        if (obj == null) {
            return false;
        }
        boolean success = false;

        Downloader downloader = obj.getDownloader();
        // When every slot is taken, nothing is queued and false is returned.
        if (mNumDownloading.intValue() < DEFAULT_NUM_DOWNLOAD_LIMIT) {
            if (downloader != null) {
                //resume download
                downloader.resume();
                mNumDownloading.incrementAndGet();
            } else {
                // With no downloader yet, one is created from the entry in mFeedObjList;
                // createDownload takes its slot itself.
                NewsFeedObj feedObj = NewsFeedObj.getObj(mFeedObjList, id);
                if (feedObj == null) {
                    return false;
                }
                // The result of createDownload is ignored, so success is true even if that
                // download was queued.
                createDownload(id, verifyURL(feedObj.getUrl()), FileManager.getDownloadDir(context));
            }
            success = true;
        }

        return success;
    }




    @Override
    public void sendRefreshBroadCast(boolean success) {
        // The action name comes from app resources; JSON_KEY always carries "SUCCESS", and only
        // REFRESH_KEY carries the flag.
        Intent intent = new Intent(getResources().getString(R.string.smedia_broadcast_refresh));
        intent.putExtra(Broadcast.REFRESH_KEY, success);
        intent.putExtra(Broadcast.JSON_KEY, "SUCCESS");
        sendBroadcast(intent);
    }


    @Override
    public void startToRead(Context context, NewsFeedObj newsFeedObj, int pageNum, String article_id, boolean isFromLibrarySearch) {
        // The activity class is taken from the instance returned by the static getter.
        SmediaReaderActivity smediaReaderActivity = SmediaReaderActivity.getSmediaInstance(fairfaxAnalytics);
        Intent intent = new Intent(this, smediaReaderActivity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle();
        String fileKey = newsFeedObj.getFileKey();
        extras.putString("file_key", fileKey);
        extras.putString("newsfeed_id", newsFeedObj.getId());
        extras.putString("date_info", newsFeedObj.getDisplayDate());
        extras.putInt("page_num", pageNum);
        extras.putString("publisher", CONFIG.MAIN_FOLDER);
        extras.putString("publication", FragmentHandler.ARTICLENAME);
        extras.putString("folder_name", CONFIG.MAIN_FOLDER);
        extras.putString("copy_right_new", CONFIG.COPYRIGHT_STR);
        extras.putBoolean("article_box_enabled", CONFIG.SHOW_ARTICLE_BOX); //THIS is for article highlights
        if(isFromLibrarySearch){
            extras.putBoolean("is_for_search_library",true);
        }

        extras.putString("article_id",article_id);

        intent.putExtras(extras);
        // The file key is appended directly to the archive directory path; if no such directory
        // exists, the edition falls back to available and a download-failure broadcast asks the
        // user to download again.
        File dir = new File(FileManager.getArchiveDir(context) + newsFeedObj.getFileKey());
        boolean exist = dir.isDirectory();
        if (exist) {
            fairfaxAnalytics.viewStart(Screen.READER,newsFeedObj.getId());
            startActivity(intent);
        } else {
            newsFeedObj.setNewsFeedState(NewsFeedObj.NewsFeedState.available);
            sendDownloadBroadCast(false, "Please Download again.");
        }
    }

    @Override
    public List<NewsFeedObj> getFeedObjList() {

        try{
            // Sorts the shared list in place and returns it itself, not a copy; if sorting throws,
            // the unsorted list is returned.
            NewsFeedObj.sortObjListByDate(mags);

        }catch (Exception e){
            e.printStackTrace();
        }

        return mags;
    }


    @Override
    public List<NewsFeedObj> getMagazineFeedObjList() {
        // Builds a new list of magazine editions in mags order.
        List<NewsFeedObj> magazineList = new ArrayList<>();
        for (NewsFeedObj obj : mags) {
            if (obj.isMagazine()) {
                magazineList.add(obj);
            }
        }
        return magazineList;
    }

    @Override
    public List<NewsFeedObj> getNewsFeedObjList() {
        List<NewsFeedObj> newsFeedList = new ArrayList<>();
        for (int i = 0; i < mags.size(); i++) {


            if (mags.get(i).isMagazine() == false) {
                newsFeedList.add(mags.get(i));

            }
        }
        return newsFeedList;
    }

    public List<NewsFeedObj> getBackIssueObjList(Analytics fairfaxAnalytics) {
        // Records the analytics object for later tasks, then skips the first two news editions:
        // five editions give three back issues. The news list is rebuilt on every pass of the
        // loop.
        this.fairfaxAnalytics = fairfaxAnalytics;
        List<NewsFeedObj> backIssueList = new ArrayList<>();
        for (int i = 2; i < getNewsFeedObjList().size(); i++) {
            backIssueList.add(getNewsFeedObjList().get(i));

        }
        return backIssueList;
    }

    public List<NewsFeedObj> getPhoneBackIssueObjList(Analytics fairfaxAnalytics) {
        // Same as the list above, but only the first news edition is skipped: five editions give
        // four back issues.
        this.fairfaxAnalytics = fairfaxAnalytics;
        List<NewsFeedObj> backIssueList = new ArrayList<>();
        for (int i = 1; i < getNewsFeedObjList().size(); i++) {
            backIssueList.add(getNewsFeedObjList().get(i));

        }
        return backIssueList;
    }


    @Override
    protected BaseTask getStartDownloadTask(NewsFeedObj obj) {
        // The task receives the service instance built with the stored analytics object, and the
        // resume task below gets the same.
        return new StartDownload(this, obj, this.getServiceInstance(fairfaxAnalytics));
    }

    @Override
    protected BaseTask getResumeDownloadTask(NewsFeedObj obj) {
        return new ResumeDownload(this, obj, this.getServiceInstance(fairfaxAnalytics));
    }

    @Override
    protected BaseTask getLoginTask(Activity activity) {
        return null;
    }


}
