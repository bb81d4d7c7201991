/*
 * Flies a copy of a product image from a start point to the centre of a target view, shrinking and
 * fading it, then removes the copy. getInstance builds a fresh object on every call, and doAnim
 * needs an Activity context because the copy is added to that Activity's decor view.
 */
package com.fenrevex.zerodiners.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 加入购物车动画: 商品图从弹窗飞到购物车按钮。
 * 图片加在 activity 的窗口上, 弹窗关闭后动画照常进行
 */
public class AnimationUtils {

    private static final long DURATION = 600;
    private final Context mContext;

    private AnimationUtils(Context context) {
        mContext = context;
    }

    public static AnimationUtils getInstance(Context context) {
        return new AnimationUtils(context);
    }

    /**
     * @param startLocation 商品图在屏幕上的左上角 [x, y]
     * @param endView       购物车按钮, 图片飞到它的中心并缩小消失
     */
    public void doAnim(Drawable drawable, int[] startLocation, View endView) {
        // Returns silently for a null drawable or a non-Activity context, since there is no window
        // to draw on.
        if (drawable == null || !(mContext instanceof Activity)) {
            return;
        }
        final ViewGroup root = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
        final ImageView image = new ImageView(mContext);
        Drawable.ConstantState state = drawable.getConstantState();
        // A new drawable from the constant state keeps the animated copy's bounds and alpha
        // separate from the original image's.
        image.setImageDrawable(state != null ? state.newDrawable() : drawable);
        // 60dp converted to pixels; for example, density 3 gives 180px.
        int size = (int) (60 * mContext.getResources().getDisplayMetrics().density);
        root.addView(image, new FrameLayout.LayoutParams(size, size));
        image.setX(startLocation[0]);
        image.setY(startLocation[1]);

        int[] endLocation = new int[2];
        endView.getLocationInWindow(endLocation);
        image.animate()
                .x(endLocation[0] + (endView.getWidth() - size) / 2f)
                .y(endLocation[1] + (endView.getHeight() - size) / 2f)
                .scaleX(0.2f).scaleY(0.2f).alpha(0.5f)
                .setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the copy at the end keeps leftover images from building up in
                        // the decor view.
                        root.removeView(image);
                    }
                });
    }
}
