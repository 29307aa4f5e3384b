/*
 * Requests one issue's details as a JSON request, builds the download URL from the response's
 * "file" when "result" is 1, and passes the object and raw response to the service's startDownload
 * on a new thread.
 */
package com.norsarix;

import android.content.Context;
import android.util.Log;

import com.quarevex.FragmentHandler;
import com.helper.BaseTask;
import com.sellebex.CONFIG;
import com.model.NewsFeedObj;
import com.service.SmediaService;

import org.json.JSONException;
import org.json.JSONObject;

public class StartDownload extends BaseTask {

    private NewsFeedObj newsFeedObj;
    private SmediaService service;
    private Context context;

    public StartDownload(Context context, NewsFeedObj obj, SmediaService service) {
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
        // With no response, startDownload is never called.
        if(jsonObject == null) return;

        new Thread(() -> {
            try {
                int result = jsonObject.getInt("result");
                if (result == 1) {
                    String url = "";
                    // A non-empty BASE_URL takes precedence and "file" is appended after
                    // "/uploads/"; otherwise SDK decides, 1001 switching "http:" to "https:", and
                    // any other SDK value leaves url empty.
                    if(!FragmentHandler.BASE_URL.isEmpty()){
                        url = FragmentHandler.BASE_URL + "/uploads/" + jsonObject.getString("file");
                    } else if(FragmentHandler.SDK == 1001){
                        url = jsonObject.getString("file").replace("http:", "https:");
                        System.out.println("download link is " + url);
                    } else if(FragmentHandler.SDK == 1002){
                        url = jsonObject.getString("file");
                    } else if(FragmentHandler.SDK == 1003){
                        url = jsonObject.getString("file");
                    }

                    newsFeedObj.setUrl(url);
                } else if(result == 0){
                    Log.e("DOWNLOAD_ERROR", "ERROR");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Called whatever the result, even after a JSONException, together with the response
            // and the key name "result".
            service.startDownload(context, newsFeedObj, jsonObject, "result");

        }).start();
    }
}
