/*
 * Sends POST requests through one shared OkHttpClient and reports each outcome to an OkHttp
 * callback. postOkHttp turns a JSONObject into a UTF-8 JSON body, while postOkForm passes on a
 * body the caller has already built. Both go through post, which queues the call. The callback
 * then runs on OkHttp's thread. A non-2xx status, or an exception thrown by the callback's own
 * onResponse, reaches the caller through onFailure.
 */
package com.helper;

import com.sellebex.CONFIG;
import com.tallalin.OkHttp;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts to a script of the edition server, CONFIG.BASE_URL plus the script name, and answers on
 * OkHttp's thread, so the caller can wait for the result.
 */
public class REST {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves every call, so all requests share its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void postOkHttp(String relUrl, JSONObject body, OkHttp callback) {
        post(relUrl, RequestBody.create(body.toString(), JSON), callback);
    }

    public static void postOkForm(String relUrl, RequestBody body, OkHttp callback) {
        post(relUrl, body, callback);
    }

    private static void post(String relUrl, RequestBody body, OkHttp callback) {
        // relUrl is appended to CONFIG.BASE_URL with no separator, so one of the two must carry
        // the slash.
        Request request = new Request.Builder().url(CONFIG.BASE_URL + relUrl).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call.request(), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The response is closed once the callback returns, so the callback must read the
                // body inside onResponse.
                try (Response r = response) {
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    callback.onResponse(r);
                } catch (Exception e) {
                    // Any other exception is wrapped so the callback only ever sees IOException.
                    callback.onFailure(call.request(), e instanceof IOException ? (IOException) e : new IOException(e));
                }
            }
        });
    }
}
