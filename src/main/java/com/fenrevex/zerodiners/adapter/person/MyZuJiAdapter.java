/*
 * Shows a list of FootPrintModel items as recycled rows. The rows match the collect list but have
 * no check mode. Each bind sets the title, image, price and status-driven visibility, then
 * attaches handlers that capture that item. A row tap always opens the item's detail screen. The
 * cart icon passes the item to the registered CollectLister and does nothing while none is set.
 */
package com.fenrevex.zerodiners.adapter.person;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.CommodityDetailActivity;
import com.fenrevex.zerodiners.bean.FootPrintModel;

import java.util.ArrayList;
import java.util.List;

public class MyZuJiAdapter extends BaseAdapter {
    /**
     * The adapter's own copy of the rows; refresh is the only method here that changes it.
     */
    List<FootPrintModel> list = new ArrayList<>();
    private Context context;
    private CollectLister lister;

    public MyZuJiAdapter(Context context) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_zuji, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.updateView(list.get(position));
        return convertView;
    }

    /**
     * Copies the elements into the adapter's list, so later changes to newList are not seen. A
     * null newList throws after the old rows are cleared.
     */
    public void refresh(List<FootPrintModel> newList) {
        list.clear();
        list.addAll(newList);
        notifyDataSetChanged();
    }

    public void setLister(CollectLister plister) {
        this.lister = plister;
    }

    /**
     * A separate interface from the one in MyCollectAdapter, with only the cart callback and typed
     * for FootPrintModel.
     */
    public interface CollectLister {
        void addShopCar(FootPrintModel model);
    }

    public class ViewHolder {

        TextView tv_name, tv_price;
        //是否是拼团
        TextView tv_is_tuan, yi_xia_jia;
        private ImageView iv_shop_car, iv_icon;
        private RelativeLayout rl_layout;

        public ViewHolder(View convertView) {
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            iv_shop_car = (ImageView) convertView.findViewById(R.id.iv_shop_car);
            tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            rl_layout = (RelativeLayout) convertView.findViewById(R.id.rl_layout);
            tv_is_tuan = (TextView) convertView.findViewById(R.id.tv_is_tuan);
            yi_xia_jia=(TextView)convertView.findViewById(R.id.yi_xia_jia);
        }

        public void updateView(final FootPrintModel model) {
            tv_name.setText(model.title);
            Glide.with(context).load(model.banner).crossFade().placeholder(R.drawable.icon_default_image).into(iv_icon);
            // price is in hundredths, so 2500 prints as "￥ 25.0".
            tv_price.setText("￥ " + (model.price / 100.0));
            // Status "40" shows only the cart icon and "50" shows only the yi_xia_jia label. Any
            // other value, including null, hides both.
            if("40".equals(model.status)){
                iv_shop_car.setVisibility(View.VISIBLE);
                yi_xia_jia.setVisibility(View.GONE);
            }else if("50".equals(model.status)){
                iv_shop_car.setVisibility(View.GONE);
                yi_xia_jia.setVisibility(View.VISIBLE);
            }else{
                iv_shop_car.setVisibility(View.GONE);
                yi_xia_jia.setVisibility(View.GONE);
            }
            // The badge is driven by ware_type here, and shows only for "1".
            if ("1".equals(model.ware_type)) {
                tv_is_tuan.setVisibility(View.VISIBLE);
            } else {
                tv_is_tuan.setVisibility(View.GONE);
            }
            // Handlers are replaced on every bind, so a recycled row opens and adds the item it
            // currently shows.
            rl_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommodityDetailActivity.class);
                    intent.putExtra("ware_id", model.ware_id);
                    context.startActivity(intent);
                }
            });
            iv_shop_car.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lister != null) {
                        lister.addShopCar(model);
                    }
                }
            });
        }
    }
}
