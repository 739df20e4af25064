/*
 * Receives an HttpHelper request's body, or its error code and message.
 */
package com.net;

public interface HttpListener {
    public void onComplete(String responseData);
    public void onError(int errorCode, String errorMessage);
}
