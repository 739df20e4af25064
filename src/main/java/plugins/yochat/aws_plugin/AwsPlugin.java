/*
 * Connects a Flutter method channel to S3 uploads made with the AWS Android SDK. Dart first sends
 * updateAWSServiceConfig, which builds an S3 client for the given endpoint and session
 * credentials. A later uploadFile builds a TransferUtility once from that client, the activity
 * context and the bucket, then starts the upload. The Dart call is answered from the transfer
 * listener. The event channel is registered, but its handlers are empty.
 */
package plugins.yochat.aws_plugin;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AwsPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, EventChannel.StreamHandler {
    private MethodChannel channel;
    private EventChannel eventChannel;
    private AmazonS3Client amazonS3Client;
    private AWSSessionCredentials credentialsRefresh;
    private TransferUtility mUtility;
    private Context mContext;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {

        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "aws_plugin");
        channel.setMethodCallHandler(this);
        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "aws_plugin_event");
        eventChannel.setStreamHandler(this);

    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        // Replies to Dart are maps whose isSuccess entry is 1 for success or 0 for a failed
        // transfer.
        final Map<String, Object> reply = new HashMap();

        switch (call.method) {
            case "updateAWSServiceConfig":{
                String endPoint = call.<String>argument("endpoint");
                String accessKeyId = call.<String>argument("accessKeyId");
                String accessKeySecret = call.<String>argument("accessKeySecret");
                String securityToken = call.<String>argument("securityToken");

                // The config call reports isSuccess 1 whenever init returns, because init does not
                // check the credentials; bad values surface only as an upload error.
                init(endPoint, accessKeyId, accessKeySecret, securityToken);
                reply.put("isSuccess",1);
                result.success(reply);
            }
                break;
            case "uploadFile":{
                String uploadID = call.<String>argument("uploadID");
                String key = call.<String>argument("key");
                String bucketName = call.<String>argument("bucketName");
                String localFilePath = call.<String>argument("localFilePath");

                // Built only on the first upload, so it keeps that call's bucket and the client
                // that existed then. A later config call replaces amazonS3Client but not this
                // utility's endpoint. The config call and activity attachment must come first,
                // since the client and mContext are read here.
                if (mUtility == null) {
                    mUtility = TransferUtility.builder()
                            .s3Client(amazonS3Client)
                            .defaultBucket(bucketName)
                            .context(mContext).build();
                }

                // The result is not answered here; the listener set up in uploadFileSeprate
                // answers it when the transfer ends.
                uploadFileSeprate(localFilePath, key, result);
            }
                break;
            default:
                result.notImplemented();
        }
    }


    @Override
    public void onCancel(Object arguments) {

    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink eventSink) {

    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Unhooks both handlers so no further calls reach this instance after the engine detaches.
        channel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);
    }

    public void init(String endpoint, final String accessKeyId, final String accessKeySecret, final String securityToken) {
        // The field holds the latest config's credentials, so a client built before, such as the
        // upload utility's, signs with them too.
        credentialsRefresh = refreshToken(accessKeyId,accessKeySecret,securityToken);
        // The three strings are captured per init call, but the credentials object itself lives in
        // the shared field.
        AWSCredentialsProvider credentialsProvider = new AWSCredentialsProvider() {
            @Override
            public AWSSessionCredentials getCredentials() {
                // Every provider reads the credentials of the latest config from the field.
                credentialsRefresh = credentialsRefresh == null ? refreshToken(accessKeyId,accessKeySecret,securityToken):credentialsRefresh;
                return credentialsRefresh;
            }

            @Override
            public void refresh() {
                // Rebuilds from the same captured strings, so the credential values stay the same
                // after a refresh.
                credentialsRefresh = refreshToken(accessKeyId,accessKeySecret,securityToken);
            }
        };
        // Requests go to the endpoint set next rather than to the region's default host.
        amazonS3Client = new AmazonS3Client(credentialsProvider, Region.getRegion("us-east-1"));
        amazonS3Client.setEndpoint(endpoint);

        // Path-style access puts the bucket name in the URL path instead of in the host name.
        S3ClientOptions options = S3ClientOptions.builder().setPathStyleAccess(true).build();
        amazonS3Client.setS3ClientOptions(options);
    }


    private AWSSessionCredentials refreshToken(final String accessKeyId, final String accessKeySecret, final String securityToken) {
        // Returns fixed credentials that simply hand back the given strings; nothing is fetched or
        // renewed.
        return new AWSSessionCredentials() {
            @Override
            public String getAWSAccessKeyId() {
                return accessKeyId;
            }

            @Override
            public String getAWSSecretKey() {
                return accessKeySecret;
            }

            @Override
            public String getSessionToken() {
                return securityToken;
            }
        };

    }


    /**
     * Success is sent to the Dart caller when the transfer reaches COMPLETED, isSuccess 0 on an
     * error. Progress is only logged.
     */
    public void uploadFileSeprate(String localFilePath, String key, final MethodChannel.Result result) {
        final Map<String, Object> reply = new HashMap();

        TransferListener transferListener = new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Other states, such as in-progress or paused, are ignored, so the Dart call stays
                // pending until completion or an error.
                if (state == TransferState.COMPLETED) {
                    Log.e("上传文件", "上传完成");
                    reply.put("isSuccess",1);
                    result.success(reply);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Logs a whole-number percentage; for example, 512 of 2048 bytes logs 25.
                Log.e("上传进度", "" + bytesCurrent * 100 / bytesTotal);
            }

            @Override
            public void onError(int id, Exception ex) {
                Log.e("上传文件", "上传失败");
                reply.put("isSuccess",0);
                result.success(reply);
            }
        };


        // key is the object key. The bucket is the default bucket fixed when mUtility was built.
        mUtility.upload(key, new File(localFilePath)).setTransferListener(transferListener);

    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // The activity serves as the Context for the TransferUtility built on the first upload.
        mContext = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Do nothing.
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // Do nothing.
    }

    @Override
    public void onDetachedFromActivity() {
        // Do nothing.
    }

}
