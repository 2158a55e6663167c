/*
 * Static helpers for the UI and the API server: screen width, short toasts, the installed version,
 * and an asynchronous HTTP call whose JSON answer goes to an OnResponseListener. doRequest builds
 * the URL and wraps the listener in an AsyncHttpResponseHandler that parses the body as UTF-8
 * JSON. The HTTP client then runs the request away from the calling thread.
 */
package com.zenladex.user.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenladex.user.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.Header;

public class Util {

    /**
     * Callback for doRequest. A JSONException thrown from onSuccess is caught and passed to
     * onFailure as its message.
     */
    public interface OnResponseListener {
        void onSuccess(JSONObject obj) throws JSONException;

        void onFailure(String msg);

        void onProgress(long current, long total);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // widthPixels is the width of the default display in its current orientation.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The app's own package is looked up, so the checked exception is rethrown unchecked.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersion(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static String getVersionCode(Context context) {
        // The int versionCode is returned as text; for example 12 becomes "12".
        return String.valueOf(getPackageInfo(context).versionCode);
    }

    /**
     * Sends params to the API server: POST when isPost, else GET. The server's address is
     * Constants.SERVER_URL unless the system property zenladex.server_url names another.
     */
    public static void doRequest(boolean isPost, Context context, String path, RequestParams params, final OnResponseListener listener) {
        // path is appended to the base with no separator added, so the two must fit together as
        // given.
        String url = System.getProperty("zenladex.server_url", Constants.SERVER_URL) + path;
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // A body that is not a JSON object, including an empty one, goes to onFailure
                    // instead of onSuccess.
                    listener.onSuccess(new JSONObject(new String(responseBody, StandardCharsets.UTF_8)));
                } catch (JSONException e) {
                    listener.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only the error's message reaches the listener; the status code and body are
                // dropped.
                listener.onFailure(error.getMessage());
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Reports bytes so far and the total size, passed through unchanged.
                listener.onProgress(bytesWritten, totalSize);
            }
        };

        // A new client for each request, so nothing is kept between calls here.
        AsyncHttpClient client = new AsyncHttpClient();
        if (isPost)
            client.post(context, url, params, handler);
        else
            client.get(context, url, params, handler);
    }
}
