/*
 * A change callback with one overload per wheel type, so every implementation must supply both,
 * even if one stays empty.
 */
package com.fenrevex.zerodiners.view.NewWheelView;

/**
 * 滚轮当前项变化的回调。WheelView 回调第一个方法，WheelALert 回调第二个。
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);

    void onChanged(WheelALert wheel, int oldValue, int newValue);
}
