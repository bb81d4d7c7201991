/*
 * Shows hot search keys as tappable chips inside an AutoBaseLayout and reports each tapped key to
 * an OnTagClickListener. setHotSearch takes GetHotKeyModel entries as given, and
 * setHotSearchString wraps plain strings into them. Both rebuild the chips through
 * notifyDataSetChanged. Chips keep no selection of their own; a key whose special field is "1" is
 * drawn selected in the yellow color from the start.
 */
package com.fenrevex.zerodiners.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.bean.GetHotKeyModel;

import java.util.ArrayList;
import java.util.List;

public class SearchAotuLayout extends AutoBaseLayout implements View.OnClickListener {

    private OnTagClickListener mOnTagClickListener;

    /**
     * Held by reference when set through setHotSearch, but built fresh by setHotSearchString.
     */
    private List<GetHotKeyModel> searchStringList;

    public SearchAotuLayout(Context context) {
        super(context);
        init();
    }

    public SearchAotuLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public SearchAotuLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SearchAotuLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
    }

    @Override
    public void onClick(View view) {
        // Every tap on a chip is reported with its model, including repeated taps on the same
        // chip, and no selection changes here.
        Object tag = view.getTag(R.id.tag_key);
        if (tag instanceof GetHotKeyModel) {
            if (mOnTagClickListener != null) {
                GetHotKeyModel searCh = (GetHotKeyModel) tag;
                mOnTagClickListener.onTagClick(view, searCh );
            }
        }
    }

    public void setHotSearch(List<GetHotKeyModel> commodityTypes) {
        searchStringList = commodityTypes;
        notifyDataSetChanged();
    }

    public void setHotSearchString(List<String> strings) {
        searchStringList = new ArrayList<>();
        for(int i=0;i<strings.size();i++) {
            // Each string becomes a model with "0" as its second constructor argument. The order
            // is kept, so the chips appear in the same order as the strings.
            searchStringList.add(new GetHotKeyModel(strings.get(i),"0"));
        }
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // All chips are removed first, so each call shows exactly the current list. Null entries
        // are skipped.
        this.removeAllViews();
        if (searchStringList != null) {
            for (GetHotKeyModel string : searchStringList) {
                inflateChildView(string);
            }
        }
    }

    private void inflateChildView(GetHotKeyModel model) {
        if (model != null) {
            TextView textView = new TextView(getContext());
            textView.setText(model.name);
            int horizontalPaddingtext = (int) getResources().getDimension(R.dimen.dp_8);
            int verticalPaddint_text = (int) getResources().getDimension(R.dimen.dp_2);
            textView.setPadding(horizontalPaddingtext, verticalPaddint_text, horizontalPaddingtext, verticalPaddint_text);
            textView.setBackgroundResource(R.drawable.btn_search_gre);
            // TextUtils.equals also accepts a null special and treats it like any value other than
            // "1": default color, not selected.
            if (TextUtils.equals("1", model.special)) {
                textView.setTextColor(getResources().getColorStateList(R.color.textcolor_yellow));
                textView.setSelected(true);
            } else {
                textView.setTextColor(getResources().getColorStateList(R.color.textcolor4));
                textView.setSelected(false);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_14));
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            relativeLayout.setOnClickListener(this);
            // The tag and the click handler sit on the wrapper, which is the view onClick reads
            // the model from.
            relativeLayout.setTag(R.id.tag_key,model);
            relativeLayout.setGravity(Gravity.CENTER);
            int horizontalPadding = (int) getResources().getDimension(R.dimen.dp_5);
            int verticalPadding = (int) getResources().getDimension(R.dimen.dp_7);
            relativeLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            relativeLayout.addView(textView);
            this.addView(relativeLayout);
        }
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.mOnTagClickListener = onTagClickListener;
    }

    public interface OnTagClickListener {
        void onTagClick(View view, GetHotKeyModel  data);
    }
}
