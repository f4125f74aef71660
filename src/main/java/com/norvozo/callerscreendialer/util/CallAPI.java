/*
 * Performs a blocking HTTP GET against the catalog server and hands the outcome to a
 * ResultCallBack on the same thread; the path is appended to Glob.catalogURL, so reassigning that
 * field redirects every later call.
 */
package com.norvozo.callerscreendialer.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CallAPI {

    /**
     * callGet ends by calling one of onSuccess or onFailure.
     */
    public interface ResultCallBack {
        void onSuccess(int responceCode, String response);

        void onFailure(int responceCode, String response);

        void onCancelled();
    }

    /**
     * GETs Glob.catalogURL + url on the calling thread, so callers run it off the UI thread. A 2xx
     * answer goes to onSuccess with its code and body; any other answer goes to onFailure with its
     * code and body, and an I/O failure with code 0 and its message. token and showProgress are
     * not used.
     */
    public static void callGet(String token, String url, boolean showProgress, ResultCallBack callBack) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Glob.catalogURL + url).openConnection();
            int code = connection.getResponseCode();
            // For example, 204 counts as success, while 304 or 404 read the error stream instead.
            boolean success = code >= 200 && code < 300;
            // getErrorStream returns null when there is no error body; the loop guard then leaves
            // the body empty.
            InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            connection.disconnect();
            if (success) {
                callBack.onSuccess(code, body.toString("UTF-8"));
            } else {
                callBack.onFailure(code, body.toString("UTF-8"));
            }
        } catch (IOException e) {
            // The message passed on can itself be null.
            callBack.onFailure(0, e.getMessage());
        }
    }
}
