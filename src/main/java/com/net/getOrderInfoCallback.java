/*
 * Reports a payment: order info and id, or an error code and message.
 */
package com.net;

public interface getOrderInfoCallback {
    public void onPaySuccess(String orderInfo, String orderId);
    public void onPayError(int errorCode, String errorMessage);
}
