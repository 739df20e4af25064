/*
 * Reports an operation with a code, a message and an order id, on success and failure alike.
 */
package com.renvanex.redbug;

public interface RedBagCallback {
    public void onSuccess(int code, String msg, String orderId);
    public void onFail(int code, String msg, String orderId);
}
