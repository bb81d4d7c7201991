/*
 * A letter index drawn as equal-height slots that fill the padded height. A touch anywhere in the
 * view maps its y position to a slot, clamped to the first or last. mChoose records the slot under
 * the finger; it is highlighted in onDraw and decides whether the listener fires. Lifting or
 * cancelling clears it and the background tint.
 */
package com.fenrevex.zerodiners.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排的索引条（如 A-Z）。手指按下或滑过某个索引时回调一次该索引，按住时索引条加深背景。
 * 只回调 setIndexItems 给出的字符串。
 */
public class SideBar extends View {

    private String[] mIndexItems = new String[0];
    /**
     * -1 means no slot is selected, so the first slot touched always fires.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectIndexItemListener mOnSelectIndexItemListener;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexItems(String... items) {
        // A null argument becomes an empty array, so the drawing and touch code never see null.
        mIndexItems = items == null ? new String[0] : items;
        // Resetting the choice keeps an old index from pointing into the new array.
        mChoose = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndexItems.length == 0) {
            return;
        }
        // Example: 520 px of height with no padding and 26 letters gives 20 px slots.
        float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / mIndexItems.length;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < mIndexItems.length; i++) {
            // The slot under the finger is orange; the others are grey.
            mPaint.setColor(i == mChoose ? Color.parseColor("#ff6600") : Color.parseColor("#666666"));
            float centerY = getPaddingTop() + itemHeight * i + itemHeight / 2;
            canvas.drawText(mIndexItems[i], getWidth() / 2f, centerY - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on DOWN means this view receives no more events from that gesture.
        if (mIndexItems.length == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The tint is set on every DOWN and MOVE; the default branch clears it.
                setBackgroundColor(Color.parseColor("#22000000"));
                float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / mIndexItems.length;
                // Example: with 20 px slots, y = 105 gives slot 5.
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
                // A finger above or below the letters still picks the first or last one.
                index = Math.max(0, Math.min(index, mIndexItems.length - 1));
                // 同一个索引只回调一次
                if (index != mChoose) {
                    mChoose = index;
                    invalidate();
                    if (mOnSelectIndexItemListener != null) {
                        mOnSelectIndexItemListener.onSelectIndexItem(mIndexItems[index]);
                    }
                }
                break;
            // Every action other than DOWN and MOVE lands here, including UP and CANCEL.
            default:
                // 抬起后清除选中，下次按同一索引还会回调
                setBackgroundColor(Color.TRANSPARENT);
                mChoose = -1;
                invalidate();
                break;
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener onSelectIndexItemListener) {
        mOnSelectIndexItemListener = onSelectIndexItemListener;
    }

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }
}
