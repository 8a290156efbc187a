/*
 * Sends the app's API calls through OkHttp, blocking on execute, and stamps them with a common
 * header set: app id, a timestamp, a key computed from the timestamp, URL, app secret, session,
 * body and the app signing certificate digest (or a dev header in its place), then user ids, last
 * known location, device headers and locale. A single instance from getInstance holds the base
 * client, the device headers, a persisted device id and the certificate digest. The GET variants
 * derive their client from the base one with per-API timeouts, while postRequest builds a fresh
 * client. Request bodies are gzip-compressed by the inner interceptor before sending.
 */
package com.cyrobex.track.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.provider.Settings;
import android.util.Log;

import com.cyrobex.track.R;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.Base64;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.User;
import com.cyrobex.track.util.Utils;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.taldator.sdk.TaldatorSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import org.apache.http.client.methods.HttpPost;

public class HttpManager {
    /**
     * Used both as the shared preferences file name and as the key inside it for the stored device
     * id.
     */
    private static final String UUID = "uuid";

    private static final MediaType JSON = MediaType
            .parse("application/json");
    private static HttpManager instance;
    private OkHttpClient client = null;
    private Map<String, String> commonHeaders = new HashMap<>();
    private String userAgent = System.getProperty("http.agent");
    /**
     * appId and appSec come from string resources and feed the request key; uuid is the persisted
     * device id.
     */
    private String appId, appSec, uuid;
    /**
     * Read from R.bool.mbx_dev, separate from R.bool.dev, which only decides whether Stetho is
     * added; when true, the act-dev header replaces the computed key.
     */
    private boolean dev;
    /**
     * Certificate digest computed once by sig and appended to every key input.
     */
    private String signature;
    /**
     * Holds the context from the first getInstance call; it serves the location lookups in
     * buildHeaders and getHeaders and the resource reads in getURLReport and connectivityCheck.
     */
    private Context context;


    private HttpManager(Context context) {
        // GET-style calls derive from this base client through newBuilder, so they share its gzip
        // interceptor and connection pool.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new GzipRequestInterceptorV2());
        if (context.getResources().getBoolean(R.bool.dev)) {
            builder.addNetworkInterceptor(new StethoInterceptor());
        }
        client = builder.build();
        commonHeaders = AndroidUtils.buildDeviceHeader(context);
        appId = context.getResources().getString(R.string.app_key);
        dev = context.getResources().getBoolean(R.bool.mbx_dev);
        appSec = context.getResources().getString(R.string.app_secret);
        // The device id is read from ANDROID_ID only when none is stored yet and is then kept in
        // preferences; commit writes synchronously, so it is saved before the constructor returns.
        uuid = context.getSharedPreferences(UUID, Context.MODE_PRIVATE)
                .getString(UUID, null);
        if (uuid == null) {
            uuid = getUUID(context);
            context.getSharedPreferences(UUID, Context.MODE_PRIVATE)
                    .edit().putString(UUID, uuid)
                    .commit();
        }
        signature = sig(context);
        this.context = context;

    }

    /**
     * Creates the instance lazily without locking; the context given on the first call is the one
     * kept, and later contexts are ignored.
     */
    public static HttpManager getInstance(Context context) {
        if (instance == null) {
            instance = new HttpManager(context);
        }
        return instance;
    }

    /**
     * Posts data as JSON and returns the whole response body as text whatever the status code. It
     * builds its own client instead of deriving one from the base client, with connection-failure
     * retries off and read, write and connect timeouts all set to ur.getTimeOut() milliseconds.
     */
    String postRequest(String url, String data, User user,
                       Context context, ApiURL ur) throws IOException {
        Log.d(ur.getName(), data);

        long start = System.currentTimeMillis();

        final RequestBody body = RequestBody.create(JSON, data);

        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder()
                .url(url).addHeader("Content-Type", "application/json")
                .addHeader("User-Agent", userAgent)
                .post(body);

        // The key covers the uncompressed data string; the gzip interceptor compresses the body
        // only afterwards.
        buildHeaders(requestBuilder, user, url, data);

        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new GzipRequestInterceptorV2())
                .retryOnConnectionFailure(false)
                .readTimeout(ur.getTimeOut(), TimeUnit.MILLISECONDS)
                .writeTimeout(ur.getTimeOut(), TimeUnit.MILLISECONDS)
                .connectTimeout(ur.getTimeOut(), TimeUnit.MILLISECONDS);
        if (context.getResources().getBoolean(R.bool.dev)) {
            builder.addNetworkInterceptor(new StethoInterceptor());
        }


        final okhttp3.Call call = builder.build().newCall(
                requestBuilder.build());

