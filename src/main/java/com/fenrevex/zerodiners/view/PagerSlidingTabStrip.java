/*
 * Extends the library's tab strip so tabs follow later adapter changes. setViewPager registers a
 * DataSetObserver that rebuilds the tabs on each change. It also wraps the pager listener that the
 * superclass installed, read back by reflection, so that a scroll reported before the rebuild
 * first brings the tab count in line. The pager must already have an adapter when this is called.
 */
package com.fenrevex.zerodiners.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.lang.reflect.Field;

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
            // Calling setViewPager again moves the observer to the new adapter instead of leaving
            // it registered on the old one.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = pager.getAdapter();
        mAdapter.registerDataSetObserver(mObserver);
        // Adapter 变化时 ViewPager 先收到通知并回调滚动, 那时标签还没重建: 先补齐标签再交给原来的监听
        final ViewPager.OnPageChangeListener tabsListener;
        try {
            // The superclass keeps its pager listener in a private field named pageListener. If
            // that field cannot be read, the call fails with IllegalStateException.
            Field field = com.astuetz.PagerSlidingTabStrip.class.getDeclaredField("pageListener");
            field.setAccessible(true);
            tabsListener = (ViewPager.OnPageChangeListener) field.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // This replaces the listener the superclass just set on the pager. All three callbacks
        // still reach it through the wrapper.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The strip's first child holds one view per tab. A mismatch with the page count
                // means the adapter changed and the tabs have not been rebuilt yet.
                if (((ViewGroup) getChildAt(0)).getChildCount() != mAdapter.getCount()) {
                    notifyDataSetChanged();
                }
                tabsListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                tabsListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                tabsListener.onPageScrollStateChanged(state);
            }
        });
    }
}
