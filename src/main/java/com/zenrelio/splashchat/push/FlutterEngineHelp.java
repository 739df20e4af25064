package com.zenrelio.splashchat.push;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Holds one FlutterEngine; getFlutterPlugin() returns null until initEngine has been called.
 */
public class FlutterEngineHelp {
    private FlutterEngine  flutterPlugin;

    public void initEngine(FlutterEngine flutterEngine) {
        this.flutterPlugin = flutterEngine;
    }

    public FlutterEngine getFlutterPlugin() {
        return flutterPlugin;
    }
}
