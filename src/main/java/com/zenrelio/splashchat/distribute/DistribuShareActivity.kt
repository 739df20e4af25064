/*
 * Takes Android share intents with one or several streams, turns each shared uri into a local file
 * path, and classifies it as image (1), video (2) or other (3). It then writes the list as JSON
 * under the key "urls" into the "FlutterSharedPreferences" store, starts MainActivity with a route
 * extra and finishes itself. handleIntent runs from onCreate after the Flutter engine exists.
 * handleShareUri reads the action, type and text from this activity's own intent, so every entry
 * in a multiple share carries the same values. Method channel calls on "DistribuSharePlugin" are
 * answered with notImplemented.
 */
package com.zenrelio.splashchat.distribute

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.zenrelio.splashchat.MainActivity
import com.blankj.utilcode.util.UriUtils.uri2File
import com.blankj.utilcode.util.UriUtils.uri2FileNoCacheCopy
import com.google.gson.GsonBuilder
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

/**
 * 使用注意，用于处理过多张图片分享的情况，大致原理是获取用户分享的数据，利用SP或者其他方式传递到主Activity（MainActivity）
 *
 */


class DistribuShareActivity: FlutterActivity(), MethodChannel.MethodCallHandler {
    /**
     * Set in onCreate or registerWith; while it is null, invokeMethod does nothing.
     */
    private var channel: MethodChannel? = null


    @SuppressLint("ApplySharedPref")
    override fun onCreate(savedInstanceState: Bundle?) {

        // super.onCreate must run first because flutterEngine is read on the next line, and the !!
        // throws if it is still null.
        super.onCreate(savedInstanceState)

        channel = MethodChannel(flutterEngine?.dartExecutor?.binaryMessenger!!, "DistribuSharePlugin")
        channel?.setMethodCallHandler(DistribuShareActivity())

        // The returned value is ignored. Only SEND and SEND_MULTIPLE finish the activity; any
        // other action leaves it open as a normal Flutter activity.
        handleIntent()//处理接受的内容

    }

    fun invokeMethod(method: String,args: Any?) {
        channel?.invokeMethod(method,args)
    }

    /**
     * Binds a channel of the same name on the given engine and returns the new handler instance it
     * registered.
     */
    fun registerWith(flutterEngine: FlutterEngine): DistribuShareActivity {
        channel = MethodChannel(flutterEngine.dartExecutor?.binaryMessenger!!, "DistribuSharePlugin")
        val activity = DistribuShareActivity()
        channel?.setMethodCallHandler(activity)
        Log.e("MethodChannel","MethodChannel初始化${channel==null}  ${channel==null}")

        return activity
    }

