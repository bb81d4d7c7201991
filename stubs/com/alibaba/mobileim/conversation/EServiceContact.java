package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * 即时通讯 SDK 的替代品 (stubs/): 客服联系人的类型, 和别的联系人一样按用户 id 建会话.
 */
public interface EServiceContact extends IYWContact {
}
