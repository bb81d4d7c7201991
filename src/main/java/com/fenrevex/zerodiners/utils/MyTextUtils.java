/*
 * Formats money with a fixed "0.00" pattern; the String overloads parse first and map any parse
 * failure, null included, to 0.
 */
package com.fenrevex.zerodiners.utils;

import java.text.DecimalFormat;

/**
 * 金额显示: 后台金额以分为单位, 显示为两位小数的元
 */
public class MyTextUtils {

    /**
     * 分 -> 元, 例如 "1250" -> "12.50"; 空或非数字显示 "0.00"
     */
    public static String getTwoDecimalMoney(String cents) {
        return getTwoDecimalMoney(parse(cents));
    }

    public static String getTwoDecimalMoney(double cents) {
        // The division is done in double, so 1250 becomes 12.5 and the pattern pads it to "12.50".
        return new DecimalFormat("0.00").format(cents / 100);
    }

    /**
     * 已是元的金额, 只补足两位小数, 例如 "12.5" -> "12.50"
     */
    public static String getTwoDecimalMoneyNoDiv(String amount) {
        return new DecimalFormat("0.00").format(parse(amount));
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (Exception e) {
            return 0;
        }
    }
}
