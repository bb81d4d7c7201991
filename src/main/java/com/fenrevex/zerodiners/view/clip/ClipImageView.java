/*
 * A crop view that centers a square frame and keeps the image covering it. Every change goes
 * through mMatrix: fit sets the starting scale on layout, pinch scales about the focus point, and
 * drags follow the finger centroid. applyMatrix then scales and shifts the image back over the
 * frame before giving the matrix to ImageView. clip replays the same matrix onto a bitmap the size
 * of the frame, so the result matches what is shown inside the frame.
 */
package com.fenrevex.zerodiners.view.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 头像裁剪：中间一个正方形框，图片可双指缩放、单指拖动，但始终盖满方框（最多放大到初始的 4 倍）。
 * clip() 返回方框里的图像。
 */
public class ClipImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;
    private final Matrix mMatrix = new Matrix();
    private final RectF mFrame = new RectF();
    private final RectF mTemp = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector mScaleDetector;
    // 图片换了或尺寸变了，布局时重新铺满方框
    private boolean mFitted;
    /**
     * The cover scale from the last fit. Pinching is capped at four times this value.
     */
    private float mFitScale;
    private float mLastX, mLastY;
    /**
     * The finger count last used as the drag origin. 0 means the next touch starts a new origin.
     */
    private int mLastPointerCount;

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Only zooming in is capped here. Zooming out too far is undone by applyMatrix,
                // which scales back up to cover the frame.
                float factor = Math.min(detector.getScaleFactor(), mFitScale * MAX_ZOOM / scale);
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image needs a fresh fit on the next layout, because the old scale and offset
        // belong to the previous image.
        mFitted = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float margin = 16 * getResources().getDisplayMetrics().density;
        // Example: 1080x1920 at density 3 gives a 48 px margin, a 984 px side, and a frame from
        // (48, 468) to (1032, 1452).
        float side = Math.min(getWidth(), getHeight()) - 2 * margin;
        float l = (getWidth() - side) / 2f;
        float t = (getHeight() - side) / 2f;
        // The frame is reset only when the size changed or a fit is pending, so ordinary relayouts
        // keep the user's pan and zoom.
        if (changed || !mFitted) {
            mFrame.set(l, t, l + side, t + side);
            fit();
        }
    }

    /** 按方框铺满并居中 */
    private void fit() {
        Drawable d = getDrawable();
        if (d == null || mFrame.isEmpty() || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The larger of the two ratios makes the image cover the frame. Example: a 2000x1000 image
        // in a 984 px frame gives max(0.492, 0.984) = 0.984, or 1968x984 px.
        mFitScale = Math.max(mFrame.width() / d.getIntrinsicWidth(), mFrame.height() / d.getIntrinsicHeight());
        mMatrix.setScale(mFitScale, mFitScale);
        // Centers the scaled image on the frame. In the example above that is 540 - 984 = -444 on
        // x and 960 - 492 = 468 on y.
        mMatrix.postTranslate(mFrame.centerX() - d.getIntrinsicWidth() * mFitScale / 2,
                mFrame.centerY() - d.getIntrinsicHeight() * mFitScale / 2);
        mFitted = true;
        applyMatrix();
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // The matrix only ever holds a uniform scale and a translation, so MSCALE_X is the zoom.
        return values[Matrix.MSCALE_X];
    }

    /** 把图片限制在盖满方框的位置上，再交给 ImageView */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        mTemp.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(mTemp);
        // If the mapped image is smaller than the frame on either axis, it is first scaled about
        // the frame center until both sides cover it.
        if (mTemp.width() < mFrame.width() || mTemp.height() < mFrame.height()) {
            float s = Math.max(mFrame.width() / mTemp.width(), mFrame.height() / mTemp.height());
            mMatrix.postScale(s, s, mFrame.centerX(), mFrame.centerY());
            mTemp.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(mTemp);
        }
        // A gap on the left is closed by moving left, and a gap on the right by moving right. An
        // image at least as large as the frame cannot have both, so one shift is enough. dy works
        // the same way.
        float dx = mTemp.left > mFrame.left ? mFrame.left - mTemp.left
                : mTemp.right < mFrame.right ? mFrame.right - mTemp.right : 0;
        float dy = mTemp.top > mFrame.top ? mFrame.top - mTemp.top
                : mTemp.bottom < mFrame.bottom ? mFrame.bottom - mTemp.bottom : 0;
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // 拖动跟随所有手指的中点，手指数变化时重新取起点
        float x = 0, y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // Re-basing when the finger count changes stops the image from jumping by the distance
        // between the old and new centroids.
        if (count != mLastPointerCount) {
            mLastX = x;
            mLastY = y;
            mLastPointerCount = count;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // During a pinch, the centroid movement also pans the image, after the detector
                // has applied its scale.
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                applyMatrix();
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to 0 makes the next DOWN, with count 1, take a fresh origin.
                mLastPointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 方框外半透明遮罩，方框白边
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#99000000"));
        // Four bands cover the area outside the frame: full-width strips above and below, and side
        // strips only between frame.top and frame.bottom, so no area is darkened twice.
        canvas.drawRect(0, 0, getWidth(), mFrame.top, mPaint);
        canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mPaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
        canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(mFrame, mPaint);
    }

    /**
     * @return 方框内的图像，边长为方框边长（像素）
     */
    public Bitmap clip() {
        // Call this after layout. Before then the frame is empty, and Bitmap.createBitmap rejects
        // a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap((int) mFrame.width(), (int) mFrame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Moving the canvas by the frame's top-left corner maps the frame onto the bitmap at (0,
        // 0). The view matrix then places the drawable exactly as it appears on screen.
        canvas.translate(-mFrame.left, -mFrame.top);
        canvas.concat(mMatrix);
        if (getDrawable() != null) {
            getDrawable().draw(canvas);
        }
        return bitmap;
    }
}