        // Blocks until the response arrives; connection failures and timeouts reach the caller as
        // IOException.
        final okhttp3.Response response = call.execute();

        final String responseS = response.body().string();

        Log.d("url", url);

        Log.d("responseS", responseS);
        return responseS;
    }

    /**
     * Overload for requests without a body: the key input then holds no body part.
     */
    private void buildHeaders(okhttp3.Request.Builder requestBuilder,
                              User user, String url) {
        this.buildHeaders(requestBuilder, user, url, null);
    }

    private void buildHeaders(okhttp3.Request.Builder requestBuilder,
                              User user, String url, String requestBody) {
        // A single timestamp feeds both tlp-t and the key, so the key can be recomputed from the
        // header value.
        String time = String.valueOf(System.currentTimeMillis());

        requestBuilder.addHeader("tlp-aid", appId);

        requestBuilder.addHeader("tlp-t", time);

        if (dev) {
            requestBuilder.addHeader("act-dev", "DEV_KEY_PLACEHOLDER");
        } else {
            requestBuilder.addHeader("tlp-k",
                    build(time, user, url, requestBody));
        }

        // User ids are added only when a user is given; a null user still gets the app, location,
        // device and locale headers.
        if (user != null) {
            requestBuilder.addHeader("tlp-sid", user.getAppSessionId());
            requestBuilder.addHeader("tlp-uid", user.getId());
            requestBuilder.addHeader("tlp-vid", user.getAccountId());
            if (user.getCustomerId() != null) {
                requestBuilder.addHeader("tlp-cid", user.getCustomerId());
            }
        }
        // Location headers are named lat-h and lng-h here but lat and lng in getHeaders, and are
        // left out when there is no last known location.
        Location location = AndroidUtils.getLastKnownLocation(context);
        if (location != null) {
            requestBuilder.addHeader("lat-h", String.valueOf(location.getLatitude()));
            requestBuilder.addHeader("lng-h", String.valueOf(location.getLongitude()));
            requestBuilder.addHeader("acc", String.valueOf(location.getAccuracy()));
            requestBuilder.addHeader("pvd", String.valueOf(location.getProvider()));
        }

        // Device headers with a null value are dropped, and any device locale entry is skipped, so
        // the one locale header comes from TrackApplication.getLocale().
        for (Map.Entry<String, String> entry : commonHeaders.entrySet()) {
            if (entry.getValue() != null
                    && !entry.getKey().equalsIgnoreCase("locale")) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        requestBuilder.addHeader("locale", TrackApplication.getLocale());
    }

    /**
     * Apache HttpPost counterpart: it has no dev-mode branch, adds no location headers, and adds
     * tlp-sid from the device id and again from the session when a user is given, so such requests
     * carry both values.
     */
    private void buildHeaders(HttpPost httpPost, User user,
                              String url) {
        String time = String.valueOf(System.currentTimeMillis());

        httpPost.addHeader("tlp-aid", appId);
        httpPost.addHeader("tlp-sid", uuid);
        httpPost.addHeader("tlp-t", time);
        httpPost.addHeader("tlp-k",
                build(time, user, url, null));

        if (user != null) {
            httpPost.addHeader("tlp-sid", user.getAppSessionId());
            httpPost.addHeader("tlp-uid", user.getId());
            httpPost.addHeader("tlp-vid", user.getAccountId());
            if (user.getCustomerId() != null) {
                httpPost.addHeader("tlp-cid", user.getCustomerId());
            }
        }

        for (Map.Entry<String, String> entry : commonHeaders.entrySet()) {
            if (entry.getValue() != null
                    && !entry.getKey().equalsIgnoreCase("locale")) {
                httpPost.addHeader(entry.getKey(), entry.getValue());
            }
        }

        httpPost.addHeader("locale", TrackApplication.getLocale());
    }

    /**
     * The key input is joined in a fixed order: appId, time, url, appSec, then the session id if a
     * user is given, the body if given, and the certificate digest, and the result goes through
     * Utils.sig. For appId "A", time "100", url "/v", secret "S" and no user or body, the input is
     * "A100/vS" followed by the digest. A null digest is appended as the text "null".
     */
    private String build(String time, User user, String url, String body) {
        StringBuffer sBuff = new StringBuffer(appId + time + url + appSec);
        if (user != null) {
            sBuff.append(user.getAppSessionId());
        }

        if (body != null) {
            sBuff.append(body);
        }
        sBuff.append(signature);
        return Utils.sig(sBuff.toString());
    }

    /**
     * GET counterpart of postRequest: the client comes from the base one with the per-API
     * timeouts, retries stay at the base client's setting, and the body text is returned whatever
     * the status.
     */
    public String getURL(String url, User user, Context context, ApiURL ur)
            throws IOException {
        Log.d(ur.getName(), url);
        long start = System.currentTimeMillis();

        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder()
                .url(url).addHeader("Content-Type", "application/json")
                .addHeader("User-Agent", userAgent);
        buildHeaders(requestBuilder, user, url);

        OkHttpClient.Builder builder = client
                .newBuilder()
                .readTimeout(ur.getTimeOut(), TimeUnit.MILLISECONDS)
                .writeTimeout(ur.getTimeOut(), TimeUnit.MILLISECONDS)
                .connectTimeout(ur.getTimeOut(), TimeUnit.MILLISECONDS);
        if (context.getResources().getBoolean(R.bool.dev)) {
            builder.addNetworkInterceptor(new StethoInterceptor());
        }
        final okhttp3.Call call = builder.build().newCall(requestBuilder.build());


        final okhttp3.Response get = call.execute();
        String resp = get.body().string();

        Log.d(ur.getName(), resp);
        return resp;
    }

    /**
     * Returns the open Response instead of its text so the caller can stream a binary report; the
     * caller owns it and has to close it.
     */
    public Response getURLReport(String url, User user, ApiURL ur)
            throws IOException {
        Log.d(ur.getName(), url);

        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/octet-stream")
                .addHeader("User-Agent", userAgent);
        buildHeaders(requestBuilder, user, url);

        OkHttpClient.Builder builder = client
                .newBuilder()
                .readTimeout(ur.getTimeOut(), TimeUnit.MILLISECONDS)
                .writeTimeout(ur.getTimeOut(), TimeUnit.MILLISECONDS)
                .connectTimeout(ur.getTimeOut(), TimeUnit.MILLISECONDS);
        if (context.getResources().getBoolean(R.bool.dev)) {
            builder.addNetworkInterceptor(new StethoInterceptor());
        }
        final okhttp3.Call call = builder.build().newCall(requestBuilder.build());

        if (context.getResources().getBoolean(R.bool.dev)) {
            builder.addNetworkInterceptor(new StethoInterceptor());
        }

        return call.execute();
    }

    /**
     * Same as getURL, but with connection-failure retries disabled. The elapsed milliseconds,
     * including the body read, go to TaldatorSDK as an event named after the API.
     */
    public String getURLNoRetry(String url, User user, Context context, ApiURL ur)
            throws IOException {
        Log.d(ur.getName(), url);
        long start = System.currentTimeMillis();

        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder()
                .url(url).addHeader("Content-Type", "application/json")
                .addHeader("User-Agent", userAgent);
        buildHeaders(requestBuilder, user, url);

        OkHttpClient.Builder builder = client
                .newBuilder()
                .readTimeout(ur.getTimeOut(), TimeUnit.MILLISECONDS)
                .writeTimeout(ur.getTimeOut(), TimeUnit.MILLISECONDS)
                .connectTimeout(ur.getTimeOut(), TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(
                        false);
        if (context.getResources().getBoolean(R.bool.dev)) {
            builder.addNetworkInterceptor(new StethoInterceptor());
        }
        final okhttp3.Call call = builder.build().newCall(requestBuilder.build());


        final okhttp3.Response get = call.execute();
        String resp = get.body().string();

        Log.d(ur.getName(), resp);
        // Timing starts before the headers are built, so key computation and the location lookup
        // count toward the reported time.
        long end = System.currentTimeMillis() - start;
        TaldatorSDK.getInstance(context).event("Api Response time", ur.getName(), null, (double) end);
        return resp;
    }

    /**
     * Reads the whole stream as UTF-8 in chunks of 1024 characters and returns null for a null
     * stream; the stream is closed in finally, so it is also closed when reading throws.
     */
    private String convertStreamToString(InputStream in) throws IOException {
        String ret = null;
        if (in != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(in,
                        "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }

            } finally {
                in.close();
            }
            ret = writer.toString();
        }
        return ret;
    }

    /**
     * Builds the same signed headers as a map for callers that attach headers themselves. The key
     * covers no body, and in the map a device header with the same name as an earlier entry
     * overwrites it.
     */
    public Map<String, String> getHeaders(User user, String url) {
        Map<String, String> headers = new HashMap<String, String>();

        String time = String.valueOf(System.currentTimeMillis());

        headers.put("tlp-aid", appId);

        headers.put("tlp-t", time);

        if (dev) {
            headers.put("act-dev", "DEV_KEY_PLACEHOLDER");
        } else {
            headers.put("tlp-k",
                    build(time, user, url, null));
        }

        if (user != null) {
            headers.put("tlp-sid", user.getAppSessionId());
            headers.put("tlp-uid", user.getId());
            headers.put("tlp-vid", user.getAccountId());
            if (user.getCustomerId() != null) {
                headers.put("tlp-cid", user.getCustomerId());
            }
        }
        Location location = AndroidUtils.getLastKnownLocation(context);
        if (location != null) {
            headers.put("lat", String.valueOf(location.getLatitude()));
            headers.put("lng", String.valueOf(location.getLongitude()));
            headers.put("acc", String.valueOf(location.getAccuracy()));
            headers.put("pvd", String.valueOf(location.getProvider()));
        }
        for (Map.Entry<String, String> entry : commonHeaders.entrySet()) {
            if (entry.getValue() != null
                    && !entry.getKey().equalsIgnoreCase("locale")) {
                headers.put(entry.getKey(), entry.getValue());
            }
        }

        headers.put("locale", TrackApplication.getLocale());
        return headers;

    }

    /**
     * Returns the Base64 text of the SHA-1 digest of the first signing certificate, or null when
     * the context, package manager, package info, signatures or algorithm is unavailable. The
     * result enters every request key, so builds signed with another certificate produce different
     * keys.
     */
    public String sig(Context context) {
        if (context == null) return null;
        PackageManager pm = context.getPackageManager();
        if (pm == null) return null;
        String packageName = context.getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        Signature[] signatures = packageInfo.signatures;
        if (signatures == null || signatures.length == 0) {
            return null;
        }
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        messageDigest.update(packageInfo.signatures[0].toByteArray());
        final byte[] bytes = messageDigest.digest();
        return new String(Base64.encodeBytes(bytes));
    }

    /**
     * Probes url with a GET that carries no signed headers and has 2-second timeouts. It reports
     * true only for status 204; any other status or any exception gives false.
     */
    public boolean connectivityCheck(String url) {
        boolean isSuccess = false;
        try {
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder()
                    .url(url).addHeader("Content-Type", "application/json")
                    .addHeader("User-Agent", userAgent);

            OkHttpClient.Builder builder = client
                    .newBuilder()
                    .readTimeout(2000, TimeUnit.MILLISECONDS)
                    .writeTimeout(2000, TimeUnit.MILLISECONDS)
                    .connectTimeout(2000, TimeUnit.MILLISECONDS);
            if (context.getResources().getBoolean(R.bool.dev)) {
                builder.addNetworkInterceptor(new StethoInterceptor());
            }
            final okhttp3.Call call = builder.build().newCall(requestBuilder.build());


            final okhttp3.Response get = call.execute();
            if (get.code() == 204) {
                isSuccess = true;
            }
            get.close();
        } catch (Exception e) {
            // any failure counts as no connectivity
        }


        return isSuccess;
    }

    private String getUUID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }


    /**
     * Sends request bodies gzip-compressed with a fixed Content-Length. A request with no body
     * only gets a Content-Encoding: gzip header, and a request that already declares a
     * Content-Encoding passes through unchanged, so a body is never compressed twice.
     */
    public class GzipRequestInterceptorV2 implements Interceptor {


        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            if (originalRequest.body() == null) {
                return chain.proceed(originalRequest.newBuilder()
                        .header("Content-Encoding", "gzip")
                        .build());
            }

            if (originalRequest.header("Content-Encoding") != null) {
                return chain.proceed(originalRequest);
            }

            Request compressedRequest = originalRequest.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .method(originalRequest.method(), forceContentLength(gzip(originalRequest.body())))
                    .build();
            return chain.proceed(compressedRequest);
        }


        /**
         * Writes the compressed stream fully into memory so contentLength is known; without this
         * the gzip body reports -1 and would go out chunked. writeTo sends a snapshot, which
         * leaves the buffer intact, so the body can be written again if the request is replayed.
         */
        private RequestBody forceContentLength(final RequestBody requestBody) throws IOException {
            final Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return requestBody.contentType();
                }

                @Override
                public long contentLength() {
                    return buffer.size();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    sink.write(buffer.snapshot());
                }
            };
        }

        /**
         * Streams the original body through a GzipSink; the length stays -1 because the compressed
         * size is known only after writing.
         */
        private RequestBody gzip(final RequestBody body) {
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                    body.writeTo(gzipSink);
                    // Closing the gzip sink writes the gzip trailer; without it the receiver would
                    // get a truncated stream.
                    gzipSink.close();
                }

                @Override
                public long contentLength() {
                    return -1;
                }

            };
        }
    }

}
