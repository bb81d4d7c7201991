/*
 * Lets callers drive the WheelView with plain string lists: setItems wraps the list in an
 * AlertwheelAdapter, the constructor turns cyclic scrolling on, and getSelectedItem returns
 * whatever the wheel reports as its current item.
 */
package com.fenrevex.zerodiners.view.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fenrevex.zerodiners.view.NewWheelView.AlertwheelAdapter;
import com.fenrevex.zerodiners.view.NewWheelView.WheelView;

import java.util.List;

/**
 * 文字列表的滚轮，默认首尾循环，setNotLoop 后不循环。
 */
public class LoopView extends WheelView {

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCyclic(true);
    }

    public void setItems(List<String> items) {
        setAdapter(new AlertwheelAdapter(items));
    }

    public void setNotLoop() {
        setCyclic(false);
    }

    public int getSelectedItem() {
        return getCurrentItem();
    }
}
