/*
 * Sends a UrlHelper request as a form-encoded POST to the server address and reports to an
 * HttpListener on the main thread. An answer found in LocalJsonCache is posted back with no
 * network call. Otherwise the query, with the logged-in user's token added, is posted on a shared
 * thread pool, and the parsed answer goes to deliver on the main thread. deliver caches success
 * answers, sorts answers by their status field, and hides the loading page of a CommonActivity
 * context when needed. The requestCode is handed back in every callback so one listener can tell
 * its requests apart.
 */
package com.zalsaro.network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.common.LocalJsonCache;
import com.zalsaro.util.PrefHelper;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a request to the app's server on a background thread and answers on the main thread.
 * The server's address is the "server_url" setting (R.string.server_url until it is set).
 */
public class HttpHelper {
    /** The status of a success answer. */
    public static final int STATUS_OK = 200;
    /** The status of an answer to a request whose token has expired. */
    public static final int STATUS_TOKEN_EXPIRED = 401;

    /**
     * Shared by every helper; a cached pool makes threads as requests need them and reuses idle
     * ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Callbacks run through this handler so listeners may touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Handed back unchanged in every callback; it is 0 with the short constructor.
     */
    private final int requestCode;
    private final Context context;

    public HttpHelper(Context context) {
        this(0, context);
    }

    public HttpHelper(int requestCode, Context context) {
        this.requestCode = requestCode;
        this.context = context;
    }

    public static String getServerUrl(Context context) {
        return PrefHelper.getString("server_url", context.getString(R.string.server_url));
    }

    public void sendRequest(final UrlHelper request, final HttpListener listener) {
        final JsonObject cached = LocalJsonCache.get(request);
        // Posted rather than called directly, so even a cached answer arrives in a later
        // main-thread turn. A cached answer skips deliver, so it is not stored again and no
        // loading page is hidden.
        if (cached != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(cached, requestCode);
                }
            });
            return;
        }
        final String server = getServerUrl(context);
        String query = request.getQuery();
        if (HSApplication.isLogin()) {
            // The token joins as one more encoded parameter, with & only when the query already
            // holds one; for example, a=1 becomes a=1&token=…
            query += (query.isEmpty() ? "" : "&") + "token=" + Uri.encode(HSApplication.getUser().getToken());
        }
        // A final copy for the worker thread; the server address is also read here on the calling
        // thread.
        final String body = query;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JsonObject answer = null;
                try {
                    // The path is appended straight after the server address, with no slash added
                    // between them.
                    answer = new JsonObject(post(server + request.getPath(), body));
                } catch (IOException | JSONException e) {
                    answer = null;
                }
                final JsonObject result = answer;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(request, result, listener);
                    }
                });
            }
        });
    }

    private void deliver(UrlHelper request, JsonObject answer, HttpListener listener) {
        boolean handled = true;
        if (answer == null) {
            handled = listener.onFailure(requestCode);
        } else if (answer.getInt("status") == STATUS_OK) {
            LocalJsonCache.put(request, answer);
            // The screen's loading page goes once its answer came; the listener may show it again.
            hideLoading();
            listener.onSuccess(answer, requestCode);
        } else {
            // tokenExpired is true only for status 401.
            handled = listener.onError(answer, requestCode, answer.getInt("status") == STATUS_TOKEN_EXPIRED);
        }
        // A listener that leaves an error unhandled (false) gets the loading page hidden.
        if (!handled) {
            hideLoading();
        }
    }

    /**
     * Only a CommonActivity context has a loading page; other contexts are left alone.
     */
    private void hideLoading() {
        if (context instanceof CommonActivity) {
            ((CommonActivity) context).hideLoading();
        }
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten seconds to connect and thirty to wait for data, given in milliseconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or above is read from the error stream, so an error body still
            // reaches the JSON parser; a null error stream gives an empty body.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until read reports no more bytes; the body is decoded as UTF-8 only once
            // complete, so no character is cut at a buffer edge.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            // Disconnect runs on every path, including a failed write or read.
            connection.disconnect();
        }
    }

    /**
     * onError and onFailure return whether the listener dealt with the answer; false makes deliver
     * hide the loading page.
     */
    public interface HttpListener {
        /** A success answer. */
        void onSuccess(JsonObject json, int requestCode);

        /** An error answer, with its msg; tokenExpired when the server refused the token. */
        boolean onError(JsonObject json, int requestCode, boolean tokenExpired);

        /** No answer came. */
        boolean onFailure(int requestCode);
    }
}
