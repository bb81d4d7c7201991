/*
 * Reads the two-letter language code of the device's current locale and turns it into short
 * language codes used as request parameters. Each method reads the locale again through
 * getMachineLanguage, so a locale change shows on the next call. Some methods use the context
 * passed in and others use the application instance.
 */
package com.fenrevex.zerodiners.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.fenrevex.zerodiners.ZeroDinersApplication;

import java.util.Locale;

/**
 * 选择语言，返回对应语言的字符串
 */
public class LanguageUtil {

    public static final String UNITEDNUM = "1";//美国时候的 number
    public static final String UNITEDEN = "United States";//美国时候的 英文
    public static final String UNITEDCH = "美国";//美国时候的 中文

    //获取手机语言
    public static String getMachineLanguage(Context context) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        Locale locale = conf.locale;
        // Java's Locale gives a lowercase ISO 639 code such as "zh" or "en", and it reports
        // Indonesian under the legacy code "in".
        return locale.getLanguage();
    }

    /**
     * 获取Maps参数语言path
     */
    public static String getParamsMapLanguage(Context context) {
        // Maps "zh" to "ch" and "in" to "id", and passes any other language to getParamsLanguage.
        // For example, "ja" gives "ja" and "fr" gives "en".
        return getMachineLanguage(context).contains("zh")?"ch":getMachineLanguage(context).contains("in")?"id":getParamsLanguage(context);
    }
    /**
     * 机器语言是否为英文
     */
    public static boolean MachineLanguageIsEN(Context context) {
        return getMachineLanguage(context).contains("en");
    }
    /**
     * 机器语言是否为中文
     */
    public static boolean MachineLanguageIsCH() {
        return getMachineLanguage(ZeroDinersApplication.getInstance()).contains("zh");
    }

    /**
     * 机器语言是否为中文
     */
    public static boolean MachineLanguageIsCH(Context mContext) {
        return getMachineLanguage(mContext).contains("zh");
    }

    /**
     * 获取参数语言path
     * ko	韩国语
     * ja	日语  in    vi   越南  th   泰语
     */
    public static String getParamsLanguage(Context context) {
        // Ignores the context argument and always reads the application instance's locale.
        Context mContext = ZeroDinersApplication.getInstance();
        // The first match in this order wins: zh, in, ja, ko, ms, th, vi. Any other code, for
        // example "de", gives "en".
        return  getMachineLanguage(mContext).contains("zh") ? "zh"
                :getMachineLanguage(mContext).contains("in") ? "in"  //印尼
                :getMachineLanguage(mContext).contains("ja") ? "ja"  //日本
                :getMachineLanguage(mContext).contains("ko") ? "ko"  //韩国
                :getMachineLanguage(mContext).contains("ms") ? "ms"//马来西亚
                :getMachineLanguage(mContext).contains("th") ? "th"//泰国
                :getMachineLanguage(mContext).contains("vi") ? "vi"  //越南
                : "en"//其他均为英文
                ;
    }
}
