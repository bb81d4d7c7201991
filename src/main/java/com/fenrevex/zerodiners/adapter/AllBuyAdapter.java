/*
 * Shows one list row per WareListInfosModel, with the rows reused through a ViewHolder kept in
 * each view's tag. refreshData replaces the whole list and tells the ListView to redraw. For each
 * position, getView hands the matching model to updateView, which fills the prices, the join
 * count, the banner and the days left, and makes the row open the item's detail screen.
 */
package com.fenrevex.zerodiners.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.CommodityDetailActivity;
import com.fenrevex.zerodiners.bean.WareListInfosModel;
import com.fenrevex.zerodiners.utils.MyTextUtils;

import java.util.ArrayList;
import java.util.List;

public class AllBuyAdapter extends BaseAdapter {
    private Context mContext;
    private List<WareListInfosModel> mComments = new ArrayList<>();
    public AllBuyAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mComments != null ? mComments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions yield a boxed Integer 0 rather than null, so callers must check
        // the type before casting.
        return mComments != null && position < mComments.size() ? mComments.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // The row is inflated without a parent, so its layout params come only from the item
            // layout.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_all_buy, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        if (mComments != null && position < mComments.size()) {
            viewHolder.updateView(mContext, mComments.get(position));
        }

        return convertView;
    }
    /**
     * Copies the given items into the adapter's own list, replacing everything shown before.
     */
    public void refreshData(List<WareListInfosModel> 	baseModels) {

            mComments.clear();
            mComments.addAll(baseModels);
        notifyDataSetChanged();
    }
    private static final class ViewHolder {
        TextView tv_price;//活动价格
        TextView tv_price_old;//市场价格
        ImageView iv_image;
        TextView tv_tobuy;
        TextView tv_num_buy;//多少人支持
        TextView tv_name;
        TextView tv_day;
        LinearLayout ll_layout;
        private ViewHolder(View convertView) {
            tv_price = (TextView)convertView.findViewById(R.id.tv_price);
            tv_price_old = (TextView)convertView.findViewById(R.id.tv_price_old);
            iv_image = (ImageView)convertView.findViewById(R.id.iv_image);
            tv_tobuy = (TextView)convertView.findViewById(R.id.tv_tobuy);
            tv_num_buy = (TextView)convertView.findViewById(R.id.tv_num_buy);
            tv_name = (TextView)convertView.findViewById(R.id.tv_name);
            tv_day = (TextView)convertView.findViewById(R.id.tv_day);
            ll_layout = (LinearLayout)convertView.findViewById(R.id.ll_layout);
        }

        /**
         * Days left rounds up. A time_to_end of 90,000,000 ms is 1 full day of 86,400,000 ms plus
         * a remainder, so it shows 2. Exactly 86,400,000 ms shows 1, and 0 shows 0.
         */
        private void updateView(final Context context, final WareListInfosModel model) {
            tv_price.setText("￥"+MyTextUtils.getTwoDecimalMoney(model.price));
            // The strike-through flag is OR'ed onto the existing flags, so setting it again on a
            // reused row changes nothing.
            tv_price_old.getPaint().setFlags(tv_price_old.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            tv_price_old.setText("￥"+MyTextUtils.getTwoDecimalMoney(model.before_price));
            tv_num_buy.setText(context.getString(R.string.hasjsoin,model.joined_users));
            // Loads the banner as a bitmap through the application context and caches the source
            // data on disk.
            Glide.with(context.getApplicationContext())
                    .load(model.banner)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(iv_image);
            // 剩余天数，不足一天按一天计
            tv_day.setText((model.time_to_end/(24*60*60*1000)+(model.time_to_end%(24*60*60*1000) == 0?0:1))+"");
            // The listener is replaced on every bind, so a reused row always opens the ware_id of
            // its current model.
            ll_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommodityDetailActivity.class);
                    intent.putExtra("ware_id",model.ware_id);
                    context.startActivity(intent);
                }
            });
            tv_name.setText(model.title);
        }
    }
}
