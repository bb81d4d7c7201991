/*
 * Builds styled Spannable text for shop screens: countdowns, prices with a struck-through
 * original, item counts, status text and gift labels. Each method first builds the plain text,
 * then finds the parts to style by a known offset or by searching the built string. It then
 * attaches color, size, bold, strikethrough, background and subscript spans with exclusive bounds.
 * Price strings go through removeDecimal before the ￥ sign is added, and size arguments are scaled
 * by the shared DENSITY value, read once when the class loads. Every priceRender overload converts
 * its doubles or fills in default sizes and a null title, then passes on until it reaches the
 * seven-argument builder.
 */
package com.fenrevex.zerodiners.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.TypefaceSpan;

import com.fenrevex.zerodiners.ZeroDinersApplication;

import java.util.Locale;

/**
 * Shop相关操作都在这里
 */
public final class ShopHelper {
    /**
     * Screen density, used to turn the size arguments into the pixel sizes that AbsoluteSizeSpan
     * expects; e.g. size 14 at density 2.75 gives (int) 38.5 = 38 px. It is read from the
     * application instance when the class loads, so that instance must exist before any method
     * here runs.
     */
    private static final float DENSITY = ZeroDinersApplication.getInstance().getResources()
            .getDisplayMetrics().density;

    /**
     * Private so the class isn't instantiated; every member is static.
     */
    private ShopHelper() {
    }

    /**
     * 格式化时间显示
     *
     * @param prefix 其他显示
     * @param time   时间为秒
     * @return 显示内容  21:12:52
     */
    public static Spannable timeRender(final String prefix, final long time) {
        long _time;
        // Negative times are clamped to zero, so a time already passed shows 00:00:00.
        _time = 0 > time ? 0 : time;
        // The prefix is kept unstyled; null or empty becomes empty text, so the red span below
        // then starts at index 0.
        SpannableStringBuilder unit = new SpannableStringBuilder(
                TextUtils.isEmpty(prefix) ? "" : prefix);
        // Under one day (86400 s) the time is shown as HH:MM:SS; e.g. 3725 s gives 1 h, 2 min, 5 s
        // and renders as 01:02:05. Hours are below 24 in this branch, so every field has two
        // digits. From one day up, only whole days are shown; e.g. 90000 s gives 1天, and the
        // remaining hours are dropped.
        if (86400 > _time) {
            // 小时
            long hour = _time / 3600;
            // 分
            long minute = (_time % 3600) / 60;
            // 秒
            long second = (_time % 3600) % 60;
            // 从小时开始
            unit.append(0 == hour ? "00:" : (10 > hour ? "0" + hour + ":" : hour + ":"));
            unit.append(0 == minute ? "00:" : (10 > minute ? "0" + minute + ":" : minute + ":"));
            unit.append(0 == second ? "00" : (10 > second ? "0" + second : second + ""));
        } else {
            // 显示天数
            unit.append((_time / 86400) + "天");
        }
        // Only the time part after the prefix turns red (#FF4642); with a three-character prefix,
        // indices 0 to 2 keep the default color.
        unit.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4642")),
                TextUtils.isEmpty(prefix) ? 0 : prefix.length(),
                unit.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return unit;
    }

    /**
     * 格式化状态显示
     *
     * @param message status message
     * @return 显示内容
     */
    public static Spannable statusRender(final String message) {
        // The whole message gets the same red; null or empty gives an empty Spannable.
        SpannableStringBuilder unit = new SpannableStringBuilder(TextUtils.isEmpty(message) ? "" : message);
        unit.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4642")), 0, unit.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return unit;
    }


    /**
     * 格式化价格
     *
     * @param promotion 优惠价格
     * @param original  原价
     * @return 展示内容
     */
    public static Spannable priceRender(final double promotion, final double original) {
        // Defaults to one line, with a space between the two prices.
        return priceRender(false, promotion, original);
    }

