/*
 * Posts requests to endpoints picked by index from CONFIG.URL_MAP and hands the parsed JSON reply
 * to a thread that waits on a caller-supplied lock. Each request method registers a callback that
 * stores the parsed body in resultJson and then calls notifyAll on the lock, so the waiter wakes
 * and reads getResultJson. The form request also saves each raw reply under the FeedNews cache
 * key, and on failure it falls back to that cached copy.
 */
package com.helper;

import android.content.Context;
import android.util.Log;

import com.sellebex.CONFIG;
import com.tallalin.OkHttp;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RESTClient {

    /*****************************************************************************************************************
     * Variables
     *****************************************************************************************************************/
    private JSONObject resultJson = null;
    private final String contentType = "application/x-www-form-urlencoded";
    private Context context;

    /*****************************************************************************************************************
     * Getter and Setter
     *****************************************************************************************************************/
    public JSONObject getResultJson() {
        return resultJson;
    }

    /*****************************************************************************************************************
     * Constructor
     *****************************************************************************************************************/
    public RESTClient(Context context) {
        this.context = context;
    }

    /*****************************************************************************************************************
     * Public Methods
     *****************************************************************************************************************/
    public synchronized void requestJSONObj(JSONObject param, int urlIndex, Object lockObj){
        // urlIndex must be a valid index into CONFIG.URL_MAP. If the body is not valid JSON the
        // constructor throws, and the failure callback ends the wait.
        REST.postOkHttp(CONFIG.URL_MAP[urlIndex], param, new OkHttp() {

            @Override
            public void onResponse(Response response) throws Exception {
                // The body is read and parsed before the lock is taken, so the waiter sees the new
                // value once it wakes.
                resultJson = new JSONObject(response.body().string());

                synchronized (lockObj) {
                    lockObj.notifyAll();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // No reply: the waiting task ends now with a null result.
                synchronized (lockObj) {
                    lockObj.notifyAll();
                }
            }

        });
    }

    /**
     * Only the first RequestBody in the list is sent, and an empty list throws
     * IndexOutOfBoundsException before any request starts. The synchronized modifier covers only
     * starting the request, not the callbacks that run later.
     */
    public synchronized void requestFormObj(List<RequestBody> param, int urlIndex, Object lockObj){
        REST.postOkForm(CONFIG.URL_MAP[urlIndex], param.get(0), new OkHttp() {

            @Override
            public void onFailure(Request request, IOException e) {
                // Fall back to the last cached response, null when none parses; either way the
                // waiter ends now.
                resultJson = parseJSONString();
                synchronized (lockObj) {
                    lockObj.notifyAll();
                }
            }

            @Override
            public void onResponse(Response response) throws Exception {
                String res = response.body().string();
                // The raw text is cached before parsing, so a reply that is not valid JSON still
                // replaces the cached copy.
                SharedPreferenceHelper.getInstance(context).saveLoadedCache("FeedNews", res);
                resultJson = new JSONObject(res);

                synchronized (lockObj) {
                    lockObj.notifyAll();
                }
            }
        });
    }

    /**
     * An empty cache reads as the empty string, which fails to parse and so yields null, as does
     * any other unparsable text.
     */
    private JSONObject parseJSONString(){
        JSONObject json_data = null;
        String jsonString = SharedPreferenceHelper.getInstance(context).getLoadedCache("FeedNews");
        Log.v("json", jsonString);
        try {
            json_data = new JSONObject(jsonString);
            return json_data;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
