/*
 * A throwaway activity opened from a notification tap. It clears all notifications, reads the
 * message JSON from the intent's data URI or, failing that, from its "JMessageExtra" extra, and
 * passes the n_extras string to MainActivity as "pushJson". After a successful hand-off it
 * finishes. onRestart also finishes it whenever it comes back from the stopped state.
 */
package com.zenrelio.splashchat.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrelio.splashchat.MainActivity;
import com.blankj.utilcode.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenClickActivity extends AppCompatActivity {
    private static final String TAG = "OpenClickActivity";
    private static final String KEY_EXTRAS = "n_extras";

    private ImageView mImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, " : onCreate");

        // The only content is an ImageView created in code. FIT_XY stretches any image to fill the
        // screen without keeping its aspect ratio.
        mImageView = new ImageView(this);
        setContentView(mImageView);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        handleOpenClick();
    }

    private void handleOpenClick() {
        String data = null;
        Log.d(TAG, "用户点击打开了通知1");
        com.blankj.utilcode.util.NotificationUtils.cancelAll(); //消息点击后需要清除消息栏所有通知
        // The data URI takes priority, and the extra is read only when there is no data. Its text
        // must be a JSON object, or the parse below fails.
        if (getIntent().getData() != null) {
            data = getIntent().getData().toString();
        }
        if (TextUtils.isEmpty(data) && getIntent().getExtras() != null) {
            data = getIntent().getExtras().getString("JMessageExtra");
        }
        Log.d(TAG, "用户点击打开了通知2" + data);
        Log.w(TAG, "msg content is " + data);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            String extrasStr = jsonObject.optString(KEY_EXTRAS);
            // Starting from an Activity needs no NEW_TASK flag. finish() runs only on this success
            // path, so with empty data or a parse failure the activity stays open.
            Intent msgIntent = new Intent(this, MainActivity.class);
            msgIntent.putExtra("pushJson",extrasStr);
            startActivity(msgIntent);
            this.finish();
            Log.d(TAG, "用户点击打开了通知12");
        } catch (JSONException e) {
            Log.w(TAG, "parse notification error");
            Log.d(TAG, "用户点击打开了通知6");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ToastUtils.showShort("onNewIntent");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }

    /**
     * 将透传消息的来源字段转换成文字信息
     */
    private String getPushSDKName(byte whichPushSDK) {
        // Maps source codes 0 to 5 and 8 to fixed names. Codes 6, 7 and any other byte fall to the
        // default, which gives the same name as 0.
        String name;
        switch (whichPushSDK) {
            case 0:
                name = "jpush";
                break;
            case 1:
                name = "xiaomi";
                break;
            case 2:
                name = "huawei";
                break;
            case 3:
                name = "meizu";
                break;
            case 4:
                name = "oppo";
                break;
            case 5:
                name = "vivo";
                break;
            case 8:
                name = "fcm";
                break;
            default:
                name = "jpush";
        }
        return name;
    }

}
