package com.github.lzyzsd.jsbridge;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页与 Java 桥的替代品 (stubs/).
 * 网页调用处理者的方式: 打开地址 yy://call/&lt;处理者名&gt;?data=&lt;URL 编码的数据&gt;, 例如
 * location.href = "yy://call/jumpToGoodsDetail?data=" + encodeURIComponent('{"commodityId":"1001"}')
 * 或 &lt;a href="yy://call/addToShopcart?data=..."&gt;. shouldOverrideUrlLoading 读出名字和数据,
 * 在主线程上调用 BridgeWebView 登记的处理者; 处理者不回答网页.
 * 页面载完时还注入 window.WebViewJavascriptBridge.callHandler(name, data), 它打开上面的地址, 随后发出
 * WebViewJavascriptBridgeReady 事件.
 */
public class BridgeWebViewClient extends WebViewClient {

    private static final String CALL_PREFIX = "yy://call/";
    private static final String BRIDGE_JS = "if(!window.WebViewJavascriptBridge){"
            + "window.WebViewJavascriptBridge={callHandler:function(name,data){"
            + "location.href='" + CALL_PREFIX + "'+name+'?data='+encodeURIComponent(data==null?'':data);}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(e);}";

    private final BridgeWebView mWebView;

    public BridgeWebViewClient(BridgeWebView webView) {
        mWebView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || !url.startsWith(CALL_PREFIX)) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        Uri uri = Uri.parse(url);
        final BridgeHandler handler = mWebView.mHandlers.get(uri.getLastPathSegment());
        final String data = uri.getQueryParameter("data");
        if (handler != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // In the library, the CallBackFunction given to a handler has onCallBack,
                    // which sends the handler's answer back to the page's response callback. This
                    // one is empty, so nothing goes back to the page.
                    handler.handler(data, new CallBackFunction() {
                    });
                }
            });
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
            // The library loads its bridge script from a bundled script file, and that script's
            // callHandler also accepts a response callback. This inline script handles only the
            // name and data and ignores any third argument.
            view.evaluateJavascript(BRIDGE_JS, null);
        } catch (Exception e) {
            // 页面已销毁等, 桥不必注入
        }
    }
}
