/*
 * A RelativeLayout whose height is forced to a fixed fraction of its width, 0.6 by default (a 5:3
 * width-to-height shape). The fraction can be set with the hightWight XML attribute. The children
 * are then measured inside that exact size.
 */
package com.fenrevex.zerodiners.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.fenrevex.zerodiners.R;

public class HightWightFiveThreeLayout extends RelativeLayout {
    /**
     * Height as a fraction of width, read from XML in each constructor.
     */
    float hightWight = 0.6f;

    public HightWightFiveThreeLayout(Context context) {
        super(context);
        readStyleParameters(context, null);
    }

    public HightWightFiveThreeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleParameters(context, attrs);
    }

    public HightWightFiveThreeLayout(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        readStyleParameters(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // The width comes from the parent's spec alone: getDefaultSize with 0 uses the spec size
        // for EXACTLY and AT_MOST and 0 for UNSPECIFIED, so the children play no part in it.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        int childWidthSize = getMeasuredWidth();

        // height is the width scaled by hightWight
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // For example, a width of 500px gives (int) (500 * 0.6) = 300px; the cast truncates any
        // fraction.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (childWidthSize * hightWight), MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void readStyleParameters(Context context, AttributeSet attrs) {
        // With null attrs (the one-argument constructor), no value is found and the 0.6 default is
        // kept.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HightWight_LayoutParams);
        try {
            hightWight = a.getFloat(R.styleable.HightWight_LayoutParams_hightWight, 0.6f);
        } finally {
            a.recycle();
        }
    }

}
