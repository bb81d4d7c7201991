/*
 * Lists countries for the user to pick from, showing each name in Chinese or English by the device
 * language. It marks the country whose English name matches the one saved in SpManager. The saved
 * choice is read again on every bind, so after it changes a notifyDataSetChanged is enough to move
 * the mark.
 */
package com.fenrevex.zerodiners.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.bean.GetHomeModel;
import com.fenrevex.zerodiners.utils.LanguageUtil;
import com.fenrevex.zerodiners.utils.SpManager;

import java.util.ArrayList;
import java.util.List;

public class SelectLocationAdapter extends BaseAdapter {
    private Context mContext;
    private List<GetHomeModel.Country> mCountries;

    public SelectLocationAdapter(Context context, ArrayList<GetHomeModel.Country> countries) {
        mContext = context;
        // The constructor keeps the given list itself, not a copy; a null list gives an empty
        // adapter through the null checks below.
        mCountries = countries;
        Log.d("SelectLocationAdapter", "countries:" + countries);
    }

    @Override
    public int getCount() {
        return mCountries != null ? mCountries.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mCountries != null ? mCountries.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_location, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Guards against a position beyond the list; in that case the recycled row keeps its
        // earlier text.
        if (mCountries != null && position < mCountries.size()) {
            viewHolder.textView.setText(LanguageUtil.MachineLanguageIsCH() ? mCountries.get(position).ch : mCountries.get(position).en);
            // With no saved country the default "China" is compared, so a row whose en is "China"
            // is marked until a choice is stored; the match is case-sensitive.
            viewHolder.select.setVisibility(SpManager.getInstance().getString(SpManager.KEY_COUNTRY, "China").equals(mCountries.get(position).en) ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }


    public void refreshData(List<GetHomeModel.Country> countries) {
        // A null argument is ignored and the current items are kept. The caller's own list (the
        // one given to the constructor) is copied into a new list, not cleared before the copy.
        if (countries != null) {
            if (mCountries == null || mCountries == countries) {
                mCountries = new ArrayList<>();
            } else {
                mCountries.clear();
            }
            mCountries.addAll(countries);
            notifyDataSetChanged();
        }
    }

    /**
     * Static, so it holds no reference to the adapter; it caches the two views found once per
     * inflated row.
     */
    private static final class ViewHolder {

        private TextView textView;
        private ImageView select;


        public ViewHolder(View convertView) {
            textView = convertView.findViewById(R.id.text);
            select = convertView.findViewById(R.id.select);
        }
    }
}
