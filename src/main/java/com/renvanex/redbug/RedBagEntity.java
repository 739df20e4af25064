/*
 * Wraps a red-packet service's HTTP API and a payment SDK behind one singleton, and reports every
 * outcome to a RedBagCallback as code, message and order id. onPay posts an order form, then runs
 * the SDK payment on the UI thread. onLogin runs three steps in turn: it fetches auth info, runs
 * the SDK login, then binds the returned auth code to the token. onB2CPay posts a form and reports
 * the server's answer directly. Each public entry point relies on one private request helper that
 * parses the JSON reply into the matching callback interface.
 */
package com.renvanex.redbug;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.OnLoginListener;
import com.alipay.sdk.OnPayListener;
import com.alipay.sdk.PaySdk;
import com.net.HttpHelper;
import com.net.HttpListener;
import com.net.PayMD5;
import com.net.bindrCallback;
import com.net.getAutoInfoCallback;
import com.net.getB2COrderInfoCallback;
import com.net.getOrderInfoCallback;

import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

import org.json.JSONObject;

public class RedBagEntity {
    /**
     * Lazily created shared instance; the class holds no other state, so every caller shares only
     * this object.
     */
    private static RedBagEntity redBagEntity = null;

    private RedBagEntity() {
    }

    /**
     * Double-checked creation: the outer null test avoids taking the lock once the instance
     * exists, and the inner test stops two threads that both passed the outer test from building
     * two instances.
     */
    public static RedBagEntity getInstance() {
        if (redBagEntity == null) {
            synchronized (RedBagEntity.class) {
                if (redBagEntity == null) {
                    redBagEntity = new RedBagEntity();
                }
            }
        }

        return redBagEntity;
    }

