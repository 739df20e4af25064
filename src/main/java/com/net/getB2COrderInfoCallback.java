/*
 * Callback contract for a payment result: order number and reference on success, or an error code
 * and message.
 */
package com.net;

public interface getB2COrderInfoCallback {
    public void onPaySuccess(String orderNumber, String refNo);
    public void onPayError(int errorCode, String errorMessage);
}
