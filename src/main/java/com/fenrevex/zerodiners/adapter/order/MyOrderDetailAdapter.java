/*
 * Lists the items of one order. Each row shows name, image, spec text, count and price, plus up to
 * two action buttons whose use depends on the order type and on per-item flags. The order type is
 * fixed when the adapter is built, and refresh replaces the item list. All taps go to one listener
 * through onclick with a type code: 1 for the row body, 2 for the tui_kuan_tui_huo button and 3
 * for the li_ji_ping_jia button. When refundInfo is shown, it appears in tv_1 as a label with no
 * click handler.
 */
package com.fenrevex.zerodiners.adapter.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.bean.OrderItemModel;
import com.fenrevex.zerodiners.utils.MyTextUtils;

import java.util.ArrayList;
import java.util.List;

public class MyOrderDetailAdapter extends BaseAdapter {

    List<OrderItemModel> list = new ArrayList<>();
    private Context context;
    /**
     * Compared as a string against the codes "10" to "60". It decides whether rl_btn can be shown
     * at all.
     */
    String orderType;


    public MyOrderDetailAdapter(Context context, String orderType) {
        this.context = context;
        this.orderType = orderType;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflating against the parent without attaching gives the row the layout params the
            // list expects, while leaving attachment to the ListView.
            view = LayoutInflater.from(context).inflate(R.layout.item_my_order_detail, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();
        holder.updateView(list.get(i));
        return view;
    }

    /**
     * The new items are copied into the adapter's own list, so later changes to newList do not
     * appear until refresh is called again.
     */
    public void refresh(List<OrderItemModel> newList) {
        list.clear();
        list.addAll(newList);
        notifyDataSetChanged();
    }


    public class ViewHolder {

        RelativeLayout rl_content;
        ImageView iv_icon;
        TextView tv_goods_name, tv_des, tv_count, price;
        TextView tv_1, tv_2;
        RelativeLayout rl_btn;

        public ViewHolder(View view) {

            rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
            tv_des = (TextView) view.findViewById(R.id.tv_des);
            tv_count = (TextView) view.findViewById(R.id.tv_count);
            price = (TextView) view.findViewById(R.id.price);

            tv_1 = (TextView) view.findViewById(R.id.tv_1);
            tv_2 = (TextView) view.findViewById(R.id.tv_2);

            rl_btn = (RelativeLayout) view.findViewById(R.id.rl_btn);
        }


        /**
         * In the "50"/"60" case, each flag combination sets visibility, text, background, colour
         * and click handler for every button it shows. This is needed because a recycled row still
         * holds whatever the previous item set on those views.
         */
        public void updateView(final OrderItemModel model) {
            tv_goods_name.setText(model.ware_name);
            Glide.with(context).load(model.image).crossFade().placeholder(R.drawable.icon_default_image).into(iv_icon);
            tv_des.setText(context.getResources().getString(R.string.gui_ge) + " " + model.attrJson);
            tv_count.setText("x " + model.join_count);
            price.setText("￥ " + MyTextUtils.getTwoDecimalMoney(model.price));

            // The row body always reports type 1 with its item, whatever the order type.
            rl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onclick(model, 1);
                    }
                }
            });


            // Codes "10" to "40" hide the button area, and only "50" or "60" can show it. Any
            // other code leaves rl_btn in whatever state this view already had.
            if ("10".equals(orderType)) {

                rl_btn.setVisibility(View.GONE);

            } else if ("20".equals(orderType)) {
                rl_btn.setVisibility(View.GONE);


            } else if ("30".equals(orderType)) {
                rl_btn.setVisibility(View.GONE);

            } else if ("40".equals(orderType)) {
                rl_btn.setVisibility(View.GONE);

            } else if ("50".equals(orderType) || "60".equals(orderType)) {
                // Both flags set: tv_1 offers tui_kuan_tui_huo (type 2) in the order_list_bg
                // style, and tv_2 offers li_ji_ping_jia (type 3) in the order_list_bg_last style.
                // refundInfo is not shown here. Flag values other than 0 or 1 match none of the
                // four branches and leave the buttons untouched.
                if (model.is_apply_refund == 1 && model.isNeedJudge == 1) {  //1)商品可退单、 2.此商品需要评价   ————————  代表即可以退单，也可以评论

                    //退货按钮和评价按钮
                    rl_btn.setVisibility(View.VISIBLE);
                    tv_1.setVisibility(View.VISIBLE);
                    tv_2.setVisibility(View.VISIBLE);
                    tv_2.setBackgroundResource(R.drawable.order_list_bg_last);
                    tv_2.setTextColor(context.getResources().getColor(R.color.textcolor_yellow));

                    tv_1.setBackgroundResource(R.drawable.order_list_bg);
                    tv_1.setTextColor(context.getResources().getColor(R.color.order_list_btn_color));

                    tv_1.setText(context.getResources().getString(R.string.tui_kuan_tui_huo));
                    tv_2.setText(context.getResources().getString(R.string.li_ji_ping_jia));

                    tv_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onclick(model, 2);
                            }
                        }
                    });
                    tv_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onclick(model, 3);
                            }
                        }
                    });


                } else if (model.is_apply_refund == 0 && model.isNeedJudge == 1) { //1.商品不可以退单  2.该商品需要评论

                    // Not refundable but needs a review. With no refundInfo, the review button
                    // sits in tv_1. When refundInfo takes tv_1 as a label, the review button moves
                    // to tv_2.
                    rl_btn.setVisibility(View.VISIBLE);
                    tv_1.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(model.refundInfo)) {  //没有退款信息
                        tv_2.setVisibility(View.GONE);
                        tv_1.setText(context.getResources().getString(R.string.li_ji_ping_jia));

                        tv_1.setBackgroundResource(R.drawable.order_list_bg_last);
                        tv_1.setTextColor(context.getResources().getColor(R.color.textcolor_yellow));
                        //评论

                        tv_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    listener.onclick(model, 3);
                                }
                            }
                        });
                    } else {
                        tv_2.setVisibility(View.VISIBLE);
                        //显示退款信息在1  评论在2
                        tv_1.setText(model.refundInfo);
                        // tv_1 now holds refundInfo, so review is offered only through tv_2, which
                        // reports type 3.
                        tv_2.setText(context.getResources().getString(R.string.li_ji_ping_jia));

                        tv_1.setBackgroundResource(R.drawable.order_no_bg);
                        tv_1.setTextColor(context.getResources().getColor(R.color.textcolor_yellow));
                        // The handler is cleared because a recycled tv_1 may still hold the type 2
                        // or type 3 listener from an earlier item.
                        tv_1.setOnClickListener(null);

                        tv_2.setBackgroundResource(R.drawable.order_list_bg_last);
                        tv_2.setTextColor(context.getResources().getColor(R.color.textcolor_yellow));

                        tv_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    listener.onclick(model, 3);
                                }

                            }
                        });

                    }


                } else if (model.is_apply_refund == 1 && model.isNeedJudge == 0) {  //可以退货  不需要评论


                    // Refundable with no review needed: only tv_1 shows, offering tui_kuan_tui_huo
                    // with type 2.
                    rl_btn.setVisibility(View.VISIBLE);
                    tv_1.setVisibility(View.VISIBLE);
                    tv_2.setVisibility(View.GONE);

                    tv_1.setText(context.getResources().getString(R.string.tui_kuan_tui_huo));

                    tv_1.setBackgroundResource(R.drawable.order_list_bg);
                    tv_1.setTextColor(context.getResources().getColor(R.color.order_list_btn_color));
                    //请求退款  请求退货
                    tv_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onclick(model, 2);
                            }

                        }
                    });


                } else if (model.is_apply_refund == 0 && model.isNeedJudge == 0) { //不可以退单 不需评论


                    // Neither flag set: the area appears only to show refundInfo as a plain label.
                    // A null or empty refundInfo hides rl_btn entirely.
                    if (TextUtils.isEmpty(model.refundInfo)) { //不显示按钮
                        rl_btn.setVisibility(View.GONE);
                    } else {

                        rl_btn.setVisibility(View.VISIBLE);
                        tv_1.setVisibility(View.VISIBLE);
                        tv_1.setText(model.refundInfo);
                        tv_2.setVisibility(View.GONE);


                        tv_1.setBackgroundResource(R.drawable.order_no_bg);
                        tv_1.setTextColor(context.getResources().getColor(R.color.textcolor_yellow));
                        tv_1.setOnClickListener(null);


                    }


                }


            }
        }
    }


    /**
     * Shared by every row's click handlers and read when a tap happens. A listener set after rows
     * are drawn still gets their taps, and while it is null, taps are ignored.
     */
    private MyOrderDetailAdapter.onListViewItemClickListener listener;

    public interface onListViewItemClickListener {
        /**
         * 商品点击事件
         */
        void onclick(OrderItemModel model, int type);
    }

    public void setOnMyClickListener(MyOrderDetailAdapter.onListViewItemClickListener listener) {
        this.listener = listener;
    }
}
