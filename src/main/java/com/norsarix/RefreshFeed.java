/*
 * Requests the latest issue list with a form request and turns the response's "issues" array into
 * NewsFeedObj items, which it passes to the service's refreshFeeds. The service is cast to
 * NewsMagService in the constructor, so any other SmediaService subtype throws ClassCastException
 * there.
 */
package com.norsarix;

import android.content.Context;

import com.quarevex.FragmentHandler;
import com.sellebex.CONFIG;
import com.helper.BaseTask;
import com.model.NewsFeedObj;
import com.service.NewsMagService;
import com.service.SmediaService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefreshFeed extends BaseTask {

    private NewsMagService service;
    private Context context;

    public RefreshFeed(Context context, SmediaService service) {
        super(context, CONFIG.REQUEST_TYPE_RETRIEVE_LATEST);
        this.service = (NewsMagService) service;
        this.context = context;
    }

    @Override
    protected void requestObj(Object obj, int urlIndex, Object lockObj) {
        // The request object must be a List, since it is cast before the form request is sent.
        mSmhRestClientUsage.requestFormObj((List) obj, mRequestType, lockObj);
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        // With no response, refreshFeeds is not called at all.
        if(jsonObject == null) return;

        List<NewsFeedObj> issues = new ArrayList<>();
        ArrayList<NewsFeedObj> supplements = new ArrayList<>();

        try {
            // "result" is compared as a string; if it is not "1" or reading it fails, refreshFeeds
            // still runs, with an empty list.
            if (jsonObject.getString("result").equals("1"))
                issues.addAll(loadObjectToList(jsonObject.getJSONArray("issues"), false));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<NewsFeedObj> newsFeedObjs = new ArrayList<>();
        // Issues go first in the combined list, followed by supplements.
        newsFeedObjs.addAll(issues);
        newsFeedObjs.addAll(supplements);

        service.refreshFeeds(newsFeedObjs);
    }

    /**
     * Each array element must wrap its fields in an "issue" object; an element with a missing
     * field or a non-numeric "pages" value is skipped, but idx is still its array position, so
     * indices can have gaps.
     */
    private List<NewsFeedObj> loadObjectToList(JSONArray array, boolean isSupp){
        List<NewsFeedObj> newsFeedObj = new ArrayList<>();
        for(int i = 0; i < array.length(); i++){
            try {
                JSONObject object = array.getJSONObject(i);
                object = object.getJSONObject("issue");
                NewsFeedObj feedObj = new NewsFeedObj();

                feedObj.setIdx(i);
                // A non-empty BASE_URL takes precedence; otherwise SDK decides, 1001 switching
                // "http:" to "https:", and any other SDK value leaves the thumbnail path unset.
                if(!FragmentHandler.BASE_URL.isEmpty()) {
                    feedObj.setItemThumbPath(FragmentHandler.BASE_URL + "/uploads/" + object.getString("cover"));
                } else if (FragmentHandler.SDK == 1001){
                    feedObj.setItemThumbPath(object.getString("cover").replace("http:", "https:"));
                } else if(FragmentHandler.SDK == 1002){
                    feedObj.setItemThumbPath(object.getString("cover"));
                } else if(FragmentHandler.SDK == 1003){
                    feedObj.setItemThumbPath(object.getString("cover"));
                }
                feedObj.setPagesCount(Integer.parseInt(object.getString("pages")));
                feedObj.setItemFileSize(object.getString("size"));
                feedObj.setDate(object.getString("date"));
                feedObj.setDisplayDate(object.getString("displaydate"));
                feedObj.setId(object.getString("id"));
                try {
                    // A missing or non-integer "version" defaults to 1 instead of dropping the
                    // item.
                    feedObj.setVersion(object.getInt("version"));
                } catch (Exception e) {
                    feedObj.setVersion(1);
                }
                feedObj.setMagazine(isSupp);
                newsFeedObj.add(feedObj);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return newsFeedObj;
    }
}
