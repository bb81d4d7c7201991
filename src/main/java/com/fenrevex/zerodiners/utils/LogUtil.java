/*
 * Static logging gate: setLogOutputParameter sets three volatile fields, and every log method asks
 * isOutput before calling android.util.Log. Nothing prints until debug is set to true.
 */
package com.fenrevex.zerodiners.utils;

import android.util.Log;

/**
 * 日志工具, 由 ZeroDinersApplication 设置是否输出、输出哪类 tag 和最低级别
 */
public final class LogUtil {

    public enum TagType {
        // 所有日志
        ALL,
        // 只输出带自定义 tag 的日志
        CUSTOM,
        // 只输出默认 tag 的日志
        DEFAULT
    }

    public enum Level {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    private static final String DEFAULT_TAG = "ZeroDiners";

    private static volatile boolean sDebug = false;
    private static volatile TagType sTagType = TagType.ALL;
    private static volatile Level sLevel = Level.VERBOSE;

    private LogUtil() {
    }

    public static void setLogOutputParameter(boolean debug, TagType tagType, Level level) {
        sDebug = debug;
        sTagType = tagType;
        sLevel = level;
    }

    private static boolean isOutput(Level level, boolean customTag) {
        // Level order is the enum order, so with sLevel set to WARN (ordinal 3) a DEBUG call
        // (ordinal 1) is dropped while ERROR (ordinal 4) passes.
        if (!sDebug || level.ordinal() < sLevel.ordinal()) {
            return false;
        }
        // Methods without a tag count as default-tag calls, so under CUSTOM the one-argument e and
        // d print nothing.
        switch (sTagType) {
            case CUSTOM:
                return customTag;
            case DEFAULT:
                return !customTag;
            default:
                return true;
        }
    }

    public static void e(String msg) {
        if (isOutput(Level.ERROR, false)) {
            // String.valueOf turns a null message into "null" instead of passing null to Log.
            Log.e(DEFAULT_TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (isOutput(Level.DEBUG, false)) {
            Log.d(DEFAULT_TAG, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isOutput(Level.DEBUG, true)) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (isOutput(Level.DEBUG, true)) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }
}
