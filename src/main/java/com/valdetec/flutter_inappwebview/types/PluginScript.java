/*
 * Keeps only a script's source and injection time; the group name, content world and all-worlds
 * flag the constructor takes are not stored.
 */
package com.valdetec.flutter_inappwebview.types;

/// A script of the plugin's own, injected into every page.
public class PluginScript {
    private final String source;
    private final UserScriptInjectionTime injectionTime;

    public PluginScript(String groupName, String source, UserScriptInjectionTime injectionTime,
                        Object contentWorld, boolean requiredInAllContentWorlds) {
        this.source = source;
        this.injectionTime = injectionTime;
    }

    public String getSource() {
        return source;
    }

    public UserScriptInjectionTime getInjectionTime() {
        return injectionTime;
    }
}
