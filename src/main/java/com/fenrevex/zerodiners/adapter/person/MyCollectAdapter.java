/*
 * Shows saved CollectModel items in a list, with an optional check mode for picking several at
 * once. refresh swaps in new rows and keeps the current mode, while refreshEdit swaps the rows and
 * sets the mode in one step. Every bind reads isEditModel, so notifyDataSetChanged carries a mode
 * change to all visible rows. The checked state lives in each model's isChecked field, which the
 * row toggles in place and reports through CollectLister. Outside check mode a row tap opens the
 * item's detail screen, and the cart icon passes the item to the listener when the status allows
 * it.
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
import com.fenrevex.zerodiners.bean.CollectModel;

import java.util.ArrayList;
import java.util.List;

public class MyCollectAdapter extends BaseAdapter {
    List<CollectModel> list = new ArrayList<>();
    private Context context;
    /**
     * Stays false until refreshEdit sets it. It is read on every bind and on each row tap.
     */
    private boolean isEditModel = false;
    private CollectLister lister;

    public MyCollectAdapter(Context context) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_collect, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.updateView(list.get(position));
        return convertView;
    }

    /**
     * Copies the elements in and keeps the current mode. The CollectModel objects themselves are
     * shared with the caller, so isChecked changes made by the rows show in the caller's objects
     * too.
     */
    public void refresh(List<CollectModel> newList) {
        list.clear();
        list.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * The mode is set before notifyDataSetChanged so the redraw already binds with the new mode.
     */
    public void refreshEdit(List<CollectModel> newList,boolean isEdit) {
        this.isEditModel=isEdit;
        list.clear();
        list.addAll(newList);
        notifyDataSetChanged();
    }

    public void setLister(CollectLister pLister) {
        this.lister = pLister;
    }

    public interface CollectLister {
        void addShopCar(CollectModel model);
        /**
         * isCheck is the value after the toggle, so tapping an unchecked item sends true.
         */
        void check(boolean isCheck, CollectModel model);
    }

    public class ViewHolder {

        private ImageView iv_icon_check;
        TextView tv_name, tv_price;
        //是否是拼团
        TextView tv_is_tuan, yi_xia_jia;
        private ImageView iv_shop_car, iv_icon;
        private RelativeLayout rl_layout;

        public ViewHolder(View convertView) {
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            iv_shop_car = (ImageView) convertView.findViewById(R.id.iv_shop_car);
            tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            iv_icon_check = (ImageView) convertView.findViewById(R.id.iv_icon_check);
            iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            rl_layout = (RelativeLayout) convertView.findViewById(R.id.rl_layout);
            tv_is_tuan = (TextView) convertView.findViewById(R.id.tv_is_tuan);
            yi_xia_jia=(TextView)convertView.findViewById(R.id.yi_xia_jia);
        }

        public void updateView(final CollectModel model) {
            tv_name.setText(model.title);
            // Glide shows the default image until the banner has loaded.
            Glide.with(context).load(model.banner).crossFade().placeholder(R.drawable.icon_default_image).into(iv_icon);
            // price is in hundredths: 1999 prints as "￥ 19.99" and 1990 as "￥ 19.9".
            tv_price.setText("￥ " + (model.price / 100.0));
            // Status "40" shows only the cart icon and "50" shows only the yi_xia_jia label. Any
            // other value, including null, hides both, and calling equals on the literal keeps a
            // null status from throwing.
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
            // The tv_is_tuan badge shows only when sale_type is "1".
            if ("1".equals(model.sale_type)) {
                tv_is_tuan.setVisibility(View.VISIBLE);
            } else {
                tv_is_tuan.setVisibility(View.GONE);
            }
            iv_shop_car.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lister != null) {
                        lister.addShopCar(model);
                    }
                }
            });
            if (isEditModel) {
                iv_icon_check.setVisibility(View.VISIBLE);
            } else {
                iv_icon_check.setVisibility(View.GONE);
            }
            // The selection is restored from the model on each bind so that a recycled row does
            // not keep the previous row's check mark.
            iv_icon_check.setSelected(model.isChecked);
            iv_icon_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the model first, then the view, then tells the listener, so the
                    // listener already sees the updated model.
                    model.isChecked = !model.isChecked;
                    iv_icon_check.setSelected(model.isChecked);
                    if (lister != null) {
                        lister.check(model.isChecked, model);
                    }
                }
            });
            rl_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In check mode a row tap does the same as tapping the check icon. Otherwise
                    // it opens CommodityDetailActivity with the item's ware_id under the key
                    // "ware_id".
                    if (isEditModel) {
                        model.isChecked = !model.isChecked;
                        iv_icon_check.setSelected(model.isChecked);
                        if (lister != null) {
                            lister.check(model.isChecked, model);
                        }
                    } else {
                        Intent intent = new Intent(context, CommodityDetailActivity.class);
                        intent.putExtra("ware_id", model.ware_id);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }
}
