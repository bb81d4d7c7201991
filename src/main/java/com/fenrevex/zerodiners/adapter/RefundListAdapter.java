/*
 * Shows refund records in a list: each row carries the refund number and progress description plus
 * the order's cover, ware name, spec, price and count. Tapping a row opens RefundProgressActivity
 * with the record's refundId under the extra key "refunId". Data is replaced through refreshData,
 * and getView binds one RefundData per position through the holder.
 */
package com.fenrevex.zerodiners.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.RefundProgressActivity;
import com.fenrevex.zerodiners.bean.RefundListModel;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.MyTextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 退款列表适配器
 */
public class RefundListAdapter extends BaseAdapter {

    /**
     * Owned list; refreshData copies entries in, so the caller's list can change without affecting
     * the rows.
     */
    private List<RefundListModel.RefundData> mData = new ArrayList<RefundListModel.RefundData>();

    private Context mContext;

    public RefundListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public RefundListModel.RefundData getItem(int position) {
        // Only the upper bound is checked: a position at or past the end returns null, while a
        // negative one still throws from get.
        return position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_refund_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // Every row is inflated from item_refund_list with this holder as tag, so recycled
            // views always carry one.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Mirrors getItem's bound so binding never reads past the end of the list.
        if (position < mData.size())
            viewHolder.updateView(mContext, mData.get(position));
        return convertView;
    }

    /**
     * The argument must be non-null; the old records are cleared before the new ones are added,
     * and the new size is logged.
     */
    public void refreshData(List<RefundListModel.RefundData> list) {
        mData.clear();
        mData.addAll(list);
        LogUtil.e("====mdata======>" + mData.size());
        notifyDataSetChanged();
    }

    private static final class ViewHolder {
        TextView orderNumber;
        TextView orderState;
        ImageView image;
        TextView wareName;
        TextView normName;
        TextView price;
        TextView count;
        TextView summary;
        private LinearLayout layout;

        public ViewHolder(View convertView) {
            // With a null view every field stays null.
            if (convertView != null) {
                orderNumber = (TextView) convertView.findViewById(R.id.order_number);
                orderState = (TextView) convertView.findViewById(R.id.order_state);
                image = (ImageView) convertView.findViewById(R.id.image);
                wareName = (TextView) convertView.findViewById(R.id.name);
                normName = (TextView) convertView.findViewById(R.id.norm);
                price = (TextView) convertView.findViewById(R.id.price);
                count = (TextView) convertView.findViewById(R.id.count);
                summary = (TextView) convertView.findViewById(R.id.refund_summay);
                layout = (LinearLayout) convertView.findViewById(R.id.layout);
            }
        }

        public void updateView(final Context context, final RefundListModel.RefundData refundData) {
            // Serialises the whole record to JSON with Gson and logs it on every bind.
            LogUtil.e("===new gson===>" + new Gson().toJson(refundData));
            // A null record skips all text binding, so a recycled row keeps the previous record's
            // text.
            if (refundData != null) {
                orderNumber.setText(refundData.refundNumber);
                orderState.setText(refundData.progressTypeDescription);
                // When the record is non-null its orderInfo must be non-null too, since the next
                // lines read from it directly.
                Glide.with(context).load(refundData.orderInfo.cover).placeholder(R.drawable.icon_default_image).into(image);
                wareName.setText(refundData.orderInfo.ware_name);
                // The spec line is the gui_ge string followed directly by attrJson as received.
                normName.setText(context.getString(R.string.gui_ge) + refundData.orderInfo.attrJson);
                price.setText("\u00A5 " + MyTextUtils.getTwoDecimalMoney(refundData.orderInfo.price));
                // The count shows as "x" plus join_count; a count of 3 reads "x3".
                count.setText("x" + refundData.orderInfo.join_count);
            }
            // A new listener per bind captures this record and reads refundId only when the row is
            // tapped.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RefundProgressActivity.class);
                    // The extra key is spelled "refunId", and RefundProgressActivity must read the
                    // same key.
                    intent.putExtra("refunId",refundData.refundId);
                    context.startActivity(intent);
                }
            });
        }
    }
}
