package com.github.lzyzsd.jsbridge;

/**
 * 网页与 Java 桥的替代品 (stubs/): 处理者回答网页的入口. 应用从不回答网页, 替代品的桥也不带回答,
 * 所以它没有方法.
 */
public interface CallBackFunction {
}
