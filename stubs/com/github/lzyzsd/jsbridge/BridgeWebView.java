package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页与 Java 桥的替代品 (stubs/): 记下按名字登记的处理者的 WebView; 网页的调用由 BridgeWebViewClient 读出.
 */
public class BridgeWebView extends WebView {

    final Map<String, BridgeHandler> mHandlers = new HashMap<>();

    /**
     * The library's BridgeWebView sets up its own BridgeWebViewClient when it is built. This
     * constructor only calls the WebView constructor, so the handlers stored here are reached only
     * after a BridgeWebViewClient for this view has been set on it.
     */
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        mHandlers.put(handlerName, handler);
    }
}
