/*
 * Lays out recommended commodities two per row: getCount halves the item count rounding up, and
 * each row's holder shows items 2*position and 2*position+1. Detail-page data enters through
 * refreshDetailData, and shopping-cart data through refreshShoppingCarData, which converts each
 * cart item into a Recommand so one binding path serves both sources. Tapping either half opens
 * CommodityDetailActivity with that item's ware_id.
 */
package com.fenrevex.zerodiners.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.CommodityDetailActivity;
import com.fenrevex.zerodiners.bean.CommodityDetailModel;
import com.fenrevex.zerodiners.bean.ShoppingCarListModel;
import com.fenrevex.zerodiners.utils.MyTextUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Null until a refresh when the one-argument constructor is used; getCount treats null as zero
     * rows. The refresh methods clear and refill this same list object, so a list passed to the
     * two-argument constructor is changed in place.
     */
    private List<CommodityDetailModel.Recommand> mRecommands;

    public RecommendAdapter(Context context, List<CommodityDetailModel.Recommand> recommands) {
        mContext = context;
        mRecommands = recommands;
    }
    public RecommendAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        if (mRecommands == null)
            return 0;
        // Ceiling of half: 5 items give 3 rows, 4 items give 2, an empty list gives 0.
        return mRecommands.size() % 2 == 0 ? mRecommands.size() / 2 : mRecommands.size() / 2 + 1;
    }

    @Override
    public Object getItem(int position) {
        return mRecommands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            // Every row uses item_commodity with this holder as tag, so recycled views always
            // carry a ViewHolder.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_commodity,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Row count never exceeds item count, so for a non-empty list every row position is below
        // the size; the check mainly covers a null list.
        if (mRecommands!= null && position < mRecommands.size())
            holder.updateView(mContext, position, mRecommands);
        return convertView;
    }

    public void refreshDetailData(List<CommodityDetailModel.Recommand> recommands) {
        // A null argument leaves the current items untouched but still triggers a redraw.
        if (recommands != null) {
            if (mRecommands != null)
                mRecommands.clear();
            else
                mRecommands = new ArrayList<CommodityDetailModel.Recommand>();
            mRecommands.addAll(recommands);
        }
        notifyDataSetChanged();
    }

    //购物车推荐商品统一转成Detail这个结构装Adaper内容
    public void refreshShoppingCarData(List<ShoppingCarListModel.RecommandWareItem> recommands) {
        if(recommands!= null) {
            if (mRecommands != null)
                mRecommands.clear();
            else
                mRecommands = new ArrayList<CommodityDetailModel.Recommand>();
            // Field mapping: wareName to title, wareId to ware_id, price to price, image to
            // banner, count to purchased_uses.
            for (ShoppingCarListModel.RecommandWareItem item : recommands) {
                CommodityDetailModel.Recommand recommendItem = new CommodityDetailModel.Recommand();
                recommendItem.title = item.wareName;
                recommendItem.ware_id = item.wareId;
                recommendItem.price = item.price;
                recommendItem.banner = item.image;
                recommendItem.purchased_uses  = item.count;
                mRecommands.add(recommendItem);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Static, so the context and the item list come in as updateView parameters rather than from
     * the adapter.
     */
    private static final class ViewHolder {

        View rl_shouqing1;
        View rl_shouqing2;
        ImageView iv_icon1;
        ImageView iv_icon2;
        TextView tv_name1;
        TextView tv_name2;
        TextView tv_price1;
        TextView tv_price2;
        TextView tv_count1;
        TextView tv_count2;
        View second_layout;
        View firstlayout;
        public ViewHolder(View convertView) {
            rl_shouqing1 = convertView.findViewById(R.id.rl_shouqing1);
            rl_shouqing2 = convertView.findViewById(R.id.rl_shouqing2);
            tv_name1 = (TextView) convertView.findViewById(R.id.tv_name1);
            tv_name2 = (TextView) convertView.findViewById(R.id.tv_name2);
            tv_price1 = (TextView) convertView.findViewById(R.id.tv_price1);
            tv_price2 = (TextView) convertView.findViewById(R.id.tv_price2);
            tv_count1 = (TextView) convertView.findViewById(R.id.tv_buy_count1);
            tv_count2 = (TextView) convertView.findViewById(R.id.tv_buy_count2);
            iv_icon1 = (ImageView) convertView.findViewById(R.id.iv_icon1);
            iv_icon2 = (ImageView) convertView.findViewById(R.id.iv_icon2);
            second_layout = convertView.findViewById(R.id.second_layout);
            firstlayout = convertView.findViewById(R.id.firstlayout);
        }

        public void updateView(final Context context,int position,List<CommodityDetailModel.Recommand> mRecommands) {
            // The left item sits at index 2*position; row 2 shows index 4.
            final CommodityDetailModel.Recommand recommand = mRecommands.get(position * 2);
            tv_name1.setText(recommand.title);
            // The rl_shouqing1 view is always hidden here.
            rl_shouqing1.setVisibility(View.GONE);
            // The price gets a yen sign and a space in front, with two decimals from MyTextUtils.
            tv_price1.setText("\u00A5 " + MyTextUtils.getTwoDecimalMoney(recommand.price));
            // purchased_uses is passed as the format argument of the has_buy_count string.
            tv_count1.setText(context.getResources().getString(R.string.has_buy_count, recommand.purchased_uses));
            // The default image shows until the banner loads, which also covers a recycled row
            // still holding an old picture.
            Glide.with(context).load(recommand.banner).asBitmap().placeholder(R.drawable.icon_default_image).into(iv_icon1);
            firstlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommodityDetailActivity.class);
                    intent.putExtra("ware_id", recommand.ware_id);
                    context.startActivity(intent);
                }
            });
            // Set explicitly so every bound row shows its left half.
            firstlayout.setVisibility(View.VISIBLE);
            // With an odd count the last row has no partner: for 5 items, row 2 would need index
            // 5, which is not below 5.
            if (position * 2 + 1 < mRecommands.size()) {
                second_layout.setVisibility(View.VISIBLE);
                final CommodityDetailModel.Recommand recommand2 = mRecommands.get(position * 2 + 1);
                tv_name2.setText(recommand2.title);
                rl_shouqing2.setVisibility(View.GONE);
                tv_price2.setText("\u00A5 " + MyTextUtils.getTwoDecimalMoney(recommand2.price));
                tv_count2.setText(context.getResources().getString(R.string.has_buy_count, recommand2.purchased_uses));
                Glide.with(context).load(recommand2.banner).asBitmap().placeholder(R.drawable.icon_default_image).into(iv_icon2);
                // Listeners are replaced on each bind, so each half opens the item it currently
                // shows.
                second_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CommodityDetailActivity.class);
                        intent.putExtra("ware_id", recommand2.ware_id);
                        context.startActivity(intent);
                    }
                });
            } else {
                // INVISIBLE, unlike GONE, keeps the second half's layout space on a lone last
                // item.
                second_layout.setVisibility(View.INVISIBLE);
            }
        }
    }
}
