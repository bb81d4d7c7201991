package com.fenrevex.zerodiners.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 与 ViewPager 联动的标签条。标签取自 Adapter 的 getPageTitle；Adapter 之后再变（例如先绑定空
 * Adapter，数据到了再 notifyDataSetChanged），标签也跟着重建。
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    private PagerAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(ViewPager pager) {
        super.setViewPager(pager);
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = pager.getAdapter();
        mAdapter.registerDataSetObserver(mObserver);
    }
}
