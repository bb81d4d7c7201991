/*
 * Fills the layout with one child per adapter item. An observer on the adapter rebuilds every
 * child when the data changes or is invalidated. No views are reused: each rebuild removes all
 * children and creates new ones.
 */
package com.fenrevex.zerodiners.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

/**
 * 由 Adapter 生成子 View 的流式标签布局。setAdapter 时立即生成全部标签，Adapter 调用
 * notifyDataSetChanged 后全部重建；每次都以 convertView 为 null 调用 getView。
 */
public class TagCloudLayout extends AutoBaseLayout {

    private BaseAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindViews();
        }

        @Override
        public void onInvalidated() {
            bindViews();
        }
    };

    public TagCloudLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            // The observer moves from the old adapter to the new one, so the old adapter can no
            // longer trigger rebuilds.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Passing null clears all children.
        bindViews();
    }

    private void bindViews() {
        removeAllViews();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // getView gets this layout as the parent, and its result is added with addView.
                addView(mAdapter.getView(i, null, this));
            }
        }
    }
}
