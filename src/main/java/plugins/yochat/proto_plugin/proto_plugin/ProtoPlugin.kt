/*
 * Serves a Flutter method channel whose decodeProto call decrypts a file, parses it as a
 * DQUGC_Data protobuf message and returns it re-serialised in pieces. onMethodCall answers
 * argument and method errors at once. Otherwise it hands the work to a shared thread pool, which
 * fills one result map and posts the reply to the main looper. The map holds a code, message-list
 * slices of at most SLICE_COUNT entries under msgInfo_ keys, and the remaining lists under other.
 */
package plugins.yochat.proto_plugin.proto_plugin

import android.os.Handler
import android.os.Looper
import com.bf.alvonia.ugc.DQUGC
import com.google.protobuf.InvalidProtocolBufferException
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ProtoPlugin: FlutterPlugin, MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private lateinit var channel : MethodChannel


  companion object {
      fun runOnBackground(runnable: () -> Unit) {
          threadPool.execute(runnable)
      }

      /**
       * With 11 core threads and an 11-slot queue, the first 11 tasks start threads, the next 11
       * wait, and later ones add threads up to 1000; beyond that, execute throws
       * RejectedExecutionException.
       */
      private const val poolSize = 8
      /**
       * 线程池
       */
      private val threadPool: ThreadPoolExecutor = ThreadPoolExecutor(
          poolSize + 3,
          1000,
          200,
          TimeUnit.MINUTES,
          ArrayBlockingQueue(poolSize + 3)
      )
  }
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The name must match the channel name used on the Dart side, or calls never reach
    // onMethodCall.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "proto_plugin")
    channel.setMethodCallHandler(this)
  }

  /**
   * Replies with a code: 0 success, 1 no arguments, 2 missing, unreadable or empty decrypted file,
   * 3 unknown method, 5 unparsable data.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    val resultMap: MutableMap<String, Any> = mutableMapOf()
    if (call.method == "decodeProto") {
      if (call.arguments == null) {
        resultMap.put("code", 1)
        result.success(resultMap)
      } else {
            // Decryption and parsing run on the pool, not on the platform thread; replies go back
            // through the main thread, the only one the channel takes them on.
            val main = Handler(Looper.getMainLooper())
            runOnBackground {
                // Missing arguments become empty strings, so a missing path ends as code 2 because
                // no such file exists.
                val filePath = call.argument<String>("filePath") ?: ""
                val aesKey = call.argument<String>("aesKey") ?: ""
                val aesVector = call.argument<String>("aesVector") ?: ""
                val byteArray = try {
                    FileReadUtil.decryptFileToByte(aesKey, aesVector, filePath)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                // Null covers a missing file, a directory and any exception from decryption, such
                // as bad Base64 or a wrong key length; an empty array comes from an empty file.
                if (byteArray != null && byteArray.isNotEmpty()) {
                    try {
                        val source = DQUGC.DQUGC_Data.parseFrom(byteArray)
                        if (source == null) {
                            resultMap.put("code", 4);
                            main.post { result.success(resultMap) }
                        }
                        val messageInfoListCount = source.messageInfoListCount;
                        resultMap["code"] = 0;

                        if (messageInfoListCount > 0) {
                            // For 120000 messages this gives 3 slices: 0 until 50000, 50000 until
                            // 100000 and 100000 until 120000; for exactly 100000 it also gives 3,
                            // and the third breaks at once.
                            val sliceCount = (messageInfoListCount / SLICE_COUNT) + 1;
                            for (index in 0 until sliceCount) {//拆分消息列表
                                val start = index * SLICE_COUNT;
                                if (start >= messageInfoListCount) break

                                val end = Math.min(start + SLICE_COUNT, messageInfoListCount);
                                // subList is a view over the parsed list; addAllMessageInfoList
                                // copies its entries into the new message.
                                val list = source.messageInfoListList.subList(start, end);
                                val builder = DQUGC.DQUGC_Data.newBuilder();
                                builder.addAllMessageInfoList(list);
                                val key = "msgInfo_$index"
                                resultMap[key] = builder.build().toByteArray();
                            }
                        }
                        // The other entry carries the group member, quote, status and OTP lists
                        // unsliced in one message.
                        val builder = DQUGC.DQUGC_Data.newBuilder();
                        builder.addAllGroupMemberInfoList(source.groupMemberInfoListList)
                                .addAllMessageQuoteInfoList(source.messageQuoteInfoListList)
                                .addAllMessageStatusInfoList(source.messageStatusInfoListList)
                                .addAllOTPDataList(source.otpDataListList);
                        resultMap["other"] = builder.build().toByteArray();
                        main.post { result.success(resultMap) }
                    } catch (e: InvalidProtocolBufferException) {
                        e.printStackTrace()
                        resultMap["code"] = 5;
                        main.post { result.success(resultMap) }
                    }
                } else {
                    resultMap["code"] = 2;
                    main.post { result.success(resultMap) }
                }
            }
      }
    } else {
      resultMap.put("code", 3)
      result.success(resultMap)
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
