/*
 * Lays out children in rows that wrap when the next child does not fit, with a density-scaled gap
 * between items and between rows. onMeasure and onLayout run the same wrapping rule: onMeasure
 * measures each visible child and sums the row heights, and onLayout places children using those
 * measured sizes against the final width. Both loops have to stay in step, or children will land
 * outside the measured size.
 */
package com.fenrevex.zerodiners.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的流式布局：子 View 从左到右排列，放不下时换到下一行，行与行、项与项之间留 8dp。
 * wrap_content 的高度是所有行高之和。
 */
public class AutoBaseLayout extends ViewGroup {

    private int mSpacing;

    public AutoBaseLayout(Context context) {
        super(context);
        init();
    }

    public AutoBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AutoBaseLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // 8dp in pixels, e.g. density 2 gives 16 and density 3 gives 24; the cast truncates
        // fractions.
        mSpacing = (int) (getResources().getDisplayMetrics().density * 8);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // 宽度不受限时一行排到底
        int maxRight = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // 本行已有子 View 且放不下时换行
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            // Tracks the widest right edge without the trailing spacing; in that example it is
            // 256.
            usedWidth = Math.max(usedWidth, x + w);
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
        setMeasuredDimension(resolveSize(usedWidth + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the actual width given at layout, so rows wrap at the same points as in onMeasure
        // when the measured width was kept.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
