/*
 * A WheelView that sends change notifications to the WheelALert overload of the listener.
 */
package com.fenrevex.zerodiners.view.NewWheelView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 弹框里用的滚轮，与 WheelView 相同，只是回调 OnWheelChangedListener 的 WheelALert 方法。
 */
public class WheelALert extends WheelView {

    public WheelALert(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void notifyChanged(OnWheelChangedListener listener, int oldValue, int newValue) {
        // Here `this` has the static type WheelALert, so overload resolution selects the second
        // onChanged.
        listener.onChanged(this, oldValue, newValue);
    }
}
