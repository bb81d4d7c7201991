/*
 * Shows the order confirmation list. Each row is one CommodityInfoConfrim, and its commodity
 * entries are rendered through ConfirmOrderView.getShopGuiGe into a container, followed by a memo
 * field. The map given to the constructor links each entry's sku_id to its ShopCarModel, and
 * refreshDate replaces the row data. Tapping a memo sends the row index and the current memo text
 * to the registered listener. While the jiao_yi_memo placeholder is showing, it sends an empty
 * string instead.
 */
package com.fenrevex.zerodiners.adapter.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.bean.ShopCarModel;
import com.fenrevex.zerodiners.bean.net.CommodityInfoConfrim;
import com.fenrevex.zerodiners.utils.SpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfrimOrderNewAdapter extends BaseAdapter {

    Context context;
    List<CommodityInfoConfrim> goodList = new ArrayList<>();
    /**
     * Keyed by sku_id. Every sku_id in the row data must be present, because a missing key passes
     * null into getShopGuiGe.
     */
    Map<String, ShopCarModel> map = new HashMap<>();
    /**
     * Scratch value that is rewritten for each commodity entry just before it is passed on, so it
     * carries nothing from one row to the next.
     */
    String userPoint = "";
    boolean isVip;

    public ConfrimOrderNewAdapter(Context context, Map<String, ShopCarModel> map) {
        this.context = context;
        this.map = map;
        // Read once in the constructor, so a later change to USERTYPE in SpManager is not seen by
        // this adapter. Only type 1 counts as VIP.
        isVip = SpManager.getInstance().getInt(SpManager.USERTYPE, 0) == 1 ? true : false;
    }


    @Override
    public int getCount() {
        return goodList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_new_confrim_order, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        holder.updateView(goodList.get(position), position);
        return convertView;
    }

    /**
     * Copies the items into the adapter's own list and redraws. An empty models list clears the
     * screen.
     */
    public void refreshDate(List<CommodityInfoConfrim> models) {
        goodList.clear();
        goodList.addAll(models);
        notifyDataSetChanged();
    }

    class ViewHolder {


        LinearLayout ll_shop_gui_ge;


        TextView tv_content;


        public ViewHolder(View view) {
            ll_shop_gui_ge = (LinearLayout) view.findViewById(R.id.ll_shop_gui_ge);
            tv_content = (TextView) view.findViewById(R.id.tv_content);

        }


        public void updateView(final CommodityInfoConfrim model, final int position) {
            // Rows are recycled, so the previous row's spec views must be removed first, or they
            // would stay above this row's entries.
            ll_shop_gui_ge.removeAllViews();
            for (int i = 0; i < model.commodityData.size(); i++) {

                if (isVip) {
                    // For VIP users a value of "0" becomes an empty string, which hides the points
                    // line: "12" is shown, "0" is not. Non-VIP users always pass an empty string.
                    userPoint = "0".equals(model.commodityData.get(i).useCreditsAttr2RMB) ? "" : model.commodityData.get(i).useCreditsAttr2RMB;
                } else {
                    userPoint = "";
                }
                View view = ConfirmOrderView.getShopGuiGe(context, map.get(model.commodityData.get(i).sku_id), userPoint);
                ll_shop_gui_ge.addView(view);
            }


            tv_content.setText(TextUtils.isEmpty(model.memo) ? context.getResources().getString(R.string.jiao_yi_memo) : model.memo);

            tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The trimmed text is compared with the placeholder string, so a memo
                        // typed to match the jiao_yi_memo text exactly is also sent as empty.
                        String content = tv_content.getText().toString().trim();
                        if (context.getResources().getString(R.string.jiao_yi_memo).equals(content)) {
                            listener.sendBeiZhu(position, "");
                        } else {
                            listener.sendBeiZhu(position, content);
                        }

                    }
                }
            });
        }


    }

    private ConfrimOrderNewAdapter.onListViewItemClickListener listener;

    public interface onListViewItemClickListener {
        void sendBeiZhu(int index, String remark);

    }

    public void setOnMyClickListener(ConfrimOrderNewAdapter.onListViewItemClickListener listener) {
        this.listener = listener;
    }
}
