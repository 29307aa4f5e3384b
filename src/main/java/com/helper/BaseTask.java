/*
 * Runs one network request per task on the AsyncTask background thread and blocks that thread
 * until the request reports back. doInBackground passes its first parameter, the stored request
 * type and a fresh lock object to the subclass's requestObj, then waits on that lock. The
 * RESTClient callbacks fill the client's result and notify the lock, and the task returns whatever
 * JSON the client holds when the wait ends.
 */
package com.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sellebex.CONFIG;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseTask extends AsyncTask<Object, Void, JSONObject> {

    protected Context mContext;
    protected RESTClient mSmhRestClientUsage;
    protected int mRequestType;

    public BaseTask(Context context, int requestType) {
        this.mContext = context;
        this.mRequestType = requestType;
        mSmhRestClientUsage = new RESTClient(mContext);
    }

    @Override
    protected JSONObject doInBackground(Object... params) {
        final Object lockTaskObj = new Object();

        // Wait until the request callback notifies the lock or the timeout expires. The request
        // starts under the lock, so a callback that comes at once still waits for this waiter.
        synchronized (lockTaskObj) {
            requestObj(params[0], mRequestType, lockTaskObj);
            try {
                // Object.wait counts milliseconds. If the timeout passes before any callback, the
                // task returns whatever this client held then, which is null when nothing has been
                // set.
                lockTaskObj.wait(CONFIG.TIME_OUT_RETRIEVE_TASK);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e("JSONObject", e.getMessage());
            }
        }

        return mSmhRestClientUsage.getResultJson();
    }

    /**
     * Implementations start the request for param at URL index urlIndex. They must make its
     * completion notify lockObj, or doInBackground waits out the full timeout.
     */
    protected abstract void requestObj(Object param, int urlIndex, Object lockObj);

    private JSONObject readJSONFromAsset(String file) {
        JSONObject jsonObject = null;
        String json = null;
        InputStream is = null;
        try {
            is = mContext.getAssets().open(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
            jsonObject = new JSONObject(json);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }
}
