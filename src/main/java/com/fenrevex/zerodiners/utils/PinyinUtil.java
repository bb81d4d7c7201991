/*
 * Converts Chinese text to uppercase, toneless pinyin through pinyin4j, one character at a time.
 * getPinYin joins the reading of every character, and getFirstChar keeps only the first letter of
 * the first character's reading. Both go through toPinyin, which falls back to the uppercased
 * character itself. A single lazily created instance holds the output format shared by all calls.
 */
package com.fenrevex.zerodiners.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(大写, 无声调), 用于国家/地区列表排序和侧边索引字母; 多音字取第一个读音, 非汉字原样(转大写)保留
 */
public class PinyinUtil {

    /**
     * Created by the first getInstance call; the synchronized method keeps two threads from each
     * building an instance.
     */
    private static PinyinUtil instance;
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinUtil() {
        // These three settings fix the output shape: 中 becomes ZHONG rather than zhong1, and ü is
        // written as V, so 绿 gives LV.
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized PinyinUtil getInstance() {
        if (instance == null) {
            instance = new PinyinUtil();
        }
        return instance;
    }

    /**
     * 全拼, 例如 "中国" -> "ZHONGGUO"
     */
    public String getPinYin(String chinese) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chinese.length(); i++) {
            // Each char is converted on its own, so Latin letters pass through uppercased, e.g.
            // "中a" gives ZHONGA.
            sb.append(toPinyin(chinese.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * 首字母, 例如 "中国" -> "Z"; 空串返回 ""
     */
    public String getFirstChar(String chinese) {
        if (chinese == null || chinese.isEmpty()) {
            return "";
        }
        // Keeps the first letter of the first character's result, e.g. "中国" gives Z and "abc"
        // gives A.
        return toPinyin(chinese.charAt(0)).substring(0, 1);
    }

    private String toPinyin(char c) {
        try {
            // pinyin4j returns null for characters with no Hanyu reading, such as digits or Latin
            // letters; for a character with several readings only the first array entry is used.
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (pinyin != null && pinyin.length > 0) {
                return pinyin[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // Reached for non-Chinese characters and when the format combination is rejected;
        // Character.toUpperCase leaves digits and symbols unchanged, so '7' stays 7.
        return String.valueOf(Character.toUpperCase(c));
    }
}
