/*
 * Handles callbacks from the push SDK's receiver base class. On registration it stores the
 * registration id and platform name in the SharedPreferences file that Flutter's
 * shared_preferences plugin reads. On a notification click it takes the "JMessageExtra" JSON from
 * the payload, extracts its n_extras string and starts MainActivity with that string as the
 * "pushJson" extra. When a notification arrives, it defers to the base class and logs the message.
 */
package com.zenrelio.splashchat.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.zenrelio.splashchat.MainActivity;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.zenrodor.core.ZenroDorMessage;
import com.zenrodor.core.ZenroDorPlatform;
import com.zenrodor.core.ZenroDorReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushReceiver extends ZenroDorReceiver {
    private static final String TAG = "MyPushReceiver";
    private static final String KEY_MSGID = "msg_id";
    private static final String KEY_WHICH_PUSH_SDK = "rom_type";
    private static final String KEY_TITLE = "n_title";
    private static final String KEY_CONTENT = "n_content";
    private static final String KEY_EXTRAS = "n_extras";

    private ImageView mTextView;
    @Override
    public void onRegisterSucceed(Context context, ZenroDorPlatform platform) {
        Log.i(TAG, platform.toString()+"11111-----");

        // 保存 pushId 和推送平台，供 Flutter 端读取
        SharedPreferences preferences = context.getSharedPreferences(
                "FlutterSharedPreferences", Context.MODE_PRIVATE);
        // The "flutter." prefix is the key form the shared_preferences plugin uses, so the Dart
        // side sees these values as "pushId" and "pushPlatform". Each line opens its own editor,
        // and commit() writes each value synchronously before the next one.
        preferences.edit().putString("flutter."+"pushId", platform.getRegId()).commit();
        preferences.edit().putString("flutter."+"pushPlatform", platform.getPlatformName()).commit();
    }

    @Override
    public void onNotificationMessageClicked(Context context, ZenroDorMessage message) {
        String msgContent = null;
        try {
            ToastUtils.showShort("onNotificationMessageClicked");
            Log.i(TAG,message.toString());
            // The payload must be a JSON object with a "JMessageExtra" member. Otherwise getString
            // throws a JSONException and the catch ends the method without starting any activity.
            if (TextUtils.isEmpty(msgContent) && message.getPayload() != null) {
                JSONObject jsonObject = new JSONObject(message.getPayload());
                msgContent = jsonObject.getString("JMessageExtra");
            }
            Log.d(TAG, "用户点击打开了通知2" + msgContent);
            Log.w(TAG, "msg content is " + msgContent);

            // An empty or null extra means there is nothing to open, so no activity is started.
            if (TextUtils.isEmpty(msgContent)) {
                return;
            }
            // The extra is itself JSON text. The opt getters return "" or 0 for absent keys
            // instead of throwing, so a missing n_extras still starts MainActivity with "" as
            // pushJson.
            JSONObject jsonObject = new JSONObject(msgContent);
            String msgId = jsonObject.optString(KEY_MSGID);
            int pushSDK = jsonObject.optInt(KEY_WHICH_PUSH_SDK);
            String title = jsonObject.optString(KEY_TITLE);
            String content = jsonObject.optString(KEY_CONTENT);
            String extrasStr = jsonObject.optString(KEY_EXTRAS);


            PushRes pushRes = GsonUtils.fromJson(extrasStr, PushRes.class);
            Intent msgIntent = new Intent(context, MainActivity.class);
            msgIntent.putExtra("pushJson",extrasStr);
            // A receiver's Context is not an Activity, so Android requires FLAG_ACTIVITY_NEW_TASK
            // for this start.
            msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(msgIntent);
            Log.d(TAG, "用户点击打开了通知12");
        } catch (JSONException e) {
            Log.w(TAG, "parse notification error");
            Log.d(TAG, "用户点击打开了通知6");
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, ZenroDorMessage message) {
        // Runs the base class's default handling first, then logs the message.
        super.onNotificationMessageArrived(context, message);
        Log.i(TAG,message.toString());
    }
}
