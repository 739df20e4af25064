/*
 * Answers calls on the "token_provider" channel by passing account data to a TokenProvider created
 * fresh for each call and sending its return value back. The plugin can be registered through
 * onAttachedToEngine or through the static registerWith; detaching clears the handler only on the
 * channel that onAttachedToEngine created.
 */
package plugins.yochat.token_provider;

import android.text.TextUtils;

import com.renvanex.aq.tokensdk.TokenProvider;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

public class TokenProviderPlugin implements FlutterPlugin, MethodCallHandler {

  private MethodChannel channel;

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "token_provider");
    channel.setMethodCallHandler(this);
  }

  // Registration through the older Registrar-based plugin API.
  public static void registerWith(Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "token_provider");
    channel.setMethodCallHandler(new TokenProviderPlugin());
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    TokenProvider tokenProvider = new TokenProvider();
    if (call.method.equals("createAccount")) {
      String username = call.argument("username");
      String secretKey = call.argument("secretKey");
      // A null or empty username or secret key gets an empty string back, and createAccount is not
      // called.
      if(TextUtils.isEmpty(username) || TextUtils.isEmpty(secretKey)) {
        result.success("");
      } else {
        result.success(tokenProvider.createAccount(username, secretKey));
      }
    } else if (call.method.equals("getPasscode")) {
      // The time passed is whole minutes since the epoch, so calls within one minute pass the same
      // value, e.g. 119999 ms gives 1 and 120000 ms gives 2.
      result.success(tokenProvider.getPasscode(call.argument("uid"), System.currentTimeMillis() / 60000));
    } else if (call.method.equals("getSerialNumber")) {
      result.success(tokenProvider.getSerialNumber(call.argument("uid")));
    } else {
      // Any other method name replies notImplemented, so the Dart side sees a missing-plugin
      // error.
      result.notImplemented();
    }
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
  }
}