    /**
     * Reports 0 with the SDK result on payment success, -2 on cancellation and -1 otherwise. The
     * order id is passed once the server has created the order; failures before that pass an empty
     * order id.
     */
    public void onPay(final Activity activity, String orderTitle, String transAmount,
                      String token, int count, String groupid, String t_areaid,
                      String t_numid, final RedBagCallback redBagCallback) {
        // TreeMap iterates keys in ascending order (count, groupid, order_title, t_areaid,
        // t_numid, token), so the form string is built from the same key order whatever order the
        // puts happen in.
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("order_title", orderTitle);
        treeMap.put("trans_amount", transAmount);
        treeMap.put("token", token);
        treeMap.put("count", String.valueOf(count));

        // Null and empty optional ids are both sent as "0". For example, groupid null or "" gives
        // groupid=0, and "12" is sent as is.
        if (groupid != null && !groupid.equals("")) {
            treeMap.put("groupid", groupid);
        } else {
            treeMap.put("groupid", "0");
        }

        if (t_areaid != null && !t_areaid.equals("")) {
            treeMap.put("t_areaid", t_areaid);
        } else {
            treeMap.put("t_areaid", "0");
        }

        if (t_numid != null && !t_numid.equals("")) {
            treeMap.put("t_numid", t_numid);
        } else {
            treeMap.put("t_numid", "0");
        }

        try {
            // getReqData can throw UnsupportedEncodingException; the catch below turns it, or any
            // exception thrown while starting the request, into a -1 failure with no order id.
            onPayRequest(activity, "https://api.redbag.example/base_api/app/v1/im/redpack/order/app/pay/sign", getReqData(treeMap), new getOrderInfoCallback() {
                @Override
                public void onPaySuccess(final String orderInfo, final String orderId) {
                    // The SDK payment is started through runOnUiThread, so it runs on the UI
                    // thread whatever thread delivered the HTTP reply.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PaySdk.pay(activity, orderInfo, new OnPayListener() {
                                @Override
                                public void onSuccess(String result) {
                                    // orderId is the out_biz_no the server returned, passed
                                    // through so the caller can match the payment outcome to its
                                    // order.
                                    redBagCallback.onSuccess(0, result, orderId);
                                }

                                @Override
                                public void onFailure(int errCode, String errMsg) {
                                    // 6001 is reported as a user cancellation
                                    if (errCode == 6001) {
                                        redBagCallback.onFail(-2, "支付取消", orderId);
                                    } else {
                                        redBagCallback.onFail(-1, "支付失败", orderId);
                                    }
                                }
                            });
                        }
                    });
                }

                @Override
                public void onPayError(int errCode, String errMsg) {
                    // Server or transport errors are flattened into one "code|message" string
                    // under -1, e.g. 1001 and "bad token" become "1001|bad token".
                    redBagCallback.onFail(-1, errCode + "|" + errMsg, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            redBagCallback.onFail(-1, e.toString(), "");
        }
    }

    /**
     * Each step starts only from the previous step's success callback. A failure at any step ends
     * the chain with -1 and an empty order id, and success delivers the raw bind response body.
     */
    public void onLogin(final Activity activity, final String token, final RedBagCallback redBagCallback) {
        // The token is sent as a plain "token=" form string rather than through getReqData, and
        // onLoginRequest uses method 1 where the other requests use 2.
        onLoginRequest(activity, "https://api.redbag.example/base_api/app/v1/im/auth/sign", "token=" + token, new getAutoInfoCallback() {
            @Override
            public void onLoginSuccess(final String info) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // info is the auth_info string taken from the server reply, handed
                        // unchanged to the SDK login.
                        PaySdk.login(activity, info, new OnLoginListener() {
                            @Override
                            public void onSuccess(String result) {
                                TreeMap<String, String> bindTreeMap = new TreeMap<String, String>();
                                // the auth code is the value of the fourth "&"-separated field
                                String[] results = result.split("&");
                                // For example, a result of "a=1&b=2&c=3&auth_code=XYZ&..." gives
                                // results[3] = "auth_code=XYZ" and the value XYZ. Only the text
                                // between the first and second "=" of that field is kept.
                                bindTreeMap.put("auth_code", results[3].split("=")[1]);
                                bindTreeMap.put("token", token);

                                // The try covers only building and starting the bind request; a
                                // bind failure reported later arrives through onBindFail instead.
                                try {
                                    onBindRequest(activity, "https://api.redbag.example/base_api/app/v1/im/bind/user", getReqData(bindTreeMap), new bindrCallback() {
                                        @Override
                                        public void onBindSuccess(String info) {
                                            redBagCallback.onSuccess(0, info, "");
                                        }

                                        @Override
                                        public void onBindFail(int errcode, String errmsg) {
                                            redBagCallback.onFail(-1, errcode + "|" + errmsg, "");
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    redBagCallback.onFail(-1, e.toString(), "");
                                }
                            }

                            @Override
                            public void onFailure(int errCode, String errMsg) {
                                redBagCallback.onFail(-1, errCode + "|" + errMsg, "");
                            }
                        });

                    }
                });
            }

            @Override
            public void onLoginFail(int errcode, String errmsg) {
                redBagCallback.onFail(-1, errcode + "|" + errmsg, "");

            }
        });

    }

    /**
     * Unlike onPay, no SDK step follows: the server reply alone decides the outcome. The success
     * callback passes the server's msg and out_biz_no, and it is not moved to the UI thread.
     */
    public void onB2CPay(final Activity activity, String orderTitle, String transAmount,
                         String token, int count, String groupid, String t_areaid,
                         String t_numid, int simulate, final RedBagCallback redBagCallback) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("order_title", orderTitle);
        treeMap.put("trans_amount", transAmount);
        treeMap.put("token", token);
        treeMap.put("count", String.valueOf(count));

        if (groupid != null && !groupid.equals("")) {
            treeMap.put("groupid", groupid);
        } else {
            treeMap.put("groupid", "0");
        }

        if (t_areaid != null && !t_areaid.equals("")) {
            treeMap.put("t_areaid", t_areaid);
        } else {
            treeMap.put("t_areaid", "0");
        }

        if (t_numid != null && !t_numid.equals("")) {
            treeMap.put("t_numid", t_numid);
        } else {
            treeMap.put("t_numid", "0");
        }

        // simulate is sent as its decimal text, e.g. 1 becomes "1", and is added to the same
        // sorted form as the other fields.
        treeMap.put("simulate", String.valueOf(simulate));

        try {
            onB2CPayRequest(activity, "https://api.redbag.example/base_api/app/v1/im/redpack/order/b2c", getReqData(treeMap), new getB2COrderInfoCallback() {
                @Override
                public void onPaySuccess(String msg, String out_biz_no) {
                    redBagCallback.onSuccess(0, msg, out_biz_no);
                }

                @Override
                public void onPayError(int errCode, String errMsg) {
                    redBagCallback.onFail(-1, errCode + "|" + errMsg, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            redBagCallback.onFail(-1, e.toString(), "");
        }
    }

    /**
     * Parses the order reply {code, msg, data:{order_info, out_biz_no}}. Every path ends in
     * exactly one onPaySuccess or onPayError call, including exceptions thrown while starting the
     * request.
     */
    private void onPayRequest(final Activity activity, String url, String content, final getOrderInfoCallback getorderInfoCallback) {
        HttpHelper httpHelper = new HttpHelper(activity);
        httpHelper.setMethod(2);

        try {
            httpHelper.createHttpRequest(url, content, new HttpListener() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    // The transport error message gets a fixed payment-failure suffix, so this
                    // error can be told apart from one the server reports in JSON.
                    getorderInfoCallback.onPayError(errorCode, errorMessage + "支付失败");

                }

                @Override
                public void onComplete(String responseData) {
                    if (!TextUtils.isEmpty(responseData)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseData);
                            String code = jsonObject.optString("code");

                            // optString turns a numeric code into text, so both "code":0 and
                            // "code":"0" count as success.
                            if (code.equals("0")) {
                                // data is read back as its JSON text and parsed again. A missing
                                // data field yields "", which makes the JSONObject constructor
                                // throw, and the catch reports it as -1.
                                String data = jsonObject.optString("data");
                                JSONObject dataObject = new JSONObject(data);
                                String orderInfo = dataObject.optString("order_info");
                                String orderId = dataObject.optString("out_biz_no");

                                getorderInfoCallback.onPaySuccess(orderInfo, orderId);


                            } else {
                                // optInt parses a textual code, e.g. "1001" becomes 1001; a code
                                // that is not numeric becomes 0.
                                int errorCode = jsonObject.optInt("code");
                                String errorMessage = jsonObject.optString("msg");

                                getorderInfoCallback.onPayError(errorCode, errorMessage);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            getorderInfoCallback.onPayError(-1, e.toString());

                        }
                    } else {
                        // An empty or null reply body is a failure with -1 rather than a parse
                        // attempt.
                        getorderInfoCallback.onPayError(-1, "获取orderInfo失败");
                    }
                }
            });
        } catch (Exception e) {
            getorderInfoCallback.onPayError(-1, e.toString());
        }
    }

    /**
     * Same reply handling as onPayRequest, but success takes data.auth_info and server errors read
     * their text from "info" rather than "msg".
     */
    private void onLoginRequest(final Activity activity, String url, String content, final getAutoInfoCallback getAutoInfoCallback) {
        HttpHelper httpHelper = new HttpHelper(activity);
        httpHelper.setMethod(1);

        try {
            httpHelper.createHttpRequest(url, content, new HttpListener() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    getAutoInfoCallback.onLoginFail(errorCode, errorMessage + "获取autoInfo失败");
                }

                @Override
                public void onComplete(String responseData) {
                    if (!TextUtils.isEmpty(responseData)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseData);
                            String code = jsonObject.optString("code");

                            if (code.equals("0")) {
                                String data = jsonObject.optString("data");
                                JSONObject dataObject = new JSONObject(data);
                                String authInfo = dataObject.optString("auth_info");

                                getAutoInfoCallback.onLoginSuccess(authInfo);

                            } else {
                                int errorCode = jsonObject.optInt("code");
                                String errorMessage = jsonObject.optString("info");
                                getAutoInfoCallback.onLoginFail(errorCode, errorMessage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            getAutoInfoCallback.onLoginFail(-1, e.toString());
                        }
                    } else {
                        getAutoInfoCallback.onLoginFail(-1, "获取autoInfo失败");
                    }
                }
            });
        } catch (Exception e) {
            getAutoInfoCallback.onLoginFail(-1, e.toString());
        }
    }

    /**
     * Bind success needs only code "0" and hands back the whole reply body, not just its data
     * field; errors read "info" for their text.
     */
    private void onBindRequest(final Activity activity, String url, String content, final bindrCallback getBindCallback) {
        HttpHelper httpHelper = new HttpHelper(activity);
        httpHelper.setMethod(2);

        try {
            httpHelper.createHttpRequest(url, content, new HttpListener() {
                @Override
                public void onError(int errcode, String errmsg) {
                    getBindCallback.onBindFail(errcode, errmsg + "绑定失败");
                }

                @Override
                public void onComplete(String responseData) {
                    if (!TextUtils.isEmpty(responseData)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseData);
                            String code = jsonObject.optString("code");
                            if (code.equals("0")) {
                                getBindCallback.onBindSuccess(responseData);
                            } else {
                                int errcode = jsonObject.optInt("code");
                                String errmsg = jsonObject.optString("info");
                                getBindCallback.onBindFail(errcode, errmsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            getBindCallback.onBindFail(-1, e.toString());
                        }
                    } else {
                        getBindCallback.onBindFail(-1, "绑定失败");
                    }
                }
            });
        } catch (Exception e) {
            getBindCallback.onBindFail(-1, e.toString());
        }
    }

    /**
     * Success passes the top-level msg and data.out_biz_no. Errors join msg and info with "|", so
     * msg "fail" with no info gives "fail|", because optString returns "" for a missing key.
     */
    private void onB2CPayRequest(final Activity activity, String url, String content, final getB2COrderInfoCallback getB2COrderInfoCallback) {
        HttpHelper httpHelper = new HttpHelper(activity);
        httpHelper.setMethod(2);

        try {
            httpHelper.createHttpRequest(url, content, new HttpListener() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    getB2COrderInfoCallback.onPayError(errorCode, errorMessage + "支付失败");

                }

                @Override
                public void onComplete(String responseData) {
                    if (!TextUtils.isEmpty(responseData)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseData);
                            String code = jsonObject.optString("code");

                            if (code.equals("0")) {
                                String msg = jsonObject.optString("msg");
                                String data = jsonObject.optString("data");
                                JSONObject dataObject = new JSONObject(data);
                                String out_biz_no = dataObject.optString("out_biz_no");
                                getB2COrderInfoCallback.onPaySuccess(msg, out_biz_no);
                            } else {
                                int errorCode = jsonObject.optInt("code");
                                String errorMessage = jsonObject.optString("msg");
                                if (jsonObject.optString("info") != null) {
                                    errorMessage = errorMessage + "|" + jsonObject.optString("info");
                                } else {
                                    errorMessage = errorMessage + "|";
                                }
                                getB2COrderInfoCallback.onPayError(errorCode, errorMessage);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            getB2COrderInfoCallback.onPayError(-1, e.toString());

                        }
                    } else {
                        getB2COrderInfoCallback.onPayError(-1, "支付失败");
                    }
                }
            });
        } catch (Exception e) {
            getB2COrderInfoCallback.onPayError(-1, e.toString());
        }
    }

    /**
     * Builds the request body from the sorted map. The UnsupportedEncodingException is declared so
     * callers wrap the call in their try blocks and report it as a -1 failure.
     */
    private String getReqData(TreeMap<String, String> params) throws UnsupportedEncodingException {
        return PayMD5.getPostFormString(params);
    }
}
