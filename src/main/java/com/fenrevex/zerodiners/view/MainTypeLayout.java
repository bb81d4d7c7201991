/*
 * Shows a list of GetClassesModel entries as tappable chips inside an AutoBaseLayout and keeps at
 * most one chip selected. setHotSearch stores the list, and notifyDataSetChanged rebuilds every
 * chip from it with the first chip selected. onClick then moves or clears the selection and
 * reports the result to the OnTagClickListener. lastview holds the chip that was last selected or
 * tapped, and onClick uses it to unselect the previous chip.
 */
package com.fenrevex.zerodiners.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.bean.GetClassesModel;

import java.util.List;

public class MainTypeLayout extends AutoBaseLayout implements View.OnClickListener {

    private OnTagClickListener mOnTagClickListener;

    /**
     * The chip that onClick unselects when another chip is picked. It is set to the first chip on
     * each rebuild and to the tapped chip on each handled click.
     */
    private View lastview;
    /**
     * Held by reference, not copied, so changes to the caller's list show only after
     * notifyDataSetChanged runs again.
     */
    private List<GetClassesModel> searchStringList;

    public MainTypeLayout(Context context) {
        super(context);
        init();
    }

    public MainTypeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public MainTypeLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainTypeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
    }

    @Override
    public void onClick(View view) {
        // Chips carry their model under R.id.tag_key, and views without one are ignored. Selection
        // only changes while a listener is set, because all the state handling sits inside that
        // check.
        Object tag = view.getTag(R.id.tag_key);
        if (tag instanceof GetClassesModel) {
            if (mOnTagClickListener != null) {
                GetClassesModel searCh = (GetClassesModel) tag;
                // Example: chips A (selected) and B. Tapping B unselects A, selects B and reports
                // B's model. Tapping B again unselects it and reports null, so the listener learns
                // that nothing is chosen.
                if (view.isSelected()) {
                    view.setSelected(false);
                    mOnTagClickListener.onTagClick(view, null );
                } else {
                    if (lastview != null) {
                        lastview.setSelected(false);
                    }
                    view.setSelected(true);
                    mOnTagClickListener.onTagClick(view, searCh);
                }
                lastview = view;

            }
        }
    }

    public void setHotSearch(List<GetClassesModel> commodityTypes) {
        searchStringList = commodityTypes;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // The old chips and their selection are dropped here, and the rebuilt first chip starts
        // selected.
        this.removeAllViews();
        if (searchStringList != null) {
            for(int i=0;i<searchStringList.size();i++) {
                inflateChildView(searchStringList.get(i),i==0);
            }
        }
    }

    private void inflateChildView(GetClassesModel model , boolean isfirst) {
        if (model != null) {
            TextView textView = new TextView(getContext());
            textView.setText(model.getName());
            textView.setTextColor(getResources().getColorStateList(R.color.textcolor_select));
            int horizontalPaddingtext = (int) getResources().getDimension(R.dimen.dp_8);
            int verticalPaddint_text = (int) getResources().getDimension(R.dimen.dp_2);
            textView.setPadding(horizontalPaddingtext, verticalPaddint_text, horizontalPaddingtext, verticalPaddint_text);
            textView.setBackgroundResource(R.drawable.btn_search_grelight);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_14));
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            // The wrapper, not the text, takes the click and the tag, so onClick reads the model
            // from it. setSelected on this ViewGroup also reaches the TextView child, so the
            // child's color state list can follow the selection.
            relativeLayout.setOnClickListener(this);
            relativeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            relativeLayout.setTag(R.id.tag_key,model);
            relativeLayout.setGravity(Gravity.CENTER);
            int horizontalPadding = (int) getResources().getDimension(R.dimen.dp_5);
            int verticalPadding = (int) getResources().getDimension(R.dimen.dp_7);
            relativeLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            relativeLayout.addView(textView);

            if(isfirst) {
                relativeLayout.setSelected(true);
                lastview = relativeLayout;
            } else {
                relativeLayout.setSelected(false);
            }

            this.addView(relativeLayout);
        }
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.mOnTagClickListener = onTagClickListener;
    }

    public interface OnTagClickListener {
        /**
         * data is null when the tap cleared the selection.
         */
        void onTagClick(View view, GetClassesModel  data);
    }
}
