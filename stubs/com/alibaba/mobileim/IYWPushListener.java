package com.alibaba.mobileim;

/**
 * 即时通讯 SDK 的替代品 (stubs/): 推送监听的类型. 应用只登记和移除它, 不实现它, 所以它没有事件方法,
 * 替代品也不向它推送.
 */
public interface IYWPushListener {
}
