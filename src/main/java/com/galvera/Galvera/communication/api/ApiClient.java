/*
 * Runs each API request on a new thread against a shared static base URL. A 200 answer is parsed
 * as JSON, and the outcome is posted to the main looper for the listener. Success is decided by
 * whether a JSON value was parsed, not by the status alone.
 */
package com.galvera.Galvera.communication.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONTokener;

import java.net.URI;

/**
 * Client of the video API. The host app gives the API's base address with setBaseUrl.
 */
public final class ApiClient {
    private static final String TAG = "Galvera";
    /**
     * Read by every request thread when it runs, so setBaseUrl must be called before the first
     * request. While it is null, URI.create throws and the listener gets onFailure(0).
     */
    private static String baseUrl;

    public interface Listener {
        void onSuccess(Object result);

        /**
         * Returns whether the failure was handled; one that was not is logged. statusCode is 0
         * when no answer came.
         */
        boolean onFailure(int statusCode);
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * Sends the request on its own thread and hands the parsed JSON answer, or the failure, to the
     * listener on the main thread. The listener may be null.
     */
    public static void request(final HttpMethod method, final String path, final HttpEntity entity, final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when execute throws, which the listener sees as no answer.
                int status = 0;
                Object result = null;
                try {
                    URI uri = URI.create(baseUrl).resolve(path);
                    HttpUriRequest request;
                    // Any method other than POST is sent as GET, and the entity is then dropped.
                    if (method == HttpMethod.POST) {
                        HttpPost post = new HttpPost(uri);
                        post.setEntity(entity);
                        request = post;
                    } else {
                        request = new HttpGet(uri);
                    }
                    HttpResponse response = new DefaultHttpClient().execute(request);
                    status = response.getStatusLine().getStatusCode();
                    // The body is read whatever the status; only a 200 body is parsed.
                    String body = EntityUtils.toString(response.getEntity());
                    if (status == 200) {
                        // nextValue returns the first JSON value, so an array body gives a
                        // JSONArray and an object body a JSONObject. An empty or malformed body
                        // throws, which leaves result null and status 200, so the listener gets
                        // onFailure(200).
                        result = new JSONTokener(body).nextValue();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Request " + method + " " + path + " failed", e);
                }
                if (listener != null) {
                    deliver(method, path, status, result, listener);
                }
            }
        }).start();
    }

    private static void deliver(final HttpMethod method, final String path, final int status, final Object result, final Listener listener) {
        // Posting to the main looper lets listeners change views directly.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    listener.onSuccess(result);
                } else if (!listener.onFailure(status)) {
                    Log.w(TAG, "Request " + method + " " + path + " failed with status " + status);
                }
            }
        });
    }
}
