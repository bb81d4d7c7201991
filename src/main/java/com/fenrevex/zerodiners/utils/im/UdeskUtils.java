package com.fenrevex.zerodiners.utils.im;

import android.content.Context;

/**
 * 客服(Udesk)工具
 */
public class UdeskUtils {

    public static void initUdesk(Context context) {
    }
}
