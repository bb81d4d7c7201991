/*
 * A ListView that measures itself as tall as all of its rows, so that an outer scrolling list can
 * hold it whole.
 */
package com.fenrevex.zerodiners.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不自己滚动、不取焦点的 ListView：高度量成全部行的高度，用于嵌在另一个列表的头部或尾部里。
 */
public class ListViewScrollView extends ListView {

    public ListViewScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 焦点留给外层列表：两者在每次布局时互相抢焦点，各自请求重新布局，画面就停住了
        setFocusable(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large limit makes ListView add up the height of every row;
        // the right shift by two keeps the size inside MeasureSpec's size bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
