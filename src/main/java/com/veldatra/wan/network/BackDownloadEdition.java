package com.veldatra.wan.network;

import android.app.Activity;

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

/**
 * Looks up the file URL for one edition, then streams the zip into the download directory and
 * reports progress to the listener.
 */
public class BackDownloadEdition {
    private static OkHttpClient client = new OkHttpClient();
    private static OkHttpClient downloadClient = new OkHttpClient();
    public static int MAX_DOWNLOAD_LIMIT = 3;
    private Activity activity;
    /**
     * Static, so the count is shared by every instance and compared with MAX_DOWNLOAD_LIMIT in
     * fetchURL.
     */
    public static AtomicInteger currentDownloads = new AtomicInteger(0);
    public static Queue<Edition> queuedEditions = new LinkedList<>();
    private Edition edition;
    private ProgressListener progressListener;
    private Request.Builder requestBuilder = new Request.Builder();
    private Call call;

    public BackDownloadEdition(Activity activity, Edition edition, ProgressListener progressListener) {
        this.activity = activity;
        this.edition = edition;
        this.progressListener = progressListener;
    }


    /**
     * Asynchronus call.
     */
    public synchronized void fetchURL() {
        // At or above the limit the edition is only added to queuedEditions and no request is
        // sent. With the limit of 3, a fourth call while three are counted is queued.
        if (currentDownloads.get() >= MAX_DOWNLOAD_LIMIT){
            progressListener.downloadQueued();
            queuedEditions.add(edition);
        } else {
            currentDownloads.getAndIncrement();
            // A call cancelled by an earlier pause says nothing of this download.
            call = null;
            // The listener hears downloadQueued on both branches; downloadStarted comes later from
            // run, once the download call exists.
            progressListener.downloadQueued();
            // The edition id is inserted without escaping, so it must not contain quotes or
            // backslashes or the JSON body becomes invalid.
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
            // The lookup is asynchronous, so run() and its blocking download execute on OkHttp's
            // callback thread, not on the caller's thread.
            FirebasePerfOkHttpClient.enqueue(trustCertificate()
                            .build().newCall(request),
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            failed(e);
                        }

                        @Override
                        public void onResponse(Call call, final Response response) {
                            try {
                                // The reply must be JSON with a string field "file". A missing
                                // body or field, or a failed download, ends as a failure.
                                String res = Objects.requireNonNull(response.body()).string();
                                JSONObject jsonObject = new JSONObject(res);
                                run(jsonObject.getString("file"));
                            } catch (Exception e) {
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
        // call is set only in run(), so before the lookup answers there is nothing to cancel, but
        // cancelled() is still reported.
        if (call != null) {
            call.cancel();
        }
        progressListener.cancelled();
    }

    /**
     * A failed lookup or download is reported as cancelled, which gives back its slot and lets a
     * tap start it again; a paused one was reported already.
     */
    private void failed(Exception e) {
        e.printStackTrace();
        if (call == null || !call.isCanceled()) {
            progressListener.cancelled();
        }
    }

    /**
     * Synchronus call.
     *
     * @param url url of the file requested
     */
    public void run(String url) throws Exception {
        File out = new File(FileUtil.getDownloadDir(activity, CONST.dirName) + "/" + edition.getEditionID() + ".zip");
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Ranges", "bytes=" + out + "-")
                .build();
        // The network interceptor wraps each response body so progress counts bytes as they are
        // read. Each run replaces the static client shared by all instances.
        downloadClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(chain -> {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                            .build();
                }).build();
        call = downloadClient.newCall(request);
        // Hands the listener the call so it can cancel the download itself.
        progressListener.downloadStarted(call);
        try (Response response = FirebasePerfOkHttpClient.execute(call)) {
            // A non-2xx status throws out of run, and onResponse reports the failure.
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

            // The trace times only the file write, not the lookup or the request.
            Trace myTrace = FirebasePerformance.getInstance().newTrace("edition_download");
            myTrace.start();
            try {
                // time to download files
                BufferedSink editionSink = Okio.buffer(Okio.sink(out));

                // Okio.sink on a File truncates it, so an existing zip at this path is
                // overwritten. Each chunk is flushed as it arrives, so the whole zip is on disk
                // when the final read reports done and the unzip starts.
                BufferedSource source = Objects.requireNonNull(response.body()).source();
                Buffer chunk = new Buffer();
                while (source.read(chunk, 16 * 1024) != -1L) {
                    editionSink.write(chunk, chunk.size());
                    editionSink.flush();
                }
                editionSink.close();

            } catch (IOException e) {
                // A broken or cancelled copy leaves no partial zip and ends as a failure.
                out.delete();
                throw e;
            }
            myTrace.stop();
        }
    }

    public interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
        void downloadStarted(Call call);
        void downloadQueued();
        void cancelled();
    }

    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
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
            // Built once and cached, so repeated source() calls share one byte count.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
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
        // A new client with default settings is built for every lookup.
        return new OkHttpClient.Builder();
    }
}
