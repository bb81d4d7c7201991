/*
 * Shows order-assistant messages in a list, each row taking its icon, content, formatted time and
 * title from an OrderAssistantModel, with a bottom spacer only under the last row. Tapping a row
 * routes by the model's type: "1" opens MyOrderActivity and every other value opens
 * RefundListActivity. Data arrives through refreshDate, which copies into the adapter's own list
 * before the view redraws.
 */
package com.fenrevex.zerodiners.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.RefundListActivity;
import com.fenrevex.zerodiners.activity.order.MyOrderActivity;
import com.fenrevex.zerodiners.bean.OrderAssistantModel;
import com.fenrevex.zerodiners.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    /**
     * Owned copy; only refreshDate changes it, and the holder reads its size to find the last row.
     */
    private List<OrderAssistantModel> list = new ArrayList<OrderAssistantModel>();

    private onListViewItemClickListener listener;
    private Context context;

    public OrderListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Every row is inflated from the same layout with this holder as its tag, so a recycled
        // view's tag is always a ViewHolder here.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_order_list,
                    null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position is passed so the holder can tell whether this is the last row.
        holder.updateView(list.get(position), position);
        return convertView;
    }

    //刷新数据
    public void refreshDate(List<OrderAssistantModel> list) {
        // The argument must be non-null; old entries are cleared before the new ones are added.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * A non-static inner class, so it reads the adapter's list and context directly; one instance
     * stays bound to one row view and is re-bound on each recycle.
     */
    class ViewHolder {
        TextView tv_type;
        TextView tv_time;
        TextView tv_title;
        TextView tv_num;
        ImageView iv_iamge;
        View empty_bottom;
        LinearLayout layout;

        public ViewHolder(View view) {
            empty_bottom = view.findViewById(R.id.empty_bottom);
            tv_type = (TextView) view.findViewById(R.id.tv_type);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_num = (TextView) view.findViewById(R.id.tv_num);
            iv_iamge = (ImageView) view.findViewById(R.id.iv_iamge);
            layout = (LinearLayout) view.findViewById(R.id.layout);
        }

        public void updateView(final OrderAssistantModel model, int position) {
            // Example: with 5 items only position 4 shows the spacer; the explicit GONE in the
            // other branch resets recycled rows that were once last.
            if (position == list.size() - 1) {
                empty_bottom.setVisibility(View.VISIBLE);
            } else {
                empty_bottom.setVisibility(View.GONE);
            }

            Glide.with(context).load(model.getOrderIcon()).into(iv_iamge);
            // Cleared on every bind so a recycled row never keeps an earlier count.
            tv_num.setText("");
            tv_title.setText(model.getContent());
            tv_time.setText(DateUtil.getMessageShowTime(model.getOrderTime()));
            tv_type.setText(model.getOrderTitle());
            if ("2".equals(model.getType())) {
            } else if ("3".equals(model.getType())) {
            } else if ("4".equals(model.getType())) {
            } else if ("1".equals(model.getType())) {
            }
            // Each bind installs a new listener capturing the current model, so a recycled row
            // navigates by the entry it now shows.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the exact string "1" goes to the order screen; a null type, like any
                    // other value, falls to the refund list.
                    if ("1".equals(model.getType())) {
                        Intent intent = new Intent(context, MyOrderActivity.class);
                        context.startActivity(intent);
                    }else {
                        Intent intent = new Intent(context, RefundListActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }


    public void setOnMyClickListener(onListViewItemClickListener listener) {
        this.listener = listener;
    }

    public interface onListViewItemClickListener {
        void onclick(String model);
    }
}
