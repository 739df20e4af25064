/*
 * Hosts the Flutter UI, keeps the engine it is given, passes lifecycle changes to Flutter's
 * lifecycle channel, and sends deep links and push payloads from intents to two Flutter plugins.
 * Intents that arrive while the activity exists are handled in onNewIntent. The launch intent is
 * read in onResume only while isDetailNotification is false, and the flag turns true after the
 * first onNewIntent. Each handler removes the data or extra it used from the intent, so a later
 * onResume finds nothing to send again. Forwarding reaches the plugins only after
 * configureFlutterEngine has stored the engine.
 */
package com.zenrelio.splashchat

import android.content.Intent
import android.util.Log
import com.zenrelio.splashchat.push.FlutterEngineHelp
import com.example.flutter_open_notification.FlutterOpenNotificationPlugin
import com.example.yochat_open_url.YochatOpenUrlPlugin
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.util.GeneratedPluginRegister
import java.security.Security
import javax.net.ssl.HttpsURLConnection
import org.bouncycastle.jce.provider.BouncyCastleProvider

class MainActivity: FlutterFragmentActivity() {

    /**
     * Stays null until configureFlutterEngine runs. Every use is null-safe, so before that point
     * lifecycle calls and plugin forwarding are skipped without error.
     */
    private var engine: FlutterEngine? = null
    private var isDetailNotification:Boolean = false;

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegister.registerGeneratedPlugins(flutterEngine)
        engine = flutterEngine
        FlutterEngineHelp().initEngine(flutterEngine)
    }

    override fun onDestroy() {
        super.onDestroy()
        engine?.lifecycleChannel?.appIsDetached()
    }

    override fun onPause() {
        super.onPause()
        engine?.lifecycleChannel?.appIsInactive()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.e("MainActivity","onNewIntent=====${isDetailNotification}")
        openAppLinkUrl(intent)
        openNotification(intent)
        // Once this is true, onResume stops reading the intent, and every later intent is handled
        // here only.
        isDetailNotification = true;
    }

    override fun onResume() {
        super.onResume()
        Log.e("MainActivity","onResume=====${isDetailNotification}")
        engine?.lifecycleChannel?.appIsResumed()
        if (!isDetailNotification){
            openAppLinkUrl(getIntent())
            openNotification(intent)
            isDetailNotification  = false
        }
    }

    private fun openAppLinkUrl(intent: Intent?) {
        val appLinkData = intent?.data
        // Only links with the alvonia scheme are forwarded to Flutter. Any other link stays on the
        // intent.
        if (appLinkData != null && appLinkData.scheme == "alvonia") {
            //防止重复跳转
            intent?.data = null
            Exception("openAppLink").printStackTrace()
            val dataString = appLinkData.toString()
            // The plugin is looked up by its class on the engine. If the plugin is missing or the
            // engine is null, the link is dropped, but the intent's data has already been cleared.
            val plugin: FlutterPlugin? =
                engine?.plugins?.get(YochatOpenUrlPlugin::class.java)
            (plugin as? YochatOpenUrlPlugin)?.openUrl(dataString)
        }
    }

    private fun openNotification(intent: Intent?) {
        val pushJson = intent?.getStringExtra("pushJson");
        // A null or empty extra means the intent carries no push payload, so nothing is forwarded
        // and the intent is left as it is.
        if (pushJson != null && pushJson != "") {
            //防止重复跳转
            intent?.removeExtra("pushJson")
            Log.e("openNotification",pushJson)
            val plugin: FlutterPlugin? =
                engine?.plugins?.get(FlutterOpenNotificationPlugin::class.java)
            (plugin as? FlutterOpenNotificationPlugin)?.openNotification(pushJson)
        }
    }

    companion object {
        /**
         * Runs once, when the class is first initialised. It sets NoSSLv3Factory as the default
         * socket factory for HttpsURLConnection and registers the BouncyCastle provider. Any
         * exception is printed and ignored, so the activity still loads.
         */
        init {
            try {
                HttpsURLConnection.setDefaultSSLSocketFactory(NoSSLv3Factory())
                Security.addProvider(BouncyCastleProvider())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