    public static Spannable priceRender(final boolean showOrginal, final double promotion, final double original) {
        // String.valueOf turns the doubles into text such as 9.9 or 10.0 before removeDecimal
        // converts them for display.
        return priceRender(showOrginal, String.valueOf(promotion), String.valueOf(original));
    }

    public static Spannable priceRender(final boolean showOrginal, final double promotion, final double original, int size1, int size2, int size3) {
        return priceRender(showOrginal, String.valueOf(promotion), String.valueOf(original), size1, size2, size3);
    }

    /**
     * 格式化价格
     *
     * @param promotion 优惠价格
     * @param original  原价
     * @return 展示内容
     */
    public static Spannable priceRender(final String promotion, final String original) {
        return priceRender(false, promotion, original);
    }

    public static Spannable priceRender(final boolean showOrginal, final String promotion, final String original) {
        // Default sizes: 14 for the ￥ sign, 24 for the promotion digits, 12 for the original
        // price.
        return priceRender(showOrginal, promotion, original, 14, 24, 12);
    }

    public static Spannable priceRender(final boolean showOrginal, final String promotion, final String original, final int size1, final int size2, final int size3) {
        // No title, so the promotion text starts at index 0.
        return priceRender(null, showOrginal, promotion, original, size1, size2, size3);
    }

    /**
     * 格式化价格
     *
     * @param title     标题
     * @param promotion 优惠价格
     * @param original  原价
     * @return 展示内容
     */
    public static Spannable priceRender(final String title, final boolean showOrginal, final String promotion, final String original) {
        return priceRender(title, showOrginal, promotion, original, 14, 24, 12);
    }


