/*
 * Shows products in a buy-together list, each row with a Glide-loaded banner, a title and a price
 * with a currency sign. Tapping a row opens the product detail screen with that row's ware_id.
 * Unlike the other list adapters here, it keeps the list passed to its constructor. refreshData
 * clears and refills that same list object, so the caller sees those changes too.
 */
package com.fenrevex.zerodiners.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.CommodityDetailActivity;
import com.fenrevex.zerodiners.bean.WareListInfosModel;
import com.fenrevex.zerodiners.utils.MyTextUtils;

import java.util.List;

/**
 * 一起买(凑单)商品列表: 图片、名称、价格, 点击进入商品详情
 */
public class BuyTogetherAdapter extends BaseAdapter {
    private Context context;
    private List<WareListInfosModel> list;

    public BuyTogetherAdapter(Context context, List<WareListInfosModel> list) {
        this.context = context;
        // Stored by reference, not copied; it must be non-null because getCount reads its size.
        this.list = list;
    }

    public void refreshData(List<WareListInfosModel> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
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
            convertView = View.inflate(context, R.layout.item_buy_together, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WareListInfosModel model = list.get(position);
        // The default image shows while the banner loads.
        Glide.with(context).load(model.banner).placeholder(R.drawable.icon_default_image).into(holder.iv_image);
        holder.tv_name.setText(model.title);
        // MyTextUtils formats the price, and the result is prefixed with ￥.
        holder.tv_price.setText("￥" + MyTextUtils.getTwoDecimalMoney(model.price));
        // A new listener is set on every bind, so a reused row opens the product it now shows, not
        // the one it was first made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommodityDetailActivity.class);
                intent.putExtra("ware_id", model.ware_id);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv_image;
        TextView tv_name, tv_price;

        public ViewHolder(View view) {
            iv_image = (ImageView) view.findViewById(R.id.iv_image);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
        }
    }
}
