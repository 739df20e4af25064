/*
 * Runs one HTTP request per createHttpRequest call on a new thread and reports the outcome to an
 * HttpListener. Statuses below 400 give the body decoded as UTF-8. Higher statuses give the status
 * and its reason phrase, and any thrown failure gives -1 with the exception text. setMethod picks,
 * for later calls on the same helper, whether content goes in the URL or in a POST body. The
 * listener is called on the worker thread.
 */
package com.net;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request off the main thread and hands the response body, or the failure, to the
 * listener on that thread.
 */
public class HttpHelper {
    /**
     * Any value but 2 takes the query path, including the default 1.
     */
    private int method = 1;

    public HttpHelper(Activity activity) {
    }

    /**
     * 1 sends the content as the URL's query, 2 as a form body.
     */
    public void setMethod(int method) {
        this.method = method;
    }

    public void createHttpRequest(final String url, final String content, final HttpListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(url, content, listener);
            }
        }).start();
    }

    private void request(String url, String content, HttpListener listener) {
        HttpURLConnection connection = null;
        try {
            boolean post = method == 2;
            connection = (HttpURLConnection) new URL(post ? url : url + "?" + content).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(content.getBytes("UTF-8"));
                out.close();
            }
            // This call sends the request; reading the status first lets 4xx and 5xx answers skip
            // the body read, where getInputStream would throw.
            int status = connection.getResponseCode();
            if (status >= 400) {
                listener.onError(status, connection.getResponseMessage());
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // onComplete runs inside the try, so an exception it throws is also passed to onError
            // with -1.
            listener.onComplete(body.toString("UTF-8"));
        } catch (Exception e) {
            listener.onError(-1, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
