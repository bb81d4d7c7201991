/*
 * Adds no behavior to ExpandableListView; it only provides the two-argument constructor, which is
 * the one used when the view is inflated from an XML layout.
 */
package com.fenrevex.zerodiners.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 放在 PullToRefreshLayout 里的 ExpandableListView；是否滚到顶、到底由 PullToRefreshLayout 通过
 * canScrollVertically 判断。
 */
public class pullableExpandableListview extends ExpandableListView {

    public pullableExpandableListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