    /**
     * Builds title, then ￥promotion, then a separator, then ￥original. When showOrginal is true the
     * original price goes on its own line; otherwise a single space separates the two prices.
     */
    public static Spannable priceRender(final String title, final boolean showOrginal, final String promotion, final String original, final int size1, final int size2, final int size3) {
        // Both prices start with the one-character ￥ sign; the size1 span below relies on the sign
        // being exactly one character.
        String _promotion = "￥" + removeDecimal(promotion);// 优惠价
        String _original = "￥" + removeDecimal(original);// 原价
        String content = (TextUtils.isEmpty(title) ? "" : title) +
                _promotion + (showOrginal ? "\n" : " ") + _original;
        SpannableStringBuilder unit = new SpannableStringBuilder(content);
        // 优惠价格 起始位置
        int start = content.indexOf(_promotion);
        // start is the first occurrence of the promotion text; red covers both the sign and the
        // digits.
        unit.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4642")), start,
                start + _promotion.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only the sign (start to start+1) gets size1; e.g. with no title and promotion ￥8 this
        // covers index 0 to 1, and the digit at 1 to 2 gets size2 and bold.
        unit.setSpan(new AbsoluteSizeSpan((int) (size1 * DENSITY)), start,
                start + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        unit.setSpan(new AbsoluteSizeSpan((int) (size2 * DENSITY)), start + 1,
                start + _promotion.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        unit.setSpan(new StyleSpan(Typeface.BOLD), start + 1,
                start + _promotion.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 原价 起始位置
        start = content.lastIndexOf(_original);
        // lastIndexOf is used, not indexOf, so equal prices are styled in the right place: for ￥10
        // ￥10, indexOf would return the promotion at 0, while lastIndexOf finds the original at 4.
        unit.setSpan(new ForegroundColorSpan(Color.parseColor("#A1A1A1")), start,
                start + _original.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The original price is struck through and gets grey, size3 and the default typeface, each
        // span covering the whole ￥ amount.
        unit.setSpan(new StrikethroughSpan(), start, start + _original.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        unit.setSpan(new AbsoluteSizeSpan((int) (size3 * DENSITY)), start, start + _original.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        unit.setSpan(new TypefaceSpan("default"), start, start + _original.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return unit;
    }

    public static Spannable priceForegroundRender(String price, int color, int size1, int size2) {
        // No title, so the price begins at index 0.
        return priceForegroundRender(null, price, color, size1, size2);
    }

    public static Spannable priceForegroundRender(double price, int color, int size1, int size2) {
        return priceForegroundRender(null, price, color, size1, size2);
    }

    public static Spannable priceForegroundRender(String title, double price, int color, int size1, int size2) {
        return priceForegroundRender(title, String.valueOf(price), color, size1, size2);
    }

    public static Spannable priceForegroundRender(String title, String price, int color, final int size1, final int size2) {
        // A null title becomes empty so that title.length() can mark where the price starts.
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        String content = "￥" + removeDecimal(price);
        SpannableStringBuilder unit = new SpannableStringBuilder(title);
        unit.append(content);
        // 优惠价格 起始位置
        int start = title.length();
        // start comes from the title length rather than a search, so a title that contains the
        // price text can't shift it. The sign gets size1; the digits get size2 and, further down,
        // bold.
        unit.setSpan(new AbsoluteSizeSpan((int) (size1 * DENSITY)), start, start + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        unit.setSpan(new AbsoluteSizeSpan((int) (size2 * DENSITY)), start + 1, unit.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // color covers the sign and the digits; the title keeps its default color and size.
        unit.setSpan(new ForegroundColorSpan(color), start, unit.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 加粗
        unit.setSpan(new StyleSpan(Typeface.BOLD), start + 1, unit.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return unit;
    }

    public static Spannable multipleForegroundRender(String title, String content, int color, int size1, int size2) {
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        // Null or empty content becomes empty, leaving only the title styled.
        content = TextUtils.isEmpty(content) ? "" : content;
        SpannableStringBuilder unit = new SpannableStringBuilder(title);
        unit.append(content);
        // 优惠价格 起始位置
        int start = title.length();
        // The title gets size1 in its default color, and the content gets size2 in color; e.g. a
        // two-character title and content 5 give size1 over 0 to 2, and size2 plus color over 2 to
        // 3.
        unit.setSpan(new AbsoluteSizeSpan((int) (size1 * DENSITY)), 0, start,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        unit.setSpan(new AbsoluteSizeSpan((int) (size2 * DENSITY)), start, unit.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        unit.setSpan(new ForegroundColorSpan(color), start, unit.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return unit;
    }

    public static Spannable priceStrikethroughRender(String price, int color, int size1, int size2) {
        // A null price reaches removeDecimal, which maps it to empty before the conversion.
        String content = "￥" + removeDecimal(price);

        SpannableStringBuilder unit = new SpannableStringBuilder(content);
        int length = content.length();
        // The sign gets size1 and the digits size2; strikethrough and color cover the whole
        // string.
        unit.setSpan(new AbsoluteSizeSpan((int) (size1 * DENSITY)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        unit.setSpan(new AbsoluteSizeSpan((int) (size2 * DENSITY)), 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        unit.setSpan(new StrikethroughSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        unit.setSpan(new ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return unit;
    }

    public static Spannable numberForegroundRender(int number, int color, int size) {
        String mSelect = String.valueOf(number);
        String mCount = String.format(Locale.getDefault(), "共 %s 件商品", mSelect);
        SpannableStringBuilder mSSB = new SpannableStringBuilder(mCount);
        // indexOf finds the number inside 共 %s 件商品; e.g. 3 gives 共 3 件商品 with the number at index
        // 2. Only the number gets size and color.
        int start = mCount.indexOf(mSelect);
        mSSB.setSpan(new AbsoluteSizeSpan((int) (size * DENSITY)), start,
                start + mSelect.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSSB.setSpan(new ForegroundColorSpan(color), start, start + mSelect.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mSSB;
    }

    /**
     * 格式化倒计时显示 0天20时09分35秒
     *
     * @param time 时间 ,为秒
     * @return 显示内容
     */
    public static Spannable countDownRender(final long time) {
        long _time;
        // Negative times are clamped to zero, so every field shows 00.
        _time = 0 > time ? 0 : time;
        StringBuilder unit = new StringBuilder();
        // 天
        long day = _time / 86400;
        // Each field is padded to two digits; the insert at length-4 then puts a space between
        // those digits, so that each digit gets its own box. E.g. "00 天 " (length 5) gets a space
        // at index 1 and becomes "0 0 天 ".
        unit.append((0 == day ? "00" : (10 > day ? "0" + day : day + "")) + " 天 ");
        // A day count of three or more digits splits off only its last digit; e.g. 123 becomes "12
        // 3 天 ", and the first box then holds 12.
        unit.insert(unit.length() - 4, " ");
        // 时
        long hour = (_time % 86400) / 3600;
        // 分
        long minute = ((_time % 86400) % 3600) / 60;
        // 秒
        long second = ((_time % 86400) % 3600) % 60;
        // Offset 4 is the second digit plus the three characters " 时 ", so the space again lands
        // between the two digits.
        unit.append((0 == hour ? "00" : (10 > hour ? "0" + hour : hour + "")) + " 时 ");
        unit.insert(unit.length() - 4, " ");
        unit.append((0 == minute ? "00" : (10 > minute ? "0" + minute : minute + "")) + " 分 ");
        unit.insert(unit.length() - 4, " ");
        unit.append((0 == second ? "00" : (10 > second ? "0" + second : second + "")) + " 秒");
        // The seconds end with " 秒", two characters with no trailing space, so the offset here is
        // 3 instead of 4.
        unit.insert(unit.length() - 3, " ");

        // For 72575 s (0 d, 20 h, 9 min, 35 s) the text is now "0 0 天 2 0 时 0 9 分 3 5 秒".
        SpannableStringBuilder ssb = new SpannableStringBuilder(unit);
        // tianIndex points at the space before 天, and tianIndex-2 is the inserted space. So 0 to
        // tianIndex-2 is the first digit and tianIndex-1 to tianIndex is the second. In the
        // example tianIndex is 3, giving boxes at 0 to 1 and 2 to 3, with the space at 1 left
        // unstyled between them.
        int tianIndex = unit.indexOf(" 天 ");
        ssb.setSpan(new BackgroundColorSpan(Color.BLACK), 0, tianIndex - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new BackgroundColorSpan(Color.BLACK), tianIndex - 1, tianIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, tianIndex - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.WHITE), tianIndex - 1, tianIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The digits are black boxes holding white text at size 19 scaled by density.
        ssb.setSpan(new AbsoluteSizeSpan((int) (19 * DENSITY)), 0, tianIndex - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan((int) (19 * DENSITY)), tianIndex - 1, tianIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A subscript span over the three characters " 天 " lowers the unit beside the boxes.
        ssb.setSpan(new SubscriptSpan(), tianIndex, tianIndex + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int shiIndex = unit.indexOf(" 时 ");
        // The first hour digit starts at tianIndex+3, just past " 天 "; the same pattern repeats
        // for minutes and seconds.
        ssb.setSpan(new BackgroundColorSpan(Color.BLACK), tianIndex + 3, shiIndex - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new BackgroundColorSpan(Color.BLACK), shiIndex - 1, shiIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.WHITE), tianIndex + 3, shiIndex - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.WHITE), shiIndex - 1, shiIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan((int) (19 * DENSITY)), tianIndex + 3, shiIndex - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan((int) (19 * DENSITY)), shiIndex - 1, shiIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.setSpan(new SubscriptSpan(), shiIndex, shiIndex + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int fenIndex = unit.indexOf(" 分 ");
        ssb.setSpan(new BackgroundColorSpan(Color.BLACK), shiIndex + 3, fenIndex - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new BackgroundColorSpan(Color.BLACK), fenIndex - 1, fenIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.WHITE), shiIndex + 3, fenIndex - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.WHITE), fenIndex - 1, fenIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan((int) (19 * DENSITY)), shiIndex + 3, fenIndex - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan((int) (19 * DENSITY)), fenIndex - 1, fenIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.setSpan(new SubscriptSpan(), fenIndex, fenIndex + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The search uses " 秒" without a trailing space, because the string ends there.
        int secondIndex = unit.indexOf(" 秒");
        // The seconds use red boxes instead of black.
        ssb.setSpan(new BackgroundColorSpan(Color.RED), fenIndex + 3, secondIndex - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new BackgroundColorSpan(Color.RED), secondIndex - 1, secondIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.WHITE), fenIndex + 3, secondIndex - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.WHITE), secondIndex - 1, secondIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan((int) (19 * DENSITY)), fenIndex + 3, secondIndex - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan((int) (19 * DENSITY)), secondIndex - 1, secondIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The subscript runs to the end of the text, covering " 秒".
        ssb.setSpan(new SubscriptSpan(), secondIndex, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    public static String removeDecimal(String price) {
        // Null or empty becomes empty before DataUtil.doubleTrans1 produces the text that every
        // price renderer here shows after the ￥ sign.
        String _price = TextUtils.isEmpty(price) ? "" : price;
        return DataUtil.doubleTrans1(_price);
    }


    /**
     * 格式化倒计时显示 0天20时09分35秒
     *
     * @param time 时间 ,为秒
     * @return 显示内容
     */
    public static Spannable countDownRenderTitle(final long time) {
        long _time;
        _time = 0 > time ? 0 : time;
        StringBuilder unit = new StringBuilder();
        // The prefix "倒计时: " shifts every index by 5 and stays unstyled. Its 时 has no leading
        // space, so the search for " 时 " below skips it.
        unit.append("倒计时: ");
        // 天
        long day = _time / 86400;
        unit.append((0 == day ? "00" : (10 > day ? "0" + day : day + "")) + " 天 ");
        unit.insert(unit.length() - 4, " ");
        // 时
        long hour = (_time % 86400) / 3600;
        // 分
        long minute = ((_time % 86400) % 3600) / 60;
        // 秒
        long second = ((_time % 86400) % 3600) % 60;
        unit.append((0 == hour ? "00" : (10 > hour ? "0" + hour : hour + "")) + " 时 ");
        unit.insert(unit.length() - 4, " ");
        unit.append((0 == minute ? "00" : (10 > minute ? "0" + minute : minute + "")) + " 分 ");
        unit.insert(unit.length() - 4, " ");
        unit.append((0 == second ? "00" : (10 > second ? "0" + second : second + "")) + " 秒");
        unit.insert(unit.length() - 3, " ");

        SpannableStringBuilder ssb = new SpannableStringBuilder(unit);

        int tianIndex = unit.indexOf(" 天 ");
        // The first digit is tianIndex-3 to tianIndex-2 rather than 0 to tianIndex-2, which would
        // also color the prefix. E.g. zero days gives "倒计时: 0 0 天 " with tianIndex 8, so the
        // digits sit at 5 to 6 and 7 to 8.
        ssb.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), tianIndex - 3, tianIndex - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), tianIndex - 1, tianIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Digits are red on a transparent background. No size or subscript spans are set, so the
        // units keep the default size and position.
        ssb.setSpan(new ForegroundColorSpan(Color.RED), tianIndex - 3, tianIndex - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.RED), tianIndex - 1, tianIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int shiIndex = unit.indexOf(" 时 ");
        ssb.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), tianIndex + 3, shiIndex - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), shiIndex - 1, shiIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.RED), tianIndex + 3, shiIndex - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.RED), shiIndex - 1, shiIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int fenIndex = unit.indexOf(" 分 ");
        ssb.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), shiIndex + 3, fenIndex - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), fenIndex - 1, fenIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.RED), shiIndex + 3, fenIndex - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.RED), fenIndex - 1, fenIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int secondIndex = unit.indexOf(" 秒");
        ssb.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), fenIndex + 3, secondIndex - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), secondIndex - 1, secondIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.RED), fenIndex + 3, secondIndex - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.RED), secondIndex - 1, secondIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * 商品名称：￥****(刀能量)
     */
    public static Spannable costMoney(final String text) {
        String content = TextUtils.isEmpty(text) ? "" : text;
        StringBuilder unit = new StringBuilder(content);
        SpannableStringBuilder ssb = new SpannableStringBuilder(unit);
        // Gray starts one character before the first "(" and runs to the end; e.g. in "ab(c)" the
        // "(" is at 2, so "b(c)" turns gray. With no "(" (-1), or with "(" at index 0, nothing is
        // styled, and priceindex-1 can never be negative.
        int priceindex = unit.indexOf("(");
        if (priceindex > 0) {
            ssb.setSpan(new ForegroundColorSpan(Color.GRAY), priceindex - 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * 格式化订单商品名称显示
     *
     * @param title 商品名称
     * @param color 前缀颜色
     * @return 显示内容
     */
    public static Spannable orderShopName(final String title, final int color) {
        // The gift label "(赠品) " is five characters including its trailing space; only the label
        // gets color, and the title keeps the default styling.
        SpannableStringBuilder unit = new SpannableStringBuilder("(赠品) " + (TextUtils.isEmpty(title) ? "" : title));
        unit.setSpan(new ForegroundColorSpan(color), 0, "(赠品) ".length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return unit;
    }

    /**
     * 格式化价格
     *
     * @param title       标题
     * @param showOrginal 原价换行显示
     * @param promotion   优惠价格
     * @param original    原价
     * @param size1       人民币 字体大小
     * @param size2       优惠价格 字体大小
     * @param size3       原价 字体大小
     * @return 展示内容
     */
    public static Spannable orderPriceRender(final String title, final boolean showOrginal,
                                             final String promotion, final String original, final int size1,
                                             final int size2, final int size3) {

        // The three trailing spaces are part of the promotion text, so they also take its red,
        // size2 and bold, which widens the gap before the original price.
        String _promotion = "￥" + removeDecimal(promotion) + "   ";// 优惠价
        String _original = "";
        // An empty original leaves _original empty; the text then ends with the separator, and the
        // original-price spans below are skipped.
        if (!TextUtils.isEmpty(original)) {
            _original = "￥" + removeDecimal(original);// 原价
        }
        String content = (TextUtils.isEmpty(title) ? "" : title) +
                _promotion + (showOrginal ? "\n" : " ") + _original;
        SpannableStringBuilder unit = new SpannableStringBuilder(content);
        // 优惠价格 起始位置
        int start = content.indexOf(_promotion);
        unit.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4642")), start,
                start + _promotion.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        unit.setSpan(new AbsoluteSizeSpan((int) (size1 * DENSITY)), start,
                start + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        unit.setSpan(new AbsoluteSizeSpan((int) (size2 * DENSITY)), start + 1,
                start + _promotion.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        unit.setSpan(new StyleSpan(Typeface.BOLD), start + 1,
                start + _promotion.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 原价 起始位置
        if (!TextUtils.isEmpty(_original)) {
            // lastIndexOf keeps an original price equal to the promotion amount from matching
            // inside the promotion text at the start.
            start = content.lastIndexOf(_original);
            unit.setSpan(new ForegroundColorSpan(Color.parseColor("#A1A1A1")), start,
                    start + _original.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            unit.setSpan(new StrikethroughSpan(), start, start + _original.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            unit.setSpan(new AbsoluteSizeSpan((int) (size3 * DENSITY)), start, start + _original.length
                    (), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            unit.setSpan(new TypefaceSpan("default"), start, start + _original.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return unit;
    }
}
