/*
 * Shows a list of CommodityType items as selectable chips inside the parent AutoBaseLayout. Each
 * list change rebuilds every child through notifyDataSetChanged, which wraps the item's name in a
 * TextView inside a clickable RelativeLayout tagged with the item under R.id.tag_key. A click
 * toggles the item's selected flag, clears it on every other chip, then tells the listener. At
 * most one chip stays selected. Selection lives in the CommodityType objects, so a rebuild keeps
 * it.
 */
package com.fenrevex.zerodiners.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.bean.CommodityType;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AutoLayout extends AutoBaseLayout implements View.OnClickListener {

    /**
     * Held by reference, not copied: addCommodityType and removeCommodityType change the caller's
     * list directly.
     */
    private List<CommodityType> mCommodityTypes;
    private OnTagClickListener mOnTagClickListener;

    public AutoLayout(Context context) {
        super(context);
        init();
    }

    public AutoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AutoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

    }

    @Override
    public void onClick(View view) {
        // Selection only changes when a listener is set; with none, taps are ignored entirely.
        Object o = view.getTag(R.id.tag_key);
        if (o instanceof CommodityType) {
            if (mOnTagClickListener != null) {
                CommodityType commodityType = (CommodityType) o;
                // Toggling means a tap on the already selected chip deselects it, so the listener
                // can receive an item whose selected flag is false.
                commodityType.selected = !commodityType.selected;
                view.setSelected(commodityType.selected);
                changeAllViewStatus(view);
                mOnTagClickListener.onTagClick(view, commodityType);
            }
        }
    }

    /**
     * The clicked view is skipped by identity; every other child tagged with a CommodityType is
     * set unselected in both the model and the view.
     */
    public void changeAllViewStatus(View view) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (view != childView) {
                Object o = childView.getTag(R.id.tag_key);
                if (o instanceof CommodityType) {

                    ((CommodityType) o).selected = false;
                    childView.setSelected(((CommodityType) o).selected);
                }
            }

        }
    }

    public void setCommodityTypes(List<CommodityType> commodityTypes) {
        mCommodityTypes = commodityTypes;
        notifyDataSetChanged();
    }

    public void addCommodityType(int index, CommodityType commodityType) {
        // Does nothing until a list has been set with setCommodityTypes.
        if ((commodityType != null) && (mCommodityTypes != null)) {
            // Out-of-range indexes are clamped rather than rejected: with 3 items, index 5 appends
            // at the end and index -2 inserts at position 0.
            if (index < mCommodityTypes.size()) {
                if (index <= 0) {
                    index = 0;
                }
                mCommodityTypes.add(index, commodityType);
            } else {
                mCommodityTypes.add(commodityType);
            }
            notifyDataSetChanged();
        }
    }

    public void removeCommodityType(CommodityType commodityType) {
        // Removes only the first equal element from the list and only the first child tagged with
        // this same instance (== comparison). It removes that one view instead of rebuilding all
        // the chips.
        mCommodityTypes.remove(commodityType);
        // child views carry their type under R.id.tag_key, not as the plain tag
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag(R.id.tag_key) == commodityType) {
                removeViewAt(i);
                break;
            }
        }
    }

    public void notifyDataSetChanged() {
        // Every rebuild discards all chips and gives each item a fresh view id through
        // autoGenerateViewId.
        removeAllViews();
        if (mCommodityTypes != null) {
            for (CommodityType commodityType : mCommodityTypes) {
                inflateChildView(commodityType);
            }
        }
    }

    private void inflateChildView(CommodityType commodityType) {
        if (commodityType != null) {

            TextView textView = new TextView(getContext());
            // The generated id is written back into the item so callers can find its TextView
            // later.
            commodityType.resId = autoGenerateViewId();
            textView.setId(commodityType.resId);
            textView.setText(commodityType.name);
            textView.setSelected(commodityType.selected);
            // A colour state list, so the text colour follows the selected state set on the view.
            textView.setTextColor(getResources().getColorStateList(R.color.textcolor2));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_14));

            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            relativeLayout.setOnClickListener(this);
            relativeLayout.setTag(R.id.tag_key, commodityType);
            relativeLayout.setSelected(commodityType.selected);
            relativeLayout.setGravity(Gravity.CENTER);
            relativeLayout.setMinimumWidth((int) getResources().getDimension(R.dimen.dp_100));
            int padding_w = (int) getResources().getDimension(R.dimen.dp_10);
            int padding_h = (int) getResources().getDimension(R.dimen.dp_7);
            relativeLayout.setPadding(padding_w, padding_h, padding_w, padding_h);
            relativeLayout.setBackgroundResource(R.drawable.type_selector);

            relativeLayout.addView(textView);

            addView(relativeLayout);
        }
    }


    /**
     * Static, so the ids come from one counter shared by every AutoLayout in the process.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Compare-and-set loop: it reads the counter, computes the next value and retries if another
     * thread changed the counter in between. It returns the value it read, so with the counter at
     * 5 it returns 5 and stores 6. After 0x00FFFFFF it stores 1, keeping returned ids in
     * 1..0x00FFFFFF.
     */
    private int autoGenerateViewId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public interface OnTagClickListener {
        void onTagClick(View view, CommodityType commodityType);
    }
}
