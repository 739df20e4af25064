/*
 * Reports a bind: the info returned, or an error code and message.
 */
package com.net;

public interface bindrCallback {
    public void onBindSuccess(String info);
    public void onBindFail(int errcode, String errmsg);
}
