/*
 * Talks to the publisher's back end and reports results through the RetrieveImp listener rather
 * than return values. fetchUserData saves the signed-in user's profile into Preference and decides
 * entitlement. registerDeviceNotification and deleteDeviceNotification send this device's Firebase
 * Messaging token to the notification endpoints. retrieveNewsStand, and fetchDummyData for a
 * bundled copy, feed a catalogue JSON into parseJSON, which stores app settings and queues
 * Publication and Edition rows into WANDatabase. Replies to HTTP calls arrive on OkHttp callback
 * threads, not on the caller's thread.
 */
package com.veldatra.wan.network;

import android.content.Context;
import android.util.Log;

import com.veldatra.wan.CONST;
import com.veldatra.wan.database.Edition;
import com.veldatra.wan.database.Publication;
import com.veldatra.wan.database.WANDatabase;
import com.veldatra.wan.fragment.NewsStandFragment;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dorvinor.util.Preference;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Retrieve {

    /**
     * Static, so one builder is shared by every Retrieve instance. registerDeviceNotification,
     * deleteDeviceNotification and retrieveNewsStand each set url and a POST body on it before
     * build, which replaces the values left by an earlier call.
     */
    private static final Request.Builder requestBuilder = new Request.Builder();
    /**
     * Used only by deleteDeviceNotification; the other HTTP calls build a fresh client from
     * trustCertificate on each call.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final Context context;
    private final WANDatabase database;
    private final RetrieveImp retrieveImp;

    /**
     * Gets the shared WANDatabase once per Retrieve, so parseJSON and retrieveNewsStand can reach
     * its DAO.
     */
    public Retrieve (Context context, RetrieveImp retrieveImp) {
        this.context = context;
        this.retrieveImp = retrieveImp;
        database = WANDatabase.getInstance(context);
    }

    // Client builder that keeps the default certificate and host name checks
    private OkHttpClient.Builder trustCertificate() {
        return new OkHttpClient.Builder();
    }

    /**
     * Loads the bundled publications.json asset and sends it down the same parseJSON path as
     * retrieveNewsStand, but on the caller's thread. Success or failure is therefore reported
     * before this method returns.
     */
    public void fetchDummyData() {
        try {
            InputStream inputStream = context.getAssets().open("publications.json");
            // The buffer is sized by available() and filled by a single read call, so the JSON is
            // taken to be exactly those bytes.
            byte[] buffer = new byte[inputStream.available()];

            String json;

            inputStream.read(buffer);
            inputStream.close();
            json = new String (buffer, "UTF-8");
            parseJSON(json);

        } catch (Exception e) {
            e.printStackTrace();
            // Reports the wrapped cause's message when there is one, otherwise the exception's
            // own. This catch also receives the non-JSON exceptions that parseJSON lets through,
            // such as NumberFormatException.
            Throwable cause = e.getCause();
            retrieveImp.retrieveNewsStandFail(cause != null ? cause.getMessage() : e.getMessage());
        }
    }

    /**
     * Fetches the user profile, sending the access token as a Bearer header. Each reply ends in
     * one of userNotRegistered, userEntitled or userNotEntitled.
     */
    public void fetchUserData (String accessToken) {
        Request userDataRequest = new Request.Builder()
                                        .url(CONST.userURL)
                                        .addHeader("Authorization", "Bearer " + accessToken)
                                        .build();

        // Builds a new client for this call. The Firebase Performance wrapper enqueues it and
        // records the request's timing.
        FirebasePerfOkHttpClient.enqueue(trustCertificate().build().newCall(userDataRequest), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport errors, such as having no network, are reported the same way as a bad
                // profile.
                retrieveImp.userNotRegistered(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {

                    Preference preference = new Preference(context);
                    // The body is parsed as JSON whatever the status code is. A body that lacks
                    // the fields read with getString ends in the catch and calls
                    // userNotRegistered.
                    JSONObject jsonObject = new JSONObject(Objects.requireNonNull(response.body()).string());
                    // Required field. A missing entitlements, email, family_name or given_name
                    // field throws JSONException. The checks below are plain substring searches on
                    // this string.
                    String swmEntitlements = jsonObject.getString("swm:subscription:entitlements");

                    // sub and occupant_id fall back to "none" when absent. These profile values
                    // are saved before entitlement is decided, so they are stored for non-entitled
                    // users too.
                    preference.setString("sub", jsonObject.optString("sub", "none"));
                    preference.setString("email", jsonObject.getString("email"));
                    preference.setString("family_name", jsonObject.getString("family_name"));
                    preference.setString("given_name", jsonObject.getString("given_name"));
                    preference.setString("swm:subscription:occupant_id", jsonObject.optString("swm:subscription:occupant_id", "none"));

                    // Free users
                    if (swmEntitlements.contains("dordator:registered")) {
                        // This is checked before dordator:all, so a user holding both is treated as
                        // not entitled.
                        retrieveImp.userNotEntitled();
                        return;
                    }


                    // Paid users
                    if (swmEntitlements.contains("dordator:all")) {
                        // name is required only on the paid path. If it is missing, the
                        // JSONException skips userEntitled and reports userNotRegistered instead.
                        preference.setString("name", jsonObject.getString("name"));
                        retrieveImp.userEntitled();
                    } else {
                        // An entitlements string with neither marker counts as not entitled.
                        retrieveImp.userNotEntitled();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retrieveImp.userNotRegistered(e.getMessage());
                }
            }
        });
    }

    /**
     * Registers this device's messaging token for push notifications about the given publication
     * codes. It adds the top and breaking categories only when the receiveBreakingNews preference
     * is on. The outcome reaches registeredDeviceNotificationSuccess or
     * registeredDeviceNotificationFail.
     */
    public void registerDeviceNotification(ArrayList<String> publications) {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        messaging.getToken().addOnCompleteListener(task -> {
           // The request can only be built once the token task has succeeded. Every other outcome
           // of the task is reported as a failure without sending anything.
           if (task.isSuccessful()) {
               String token;
               try {
                    token = task.getResult();
                    JSONArray category = new JSONArray();
                    JSONArray pubcode = new JSONArray();
                    // Codes are copied in list order. An empty list sends an empty publications
                    // array.
                    for (String pubID : publications) {
                        pubcode.put(pubID);
                    }

                    Preference preference = new Preference(context);

                    // Only subscribe to categories 'top' and 'breaking' if 'Receive breaking news' is ON
                    if (preference.getBoolean("receiveBreakingNews"))
                        category.put("top").put("breaking");
                    else
                        // If OFF, just create an empty JSONArray object
                        category = new JSONArray();


                    // Starts from the endpoint's template body and sets or overwrites these four
                    // keys. A template that is not valid JSON throws here and lands in the outer
                    // catch as a failure.
                    JSONObject jsonObject = new JSONObject(CONST.ENDPOINTS.REGISTER_DEVICE_NOTIFICATION.getBody())
                                                    .put("deviceToken", token)
                                                    .put("product_name", "West-Australian-App-Release")
                                                    .put("categories", category)
                                                    .put("publications", pubcode);
                    RequestBody requestBody = RequestBody.create(jsonObject.toString(), CONST.JSON);
                    // getEndpoint is passed straight to url, so for this endpoint it must be a
                    // full http or https address.
                    Request request = requestBuilder
                                                .url(CONST.ENDPOINTS.REGISTER_DEVICE_NOTIFICATION.getEndpoint())
                                                .post(requestBody)
                                                .build();

                    // The callbacks run on an OkHttp thread, after this lambda has already
                    // returned.
                    FirebasePerfOkHttpClient.enqueue(trustCertificate().build().newCall(request), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            retrieveImp.registeredDeviceNotificationFail();
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            try {
                                JSONObject jsonObject =  new JSONObject(Objects.requireNonNull(response.body()).string());
                                Log.e("JSON_RESP_1", jsonObject.toString());
                                // Success requires a boolean success field that is true. A false
                                // value, a missing field or a body that is not JSON all count as
                                // failure.
                                if (jsonObject.getBoolean("success"))
                                    retrieveImp.registeredDeviceNotificationSuccess();
                                else
                                    retrieveImp.registeredDeviceNotificationFail();

                            } catch (Exception e) {
                                e.printStackTrace();
                                retrieveImp.registeredDeviceNotificationFail();
                            }

                        }
                    });


               } catch (Exception e) {
                   retrieveImp.registeredDeviceNotificationFail();
               }

           } else if (task.isCanceled()) {
               Log.e("Firebase Error", "Error");
               retrieveImp.registeredDeviceNotificationFail();
           } else {
               Log.e("Firebase Error", "Error");
               retrieveImp.registeredDeviceNotificationFail();
           }
        }).addOnFailureListener(e -> {
            e.printStackTrace();
            retrieveImp.registeredDeviceNotificationFail();
        });
    }

    /**
     * Sends this device's token to the delete endpoint. It mirrors registerDeviceNotification, but
     * the body carries only the deviceToken key and the call uses the static client.
     */
    public void deleteDeviceNotification() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                String token;
                try {
                    token = task.getResult();
                    JSONObject jsonObject = new JSONObject(CONST.ENDPOINTS.DELETE_DEVICE_NOTIFICATION.getBody())
                                                        .put("deviceToken", token);
                    RequestBody requestBody = RequestBody.create(jsonObject.toString(), CONST.JSON);
                    Request request = requestBuilder
                            .url(CONST.ENDPOINTS.DELETE_DEVICE_NOTIFICATION.getEndpoint())
                            .post(requestBody)
                            .build();

                    // Uses the shared static client rather than a fresh client from
                    // trustCertificate.
                    FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            retrieveImp.deleteDeviceNotificationFail();
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(Objects.requireNonNull(response.body()).string());
                                // Follows the same rule as registration: only a true success field
                                // counts as success.
                                if (jsonObject.getBoolean("success"))
                                    retrieveImp.deleteDeviceNotificationSuccess();
                                else
                                    retrieveImp.deleteDeviceNotificationFail();
                            } catch (Exception e) {
                                e.printStackTrace();
                                retrieveImp.deleteDeviceNotificationFail();
                            }
                        }
                    });
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                    retrieveImp.deleteDeviceNotificationFail();
                }

            } else if (task.isCanceled()) {
                Log.e("Notification", "Device deletion failed");
                retrieveImp.deleteDeviceNotificationFail();
            } else {
                Log.e("Notification", "Device deletion failed");
                retrieveImp.deleteDeviceNotificationFail();
            }
        }).addOnFailureListener(e -> {
            e.printStackTrace();
            retrieveImp.deleteDeviceNotificationFail();
        });
    }

    /**
     * Downloads the newsstand catalogue by POSTing the endpoint's template body. It then clears
     * the stored editions and hands the reply to parseJSON, which reports success or failure.
     */
    public void retrieveNewsStand() {
        try {
            // Here getEndpoint is appended to a fixed base path, so this endpoint's value is a
            // relative path. The register and delete endpoints are instead used as full URLs.
            String URL = "https://publisher.example/api/json/" + CONST.ENDPOINTS.RETRIEVE_NEWSSTAND.getEndpoint();
            // The template is parsed and serialised again, so an invalid template throws
            // JSONException before any request is built.
            RequestBody requestBody = RequestBody.create(new JSONObject(CONST.ENDPOINTS.RETRIEVE_NEWSSTAND.getBody()).toString(), CONST.JSON);
            Request request = requestBuilder
                                        .url(URL)
                                        .post(requestBody)
                                        .build();

            FirebasePerfOkHttpClient.enqueue(trustCertificate().build().newCall(request), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    retrieveImp.retrieveNewsStandFail(e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // Editions are deleted before parsing, so the rows parseJSON queues make
                        // up the new edition list. Publication rows are not cleared here. A parse
                        // that fails afterwards still leaves the edition table cleared.
                        database.wanDao().deleteEdition();
                        parseJSON(Objects.requireNonNull(response.body()).string());
                    } catch (Exception e) {
                        e.printStackTrace();
                        retrieveImp.retrieveNewsStandFail(e.getMessage());
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Stores app info in preferences and queues publication and edition rows. A JSONException
     * stops parsing and reports failure, with the rows queued so far. Other exceptions propagate
     * to the caller.
     */
    private void parseJSON (String json) {
        try {
            // Expected shape: an object holding appinfo, with android and library_download_limit
            // inside it, and a publishers array. Each publisher holds publications, and each
            // publication holds publicationInfo and editions.
            JSONObject jsonObject = new JSONObject(json);
            JSONObject appInfo = jsonObject.getJSONObject("appinfo");
            JSONObject appAndroid = appInfo.getJSONObject("android");

            // The android fields are optional. optString's default is stored instead, so a missing
            // setting never stops the parse.
            String appBuild = appAndroid.optString("app_build");
            String appVersion = appAndroid.optString("app_version");
            String appDatabaseVersion = appAndroid.optString("app_database_version");
            String appStoreUrl = appAndroid.optString("app_store_url");
            String supportEmail = appAndroid.optString("support_email");
            String termsUrl = appAndroid.optString("termsURL");
            String privacyUrl = appAndroid.optString("privacyURL");
            // Read from appinfo, not from appinfo.android. A missing or non-numeric value makes
            // parseInt throw NumberFormatException, which the JSONException catch does not handle.
            // That exception reaches the caller before any preference or row is written.
            int libraryDownloadLimit = Integer.parseInt(appInfo.optString("library_download_limit"));

            Preference preference = new Preference(context);
            preference.setString(CONST.PREF_APP_BUILD, appBuild);
            preference.setString(CONST.PREF_APP_VERSION, appVersion);
            preference.setString(CONST.PREF_APP_DATABASE_VERSION, appDatabaseVersion);
            preference.setString(CONST.PREF_APP_STORE_URL, appStoreUrl);
            preference.setString(CONST.PREF_SUPPORT_EMAIL, supportEmail);
            preference.setString(CONST.PREF_APP_TERMS_URL, termsUrl);
            preference.setString(CONST.PREF_PRIVACY_POLICY, privacyUrl);
            preference.setInteger("downloadLimit", libraryDownloadLimit);

            // publishers, and publications and publicationInfo inside it, are required. Losing any
            // of them throws JSONException and stops the parse.
            JSONArray publishers = jsonObject.getJSONArray("publishers");

            // Parse Publications
            for (int i = 0;  i < publishers.length(); i++) {
                JSONObject jsonObjectPublishers = publishers.getJSONObject(i);
                JSONArray publications = jsonObjectPublishers.getJSONArray("publications");

                // Loop through publications
                for (int j = 0; j < publications.length(); j++) {

                    JSONObject jsonObjectPublications = publications.getJSONObject(j);
                    JSONObject publicationInfo = jsonObjectPublications.getJSONObject("publicationInfo");

                    String pubCode = publicationInfo.optString("code");
                    String pubName = publicationInfo.optString("name");
                    String pubType = publicationInfo.optString("type");
                    String pubSection = publicationInfo.optString("section");
                    String pubPhone = publicationInfo.optString("phone");
                    String pubEmail = publicationInfo.optString("email");
                    String pubURL = publicationInfo.optString("weburl");
                    String pubLogo = publicationInfo.optString("logourl");
                    String pubCopyright = publicationInfo.optString("copyright");
                    // optBoolean gives false when isAvailable is absent.
                    boolean pubIsAvailable = publicationInfo.optBoolean("isAvailable");

                    // Write Publication to Database
                    Publication publication = new Publication(pubCode,
                                                                pubName,
                                                                pubType,
                                                                pubSection,
                                                                pubSection,
                                                                pubPhone,
                                                                pubEmail,
                                                                pubURL,
                                                                pubLogo,
                                                                pubCopyright,
                                                                pubIsAvailable,
                                                                pubCode.equalsIgnoreCase("WAN"),
                                                                j == 0,
                                                                false);

                    WANDatabase.databaseWriteExecutor.execute(() -> {
                        database.wanDao().insert(publication);
                    });

                    // Fetch Editions
                    JSONArray publicationEditions = jsonObjectPublications.getJSONArray("editions");
                    for (int k = 0; k < publicationEditions.length(); k++) {
                        JSONObject editionsInfo = publicationEditions.getJSONObject(k);
                        // editionID and name are required. Every other field falls back to 0,
                        // false or optString's default when absent.
                        String edition_id = editionsInfo.getString("editionID");
                        String name = editionsInfo.getString("name");
                        int version = editionsInfo.optInt("version", 0);
                        String covers = editionsInfo.optString("coverURL");
                        String description = editionsInfo.optString("description");
                        boolean hasInserts = editionsInfo.optBoolean("hasInserts", false);
                        boolean isSpecialEdition = editionsInfo.optBoolean("isSpecialEdition", false);
                        boolean isSubscribed = editionsInfo.optBoolean("isSubscriptionContent", false);
                        boolean isFree  = editionsInfo.optBoolean("isFree", false);
                        int pageCount = editionsInfo.optInt("pageCount", 0);
                        double fileSize = editionsInfo.optDouble("filesize", 0);
                        String iapAndroidID = editionsInfo.optString("iapAndroidID");
                        String publicationDate = editionsInfo.optString("publicationDate");
                        String releaseDate = editionsInfo.optString("releaseDate");

                        // Every edition starts in the ENTITLED state with the two zero values.
                        // pubCode and pubName link it to its publication.
                        Edition edition = new Edition(edition_id,
                                name,
                                version, covers,
                                description,
                                hasInserts,
                                isSpecialEdition,
                                isSubscribed,
                                isFree,
                                pageCount,
                                fileSize,
                                iapAndroidID,
                                publicationDate,
                                releaseDate,
                                Edition.EditionState.ENTITLED,
                                0L,
                                0,
                                pubCode,
                                pubName);


                        // This static field is written with the first edition of each publication,
                        // so at the end it holds the first edition of the last publication that
                        // has editions. For example, A with [a1, a2] followed by B with [b1]
                        // leaves b1. A later publication with no editions does not overwrite it.
                        if (k == 0) NewsStandFragment.edition = edition;

                        WANDatabase.databaseWriteExecutor.execute(() -> database.wanDao().insert(edition));
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            retrieveImp.retrieveNewsStandFail(e.getMessage());
            return;
        }

        // Reached only when every publisher, publication and edition has parsed.
        retrieveImp.retrieveNewsStandSuccess();
    }

}
