/*
 * Requests one issue's details as a JSON request, then on a new thread records the response's
 * "file" as the download URL when "result" is 1 and hands the object and the raw response to the
 * service's resumeDownload.
 */
package com.norsarix;

import android.content.Context;

import com.helper.BaseTask;
import com.sellebex.CONFIG;
import com.model.NewsFeedObj;
import com.service.SmediaService;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeDownload extends BaseTask {

    private NewsFeedObj newsFeedObj;
    private SmediaService service;
    private Context context;

    public ResumeDownload(Context context, NewsFeedObj obj, SmediaService service) {
        super(context, CONFIG.REQUEST_TYPE_RETRIEVE_ISSUE);
        this.newsFeedObj = obj;
        this.service = service;
        this.context = context;
    }

    @Override
    protected void requestObj(Object obj, int urlIndex, Object lockObj) {
        mSmhRestClientUsage.requestJSONObj((JSONObject) obj, mRequestType, lockObj);
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        if(jsonObject == null) return;

        // resumeDownload runs on this new thread even when "result" is not 1 or cannot be read, in
        // which case the object's URL is left unchanged.
        new Thread(() -> {
            try {
                if (jsonObject.getInt("result") == 1) {
                    String url = jsonObject.getString("file");

                    // The "file" value is used exactly as returned, with no base URL or scheme
                    // change.
                    newsFeedObj.setUrl(url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            service.resumeDownload(context, newsFeedObj, jsonObject, "result");
        }).start();
    }
}
