/*
 * Holds only the picker-type enum that the WheelTime constructor takes.
 */
package com.fenrevex.zerodiners.view.NewWheelView;

/**
 * 时间选择的类型，交给 WheelTime。
 */
public class TimePopupWindow {

    public enum Type {
        // 年、月、日
        YEAR_MONTH_DAY
    }
}
