package com.zenrelio.splashchat.push;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Holds one FlutterEngine; getFlutterEngine() returns null until initEngine has been called.
 */
public class FlutterEngineHelp {
    private FlutterEngine  flutterEngine;

    public void initEngine(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
