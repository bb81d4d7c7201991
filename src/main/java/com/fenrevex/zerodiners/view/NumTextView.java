/*
 * A text view that loads the din_conden.TTF font from the assets when each instance is built and
 * uses it as its typeface.
 */
package com.fenrevex.zerodiners.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.fenrevex.zerodiners.utils.LogUtil;

public class NumTextView extends AppCompatTextView {
    public NumTextView(Context context) {
        super(context);
        init(context);
    }

    public NumTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // If the asset cannot be loaded, the error is logged and the view keeps its default
        // typeface, so construction does not fail.
        try {
            Typeface type = Typeface.createFromAsset(context.getAssets(), "din_conden.TTF");
            setTypeface(type);
        } catch (Exception e) {
            LogUtil.e(e.toString());
            e.printStackTrace();
        }

    }
}
