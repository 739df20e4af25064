// Stand-in for the Alipay SDK (payment and sign-in), which no registry here serves: nothing is
// paid and nobody is signed in unless a test's own call sets the outcome.
package com.alipay.sdk;

import android.app.Activity;

public final class PaySdk {
    /** The result a sign-in answers; null (the default): not signed in. Set only by tests. */
    public static String loginResult;
    /** The result a payment answers; null (the default): unpaid. Set only by tests. */
    public static String payResult;
    /** The code a refused call answers: 4000 failed, 6001 cancelled by the user. */
    public static int failureCode = 4000;

    public static void login(Activity activity, String authInfo, OnLoginListener listener) {
        if (loginResult == null) {
            listener.onFailure(failureCode, "not signed in");
        } else {
            listener.onSuccess(loginResult);
        }
    }

    public static void pay(Activity activity, String orderInfo, OnPayListener listener) {
        if (payResult == null) {
            listener.onFailure(failureCode, "unpaid");
        } else {
            listener.onSuccess(payResult);
        }
    }
}
