/*
 * Builds one read-only row view for a cart item on the order confirmation screen. It fills in the
 * name, icon, spec text, count and price from a ShopCarModel, plus an optional points line.
 * ConfrimOrderNewAdapter calls it once per commodity entry and adds each returned view to a row's
 * container.
 */
package com.fenrevex.zerodiners.adapter.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.bean.ShopCarModel;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.MyTextUtils;

public class ConfirmOrderView {

    /**
     * Inflates a new view on every call with no parent, so the caller must attach it. model must
     * be non-null. A null or empty userPoint hides the points line instead of showing zero.
     */
    public static View getShopGuiGe(Context context, ShopCarModel model, String userPoint) {
        LogUtil.e(">>>>>>> " + new Gson().toJson(model));
        View view = View.inflate(context, R.layout.view_confirm_shop_type, null);
        TextView tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);//商品名称
        ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);//商品图标
        TextView tv_des = (TextView) view.findViewById(R.id.tv_des);//商品规格
        TextView tv_price = (TextView) view.findViewById(R.id.tv_price);//商品价格
        TextView tv_count = (TextView) view.findViewById(R.id.tv_count);//商品数量

        TextView tv_user_point = (TextView) view.findViewById(R.id.tv_user_point);//使用积分

        if (TextUtils.isEmpty(userPoint)) {
            tv_user_point.setVisibility(View.GONE);
        } else {
            tv_user_point.setVisibility(View.VISIBLE);
            tv_user_point.setText(context.getResources().getString(R.string.points_number,
                    MyTextUtils.getTwoDecimalMoney(userPoint)));
        }

        tv_goods_name.setText(model.wareName);
        Glide.with(context).load(model.icon).crossFade().placeholder(R.drawable.icon_default_image).into(iv_icon);
        tv_des.setText(context.getResources().getString(R.string.gui_ge) + " " + model.norms);
        tv_count.setText("x " + model.joinCount);
        // price is parsed as a whole-number string before formatting, so text such as "12.5" or ""
        // throws NumberFormatException here.
        tv_price.setText("￥ " + MyTextUtils.getTwoDecimalMoney(Integer.parseInt(model.price)));

        return view;
    }
}
