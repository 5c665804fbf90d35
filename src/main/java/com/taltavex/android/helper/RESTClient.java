/*
 * Sends GET and POST requests through one shared asynchronous loopj client, joining each relative
 * path to the base URL. Both entry points take the same steps in the same order: they reapply the
 * retry and timeout settings to the shared static client, make sure a parameter map exists, add
 * the common parameters, then hand the request and the caller's handler to the client. The app key
 * comes from the preferences that Utils manages, so what is sent depends on what was saved there
 * earlier.
 */
package com.taltavex.android.helper;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RESTClient {

    // The system property base.url points the app at another server, such as the backend stand-in.
    private static final String BASE_URL = System.getProperty("base.url", "https://api.example/wp-json/");
    /**
     * Public and static, so every caller shares this one client and its settings.
     */
    public static AsyncHttpClient client = new AsyncHttpClient() {
        // loopj hands every request the client's one HttpContext, where httpclient keeps the
        // request's connection; each request gets its own, which reads the client's as its parent.
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                       String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    /**
     * Two retries with one second between tries, and a one minute timeout. Both get and post apply
     * these on every call.
     */
    private static int RETRY_COUNT = 2;
    private static int TIME_BETWEEN_RETRY = 1000;
    private static int TIMEOUT_IN_MS = 60000; // 1 minute

    public static void get(Context context, String url, RequestParams params, final AsyncHttpResponseHandler responseHandler) {

        // Setting these on each call resets any settings that other code made on the public
        // client.
        client.setMaxRetriesAndTimeout(RETRY_COUNT, TIME_BETWEEN_RETRY);
        client.setTimeout(TIMEOUT_IN_MS);

        // A null map is replaced so that the common keys below have somewhere to go.
        if (params == null) {
            params = new RequestParams();
        }

        // Added without a has() check, unlike the two keys below.
        params.add("appname", "host");

        // The time uses a 12-hour clock with an AM/PM marker, for example 14:07 becomes 2:07 PM.
        // The English locale keeps the marker text fixed whatever the device language.
        if (!params.has("post_date")) {
            params.add("post_date", new SimpleDateFormat("dd/MM/yyyy h:mm a", Locale.ENGLISH).format(new Date()));
        }

        // loadAppKey returns an empty string when no key has been saved, so in that case an empty
        // appkey is sent.
        if (!params.has("appkey")) {
            params.add("appkey", Utils.loadAppKey(context));
        }

        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Takes the same steps as get; only the final client call differs.
     */
    public static void post(Context context, String url, RequestParams params, final AsyncHttpResponseHandler responseHandler) {

        client.setMaxRetriesAndTimeout(RETRY_COUNT, TIME_BETWEEN_RETRY);
        client.setTimeout(TIMEOUT_IN_MS);

        if (params == null) {
            params = new RequestParams();
        }

        params.add("appname", "host");

        if (!params.has("post_date")) {
            params.add("post_date", new SimpleDateFormat("dd/MM/yyyy h:mm a", Locale.ENGLISH).format(new Date()));
        }

        if (!params.has("appkey")) {
            params.add("appkey", Utils.loadAppKey(context));
        }

        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Plain concatenation with no handling of separators, so the relative path is appended exactly
     * as given.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }
}
