// Stand-in for the Alipay SDK (payment and sign-in), which no registry here serves: nothing is
// paid and nobody is signed in unless a test's own call sets the outcome.
package com.alipay.sdk;

public interface OnLoginListener {
    void onSuccess(String data);

    void onFailure(int code, String msg);
}
