/*
 * Reports a login: the info returned, or an error code and message.
 */
package com.net;

public interface getAutoInfoCallback {
    public void onLoginSuccess(String info);
    public void onLoginFail(int errcode, String errmsg);
}
