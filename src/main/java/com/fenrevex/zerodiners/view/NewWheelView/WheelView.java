/*
 * A self-drawn vertical picker that keeps one pixel position, mPos, and derives the current item
 * from it. Drags, flings, snapping and programmatic selection all go through setPos. setPos clamps
 * the position unless the wheel is cyclic, rounds it to the nearest row, and notifies every
 * listener through the overridable notifyChanged hook when the row changes. A Scroller runs flings
 * and the short snap animation. computeScroll feeds its positions back into setPos and calls
 * justify when a run ends. Row height is always twice the text size, and it sets both the measured
 * height and the drawing.
 */
package com.fenrevex.zerodiners.view.NewWheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖排显示若干项，中间一项为当前项，上下拖动或甩动选择，停下时对齐到最近的一项。
 * cyclic 时首尾相接。当前项变化时（拖动中也会）通知所有 OnWheelChangedListener。
 */
public class WheelView extends View {

    private static final int CENTER_COLOR = Color.parseColor("#333333");
    private static final int OUTER_COLOR = Color.parseColor("#aaaaaa");
    private static final int LINE_COLOR = Color.parseColor("#dddddd");

    private AlertwheelAdapter mAdapter;
    private int mVisibleItems = 5;
    private boolean mCyclic;
    private int mCurrentItem;
    private int mItemHeight;
    // 滚动位置（像素）：第 i 项居中时为 i * mItemHeight，cyclic 时可超出一圈
    private int mPos;
    /**
     * Listeners are only ever added; each change reaches all of them, in the order they were
     * added.
     */
    private final List<OnWheelChangedListener> mListeners = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching stops a running fling or snap at its current position.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which increases mPos and moves
                // toward later items.
                setPos(mPos + (int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated to match onScroll's direction. A cyclic wheel gets very
                // wide bounds so the fling is effectively unlimited; a non-cyclic one stops at the
                // first or last row.
                int max = (getCount() - 1) * mItemHeight;
                mScroller.fling(0, mPos, 0, (int) -velocityY, 0, 0,
                        mCyclic ? Integer.MIN_VALUE / 2 : 0, mCyclic ? Integer.MAX_VALUE / 2 : max);
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(AlertwheelAdapter adapter) {
        mAdapter = adapter;
        mScroller.forceFinished(true);
        // 新列表更短时当前项退到最后一项
        if (getCount() > 0) {
            // Example: the current item is 30 and the new list has 28 rows; the position becomes
            // 27 * mItemHeight, and listeners hear 30 -> 27.
            setPos(Math.min(mCurrentItem, getCount() - 1) * mItemHeight);
        }
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        // The position is re-derived from the current item without notifying listeners, which also
        // drops any cyclic overshoot.
        mPos = mCurrentItem * mItemHeight;
        invalidate();
    }

    /** 超出范围的下标取最近的一项（-1 即第一项） */
    public void setCurrentItem(int index) {
        if (getCount() == 0) {
            return;
        }
        mScroller.forceFinished(true);
        // Example with 12 items: index 15 selects 11, and -1 selects 0.
        setPos(Math.max(0, Math.min(index, getCount() - 1)) * mItemHeight);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mListeners.add(listener);
    }

    /** 文字大小（像素），行高随之为两倍 */
    public void setTextSize(float size) {
        mPaint.setTextSize(size);
        // Example: 18sp at scaledDensity 3 gives 54 px text and 108 px rows.
        mItemHeight = (int) (size * 2);
        // The item is kept and its pixel position rescaled to the new row height.
        mPos = mCurrentItem * mItemHeight;
        requestLayout();
        invalidate();
    }

    /**
     * Subclasses override this hook to choose which listener overload is called.
     */
    protected void notifyChanged(OnWheelChangedListener listener, int oldValue, int newValue) {
        listener.onChanged(this, oldValue, newValue);
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void setPos(int pos) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        // The non-cyclic range is 0..(count - 1) * mItemHeight. A cyclic position is left
        // unbounded and only wrapped when it is turned into an item.
        mPos = mCyclic ? pos : Math.max(0, Math.min(pos, (count - 1) * mItemHeight));
        // Rounds to the nearest row, then wraps into 0..count-1, including negatives. Example: 12
        // items, 40 px rows, pos -50: -1.25 rounds to -1, and (-1 % 12 + 12) % 12 = 11.
        int item = (Math.round((float) mPos / mItemHeight) % count + count) % count;
        if (item != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = item;
            for (OnWheelChangedListener listener : mListeners) {
                notifyChanged(listener, old, item);
            }
        }
        invalidate();
    }

    /** 停在最近的一项上 */
    private void justify() {
        // Example: 40 px rows and pos 130 give a target of 3 * 40 = 120, so the wheel scrolls back
        // 10 px over 200 ms.
        int target = Math.round((float) mPos / mItemHeight) * mItemHeight;
        if (target != mPos) {
            mScroller.startScroll(0, mPos, 0, target - mPos, 200);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            setPos(mScroller.getCurrY());
            if (mScroller.isFinished()) {
                // A finished fling leads into a snap. When the snap itself finishes, justify finds
                // target == mPos and stops the chain.
                justify();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCount() == 0) {
            return super.onTouchEvent(event);
        }
        // Keeps a parent list or pager from taking over the vertical drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        // The detector runs first so that a fling started by this UP makes the Scroller
        // unfinished. In that case the snap waits for computeScroll instead of running here.
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 108 px rows with 5 visible items ask for 540 px plus padding. resolveSize still
        // respects an EXACTLY or smaller AT_MOST parent spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        int center = Math.round((float) mPos / mItemHeight);
        // The offset lies between -h/2 and h/2. It shifts every row so they move smoothly between
        // whole-row positions.
        float offset = mPos - center * mItemHeight;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // One extra row on each side, 7 in all for 5 visible items, so partly visible rows at the
        // edges are drawn too.
        int half = mVisibleItems / 2 + 1;
        for (int i = center - half; i <= center + half; i++) {
            int index = mCyclic ? (i % count + count) % count : i;
            if (index < 0 || index >= count) {
                continue;
            }
            // Row i sits at (i - center) row heights from the middle. Only the row at index center
            // gets the dark color.
            float y = centerY + (i - center) * mItemHeight - offset;
            mPaint.setColor(i == center ? CENTER_COLOR : OUTER_COLOR);
            // Subtracting the mean of ascent and descent centers the glyphs vertically on y.
            canvas.drawText(mAdapter.getItem(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
        // 当前项上下两条线
        mPaint.setColor(LINE_COLOR);
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mPaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mPaint);
    }
}
