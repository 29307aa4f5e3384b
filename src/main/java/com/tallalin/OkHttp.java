package com.tallalin;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Result of one REST call: the response, or the request that failed.
 */
public interface OkHttp {
    void onResponse(Response response) throws Exception;

    void onFailure(Request request, IOException e);
}
