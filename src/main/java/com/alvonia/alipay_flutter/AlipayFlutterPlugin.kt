/*
 * Bridges a Flutter method channel named "alipay_flutter" to the PaySdk login and pay calls.
 * onAttachedToEngine registers this object as the channel handler. onAttachedToActivity stores the
 * Activity that both SDK calls receive, so it must run before either method is invoked, or the
 * lateinit field is read unset. "getAuthCode" replies with a value cut out of the login data, or
 * null. "payOrder" replies with a status parsed from the pay message, or "fail".
 */
package com.alvonia.alipay_flutter

import android.app.Activity
import android.content.Context
import android.util.Log
import com.alipay.sdk.OnLoginListener
import com.alipay.sdk.OnPayListener
import com.alipay.sdk.PaySdk
import com.google.gson.Gson
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class AlipayFlutterPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var context: Context
    private lateinit var activity: Activity
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "alipay_flutter")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "getAuthCode") {
            Log.e("onMethodCall", "getAuthCode")
            PaySdk.login(activity, call.argument("auth_info"), object : OnLoginListener {
                override fun onSuccess(data: String) {
                    // The auth code is the value of the fourth "key=value" pair
                    val split = data.split("&".toRegex()).toTypedArray()
                    // Given "a=1&b=2&c=3&d=4", split[3] is "d=4", and pair[1] is "4", the value
                    // sent back.
                    val pair = split[3].split("=".toRegex()).toTypedArray()
                    result.success(pair[1])
                    Log.e("auth_code", pair[1])
                }

                override fun onFailure(code: Int, msg: String) {
                    // Login failure still goes through success(null), so Dart receives null rather
                    // than a platform error.
                    result.success(null)
                    Log.e("auth_code", "null")
                }
            })
        } else if (call.method == "payOrder") {
            Log.e("onMethodCall", "payOrder")
            PaySdk.pay(activity, call.argument("order_info"), object : OnPayListener {
                override fun onSuccess(msg: String) {
                    // Gson returns null when msg is empty, which the check below turns into
                    // "fail".
                    val bean = Gson().fromJson(msg, PayResultBean::class.java)
                    if (bean!=null) {
                        // The reply is the status string from the nested response object, not the
                        // whole message.
                        result.success(bean.alipay_fund_trans_app_pay_response.status)
                    } else {
                        result.success("fail")
                    }
                    Log.e("onMethodCall", "onSuccess:$msg")
                }

                override fun onFailure(code: Int, msg: String) {
                    // Pay failures and unparseable results both reply "fail", so Dart cannot tell
                    // them apart.
                    result.success("fail")
                    Log.e("onMethodCall", "onFailure:$msg")
                }
            })
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    /**
     * The new binding's activity is not stored, so the field keeps the one from
     * onAttachedToActivity.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }
}