    val EXTRA_SHARE_PARAMS = "share_msg_params"
    private fun handleIntent():Boolean{
        // serializeNulls keeps a null path or type as an explicit key in the JSON, so the reader
        // always sees the same fields.
        val gson = GsonBuilder()
            .serializeNulls()
            .create()
        // The ignore-case equals also accepts a null action, which matches neither branch, so
        // nothing is written.
        if(intent.action.equals("android.intent.action.SEND_MULTIPLE",true)){
            val uris = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
            val shareMsgParamsList  = ArrayList<ShareMsgParams>()
            // A missing EXTRA_STREAM list still writes a JSON object whose "urls" array is empty.
            uris?.forEach {
                shareMsgParamsList.add(handleShareUri(it))
            }
            val distribuShareContent = ArrayList<ShareContents>()
            val shareContent = HashMap<String, Any>()

            shareMsgParamsList.forEach {
                // orEmpty turns a null type or path into "", and "" matches no rule in
                // getFileType, so the entry gets 3.
                distribuShareContent.add(ShareContents(it.path,getFileType(it.type.orEmpty(),it.path.orEmpty()),it.type))
            }
            shareContent["urls"] = distribuShareContent
            val toJson = gson.toJson(shareContent)
            // The "flutter." prefix in this file is the form Flutter's shared_preferences plugin
            // reads. commit writes synchronously, so the value is stored before MainActivity is
            // started.
            getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE)
                .edit().putString("flutter.shareAndroidContent",toJson,).commit()

            val intent = Intent(this, MainActivity::class.java)
            intent.action = Intent.ACTION_RUN
            intent.putExtra("route","shareAndroid?")
            startActivity(intent)
            this.finish()
        }else if (intent.action.equals("android.intent.action.SEND",true)){
            // A missing stream reaches handleShareUri as null and yields an entry with a null
            // path.
            val shareMsgParams = handleShareUri(intent.getParcelableExtra(Intent.EXTRA_STREAM))
            Bundle().putParcelableArrayList(EXTRA_SHARE_PARAMS, getShareList(shareMsgParams))
            val distribuShareContent = ArrayList<ShareContents>()

            val shareContent = HashMap<String, Any>()

            distribuShareContent.add(ShareContents(
                shareMsgParams.path,
                getFileType(shareMsgParams.type.orEmpty(),shareMsgParams.path.orEmpty()),
                shareMsgParams.type)
            )
            shareContent["urls"] = distribuShareContent
            val toJson = gson.toJson(shareContent)

            val sp = getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE)
            sp.edit().putString("flutter.shareAndroidContent", toJson).commit()
            Log.e("content",sp.getString("flutter.shareAndroidContent","").toString())
            startActivity(Intent(this, MainActivity::class.java).apply {
                action = Intent.ACTION_RUN
                this.putExtra("route","shareAndroid?")
            })
            this.finish()
        }


        return true
    }

    /**
     * 文件类权重(图片，视频，文件 1 2 3)
     * @param   type 文件类型
     * @param   path 文件路径
     * @return 文件类型
     */
    fun getFileType(type:String,path:String):Int{
        // Image is tested first and path suffixes are case-sensitive. For example, type
        // "application/pdf" with path "/x/a.png" gives 1, "video/mp4" gives 2, and "" with
        // "/x/A.JPG" gives 3.
        return when{
            (type.contains("image")||type.contains("gif")) || (path.endsWith("jpg")||path.endsWith("png")||path.endsWith("gif"))->1
            (type.contains("video") || path.endsWith("mp4"))->2
            else ->3
        }
    }



    /**
     * @description: 获取Uri对应的文件
     * @param [uri]
     */
    private fun handleShareUri(uri: Uri?): ShareMsgParams {
        // Resolution strategies run in order, and each later one runs only if the earlier ones
        // left no usable file.
        var file: File? = null
        if (uri != null) {
            // For this provider authority, the content is copied into the cache straight away.
            if ("cn.wps.moffice_eng.fileprovider" == uri.authority) {
                file = UriUtils.copyUri2Cache(uri, cacheFileName(uri))
            }
            if ("com.huawei.filemanager.share.fileprovider" == uri.authority) {
                val path = uri.path
                if (path != null) {
                    // Every "/root" is removed, so "/root/storage/emulated/0/a.jpg" becomes
                    // "/storage/emulated/0/a.jpg". A result inside the app's data directory is
                    // dropped to null.
                    file = File(path.replace("/root", "")).takeUnless { insideDataDir(it) }
                }
            }
            if (null == file || !file.exists()) {
                // A uri whose own path lies in this app's data directory gets no file; other content is copied.
                val real = uri2FileNoCacheCopy(uri)
                // uri2File is used only when the no-copy lookup returns null.
                file = if (real != null) real.takeUnless { insideDataDir(it) } else uri2File(uri)
            }
            // A file that is not both readable and writable is replaced by a cache copy. A null
            // file skips this step, so the path stays null.
            if (null != file && !(file.canRead() && file.canWrite())) {
                file = UriUtils.copyUri2Cache(uri, cacheFileName(uri))
            }
        }
        val text = intent.getStringExtra(Intent.EXTRA_TEXT)
        return ShareMsgParams.ShareMsgParamsBuilder.newShareMsgParams()
            .withAction(intent.action)
            .withText(text)
            .withType(intent.type)
            .withPath(if (file != null) file.absolutePath else null)
            .build()
    }

    /** Whether the file lies in this app's private data directory, which a share may not reach. */
    private fun insideDataDir(file: File): Boolean =
        file.canonicalPath.startsWith(File(applicationInfo.dataDir).canonicalPath + File.separator)

    /**
     * File(it).name keeps only the last component, so "a/b/photo.jpg" becomes "photo.jpg". An
     * empty name, "." or ".." returns null.
     */
    private fun cacheFileName(uri: Uri): String? {
        val name = uri.lastPathSegment?.let { File(it).name }
        return if (name.isNullOrEmpty() || name == "." || name == "..") null else name
    }

    /**
     * @description: 获取分享信息列表
     * @param [params]
     */
    fun getShareList(params: ShareMsgParams): ArrayList<ShareMsgParams> {
        // Wraps the single share in a one-element list.
        val list = ArrayList<ShareMsgParams>()
        list.add(params)
        return list
    }




    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        result.notImplemented()
    }


}
