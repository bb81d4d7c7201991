/*
 * Draws one dot per adapter page of a bound ViewPager and tracks the selected page by registering
 * itself as that pager's page-change listener. setViewPager moves the registration to the new
 * pager and reads its starting page. onMeasure sizes the row from the adapter count, and onDraw
 * highlights the dot whose index matches the stored page. Each pager callback updates the
 * indicator first and is then passed on to the optional outside listener.
 */
package com.fenrevex.zerodiners.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager 的圆点指示器：每页一个圆点，当前页为主色。自己监听 ViewPager 的翻页，
 * 并把翻页事件转给 setOnPageChangeListener 设置的监听。可以重复绑定。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3dp radius converted to pixels; dot spacing, row width and height are all multiples of
        // it.
        mRadius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager view) {
        // Unregistering from the previous pager first keeps its page changes from still moving
        // this indicator after it is rebound.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        // The view must not be null, because it is used right away.
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        // The new pager may have a different page count, which changes the measured width, so a
        // new layout pass is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Gives zero pages when no pager is bound or the pager has no adapter, so measuring and
     * drawing produce an empty row instead of failing.
     */
    private int getCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes 4 radii of width. For example, 5 pages at a 6px radius give 120px plus
        // padding, and resolveSize then applies the parent's limits.
        int width = (int) (getPaddingLeft() + getPaddingRight() + getCount() * mRadius * 4);
        int height = (int) (getPaddingTop() + getPaddingBottom() + mRadius * 4);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        // 圆点间距为 4 倍半径，整排居中
        float spacing = mRadius * 4;
        // Center of the first dot. For example, a width of 200, 5 dots and a spacing of 24 give
        // (200 - 120) / 2 + 12 = 52.
        float left = (getWidth() - count * spacing) / 2f + spacing / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mCurrentPage ? Color.parseColor("#ff6600") : Color.parseColor("#cccccc"));
            canvas.drawCircle(left + i * spacing, cy, mRadius, mPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a change of selection moves the highlight; scroll offsets are passed on but never
        // redraw the dots.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
