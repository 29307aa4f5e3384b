/*
 * Downloads one edition's zip in two steps: an asynchronous JSON POST looks up the file URL, and
 * its callback thread then runs a blocking GET that streams the body into a zip in the archive
 * directory. A static counter shared by all instances caps running downloads at
 * MAX_DOWNLOAD_LIMIT; past the cap the edition is appended to the shared static queue and the
 * listener is told it is queued. Each instance takes at most one slot and gives it back once,
 * through releaseSlot, when the body ends, on pause or on failure. Progress reaches the listener
 * through a wrapping response body that a network interceptor installs.
 */
package com.veldatra.wan.network;

import android.app.Activity;
import android.util.Log;

import com.veldatra.wan.CONST;
import com.veldatra.wan.database.Edition;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dorvinor.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.json.JSONObject;

public class DownloadEdition {
    /**
     * Shared by every instance: with 3 downloads running, a fourth fetchURL queues instead of
     * starting.
     */
    public static int MAX_DOWNLOAD_LIMIT = 3;
    private final Activity activity;
    /**
     * Incremented only in fetchURL and decremented only through releaseSlot.
     */
    public static AtomicInteger currentDownloads = new AtomicInteger(0);
    /**
     * Editions refused for lack of a slot, in arrival order; in this class fetchURL only adds to
     * it.
     */
    public static Queue<Edition> queuedEditions = new LinkedList<>();
    private final Edition edition;
    private final ProgressListener progressListener;
    /**
     * Reused per instance, so each fetchURL sets the URL and body again before building.
     */
    private final Request.Builder requestBuilder = new Request.Builder();
    /**
     * Set only in run, so a pause before the lookup answers has no call to cancel and only
     * releases the slot.
     */
    private Call call;
    /**
     * Whether this edition holds one of the MAX_DOWNLOAD_LIMIT slots, so each slot is given back
     * once.
     */
    private final AtomicBoolean holdsSlot = new AtomicBoolean();

    public DownloadEdition(Activity activity, Edition edition, ProgressListener progressListener) {
        this.activity = activity;
        this.edition = edition;
        this.progressListener = progressListener;
    }

    /**
     * Asynchronus call.
     */
    public synchronized void fetchURL() {
        // A null edition returns without taking a slot or telling the listener.
        if (edition == null) {
            return;
        }
        if (currentDownloads.get() >= MAX_DOWNLOAD_LIMIT) {
            progressListener.downloadQueued(edition);
            queuedEditions.add(edition);
        } else {
            Log.i("--test", "fetchURL: ");
            // The slot taken here is given back when the body reaches its end in
            // ProgressResponseBody, by pauseDownload, or when the lookup or download fails.
            currentDownloads.getAndIncrement();
            holdsSlot.set(true);
            progressListener.downloadStarted(edition);
            // The edition id is spliced in as is; every other field is sent as an empty string.
            String RetrieveEdition = "{" +
                    "\"token\":\"" + "YOUR_API_TOKEN" +
                    "\",\"device_type\":\"" + "" +
                    "\",\"device_os\":\"" + "" +
                    "\",\"device_os_version\":\"" + "" +
                    "\",\"app_version\":\"" + "" +
                    "\",\"app_build_number\":\"" + "" +
                    "\",\"mobile_platform_version\":\"" + "" +
                    "\",\"olive_xml_version\":\"" + "" +
                    "\",\"app_database_version\":\"" + "" +
                    "\",\"edition_id\":\"" + edition.getEditionID() +
                    "\"}";
            RequestBody body = RequestBody.create(RetrieveEdition, CONST.JSON);
            final Request request = requestBuilder
                    .url("https://newsapp.example/api/json/retrieve_issue/v1")
                    .post(body)
                    .build();
            // The lookup runs on OkHttp's dispatcher, and its callback calls run, which blocks
            // that thread for the whole download.
            FirebasePerfOkHttpClient.enqueue(trustCertificate()
                            .build().newCall(request),
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                            failed(e);
                        }

                        @Override
                        public void onResponse(Call call, final Response response) {
                            try {
                                // The reply must be JSON with a string field "file". A missing
                                // body or field, or a failed download, ends as a failure.
                                String res = Objects.requireNonNull(response.body()).string();
                                JSONObject jsonObject = new JSONObject(res);
                                // Throws when "file" is missing, which lands in the catch below.
                                run(jsonObject.getString("file"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                failed(e);
                            }
                        }
                    });
        }
    }

