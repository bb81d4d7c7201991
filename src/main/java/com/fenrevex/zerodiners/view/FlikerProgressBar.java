package com.fenrevex.zerodiners.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenrevex.zerodiners.R;

/**
 * 圆角下载进度条：已下载部分填色，中间显示“下载中 n%”，finishLoad 后填满并显示“下载完成”。
 */
public class FlikerProgressBar extends View {

    /**
     * Border, fill and text colour.
     */
    private static final int COLOR = Color.parseColor("#ff6600");
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;
    private boolean mFinished;

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 2.5 times the text size, e.g. 14sp at scaled density 3 gives 42px text and a
        // 105px bar.
        int height = (int) (mPaint.getTextSize() * 2.5f);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /**
     * @param progress 百分比，0 到 100
     */
    public void setProgress(int progress) {
        // Clamped into 0..100, so 120 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(progress, 100));
        invalidate();
    }

    public void finishLoad() {
        // mFinished is never reset in this class, so the finished text stays for the rest of the
        // view's life.
        mFinished = true;
        mProgress = 100;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getResources().getDisplayMetrics().density;
        float radius = getHeight() / 2f;
        // Insetting by the stroke width keeps the border from being cut off at the view edges; a
        // radius of half the height rounds the ends into semicircles.
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // 边框
        mPaint.setColor(COLOR);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // 已完成部分
        mPaint.setStyle(Paint.Style.FILL);
        canvas.save();
        // Only the left share of the width is filled, e.g. width 400 at 30% clips at x=120.
        canvas.clipRect(0, 0, getWidth() * mProgress / 100f, getHeight());
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        canvas.restore();
        // 文字在填色部分上为白色，其余为主色
        String text = mFinished ? getContext().getString(R.string.fliker_finished)
                : getContext().getString(R.string.fliker_downloading, mProgress);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Shifting by the midpoint of ascent and descent centres the text vertically around the
        // bar's middle.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
        // The text is centred, so from 50% the fill reaches its middle and white stays readable
        // there.
        mPaint.setColor(mProgress >= 50 ? Color.WHITE : COLOR);
        canvas.drawText(text, getWidth() / 2f, baseline, mPaint);
    }
}
