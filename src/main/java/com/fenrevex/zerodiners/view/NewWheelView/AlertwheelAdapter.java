/*
 * Holds the text rows of one wheel. The row count comes from the list itself, and a null list
 * counts as zero rows.
 */
package com.fenrevex.zerodiners.view.NewWheelView;

import java.util.List;

/**
 * 滚轮的文字列表。
 */
public class AlertwheelAdapter {

    private final List<String> mItems;

    public AlertwheelAdapter(List<String> items) {
        mItems = items;
    }

    /**
     * @param length 调用方传入的列表长度；项数总是取自列表本身
     */
    public AlertwheelAdapter(List<String> items, int length) {
        this(items);
    }

    public int getItemsCount() {
        return mItems == null ? 0 : mItems.size();
    }

    public String getItem(int index) {
        // WheelView only asks for indexes it has first wrapped or checked against 0..count-1.
        return mItems.get(index);
    }
}
