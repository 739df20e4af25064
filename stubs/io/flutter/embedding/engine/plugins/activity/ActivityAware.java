// Stand-in for Flutter's Android embedding (io.flutter.*), which no registry here serves: only what
// this project calls, with values passed as plain Java objects (no codec, no engine, no rendering).
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
