package com.valdetec.flutter_inappwebview.types;

/// When a user script is injected into a page.
public enum UserScriptInjectionTime {
    AT_DOCUMENT_START
}