    /**
     * Cancel the call that downloads the edition
     */
    public void pauseDownload(){
        if (call != null) {
            call.cancel();
        }
        progressListener.cancelled(edition);
        // Gives back the slot this edition holds, if any, so later fetchURL calls can start right
        // away.
        releaseSlot();
    }

    /**
     * A failed lookup or download gives back its slot and tells the listener; a paused one was
     * told already.
     */
    private void failed(Exception e) {
        // Only the first release reports. If pauseDownload already released the slot, a later
        // failure from the cancelled or still-running download sends no error.
        if (releaseSlot()) {
            progressListener.error(edition, e.getMessage());
        }
    }

    private boolean releaseSlot() {
        // getAndSet makes the release happen once: pause followed by failure decrements the
        // counter by one, not two.
        if (holdsSlot.getAndSet(false)) {
            currentDownloads.decrementAndGet();
            return true;
        }
        return false;
    }

    /**
     * Synchronus call.
     *
     * @param url url of the file requested
     */
    public void run(String url) throws Exception {
        Request request = new Request.Builder()
                .url(url)
                .build();
        // A new client per download lets the interceptor capture this instance's listener and
        // edition.
        OkHttpClient downloadClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(chain -> {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(),
                                    progressListener,
                                    edition))
                            .build();
                }).build();
        call = downloadClient.newCall(request);
        // try-with-resources closes the response on success and when either throw below leaves it.
        try (Response response = FirebasePerfOkHttpClient.execute(call)) {
            if (!response.isSuccessful()) {
                // Every non-2xx status reaches the listener as an error through onResponse.
                throw new IOException("Unexpected code " + response);
            }

            Trace myTrace = FirebasePerformance.getInstance().newTrace("edition_download");
            myTrace.start();
            // For edition id 42 the path is the archive directory followed by "/42.zip".
            File zip = new File(FileUtil.getArchiveDir(activity, CONST.dirName)
                    + "/"
                    + edition
                    .getEditionID()
                    + ".zip");
            try {
                // time to download files
                BufferedSink editionSink = Okio.buffer(Okio.sink(zip));
                Buffer buff = new Buffer();
                long count;
                final BufferedSource source = Objects.requireNonNull(response.body()).source();
                // Each pass reads up to 16 KiB and writes exactly count bytes. A 40 KiB body reads
                // 16, 16 and 8 KiB, then -1, and that last read frees the slot and reports done.
                while ((count = source.read(buff, 16 * 1024)) != -1L) {
                    editionSink.write(buff, count);
                    editionSink.flush();
                }
                editionSink.close();

            } catch (IOException e) {
                // A broken or cancelled copy leaves no partial zip and ends as a failure.
                zip.delete();
                // The rethrow reaches the catch in onResponse, which calls failed.
                throw e;
            }
            myTrace.stop();
        }
    }

    public interface ProgressListener {
        void update(Edition edition, long bytesRead, long contentLength, boolean done);
        void downloadStarted(Edition edition);
        void downloadQueued(Edition edition);
        void cancelled(Edition edition);
        void error(Edition edition, String error);
    }

    /**
     * Not static, so read can call the enclosing instance's releaseSlot.
     */
    private class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        private final Edition edition;
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener, Edition edition) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
            this.edition = edition;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Wrapped once, so repeated source() calls share one stream and one running total.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                // Running byte count for this body only, starting at zero for each download.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // The slot is released before update reports done, so the counter is already
                    // lower when the listener hears of completion.
                    if (bytesRead == -1) {
                        releaseSlot();
                    }
                    // contentLength is -1 when the server sends no length, so a listener that
                    // works out a percentage must handle that.
                    progressListener.update(edition, totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }

    /**
     * Client builder for the edition lookup, using the platform's default certificate checks.
     *
     */
    private OkHttpClient.Builder trustCertificate() {
        // A plain builder with OkHttp defaults, built again for each lookup.
        return new OkHttpClient.Builder();
    }
}
