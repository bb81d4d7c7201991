package com.github.lzyzsd.jsbridge;

/**
 * 网页与 Java 桥的替代品 (stubs/): 网页按名字调用的处理者, 在主线程上调用, data 是网页给的文字.
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
