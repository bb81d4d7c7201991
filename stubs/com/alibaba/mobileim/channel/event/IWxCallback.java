package com.alibaba.mobileim.channel.event;

/**
 * 即时通讯 SDK 的替代品 (stubs/): 异步操作的回调, 替代品总在主线程上调用它.
 */
public interface IWxCallback {

    void onSuccess(Object... result);

    void onError(int code, String info);

    void onProgress(int progress);
}
