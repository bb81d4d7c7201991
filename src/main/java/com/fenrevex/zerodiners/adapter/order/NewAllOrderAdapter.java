/*
 * Renders a list of orders as an expandable list: each order is a group row showing its order
 * number and a status label, and each of its commodities is a child row. refreshData replaces the
 * backing list and calls the overridden notifyDataSetChanged, which redraws and then expands every
 * group, so all orders always appear open. Child rows show the commodity's image, spec, count and
 * price. The last child of each order also shows the order totals and up to three action buttons
 * chosen by orderStatus. Taps on rows and buttons go to one shared CommentListener with an action
 * code. Customer-service buttons instead call conntetCustomer, which reads the order's first
 * commodity.
 */
package com.fenrevex.zerodiners.adapter.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.bean.OrderItemModel;
import com.fenrevex.zerodiners.bean.OrderListModel;
import com.fenrevex.zerodiners.utils.MyTextUtils;
import com.fenrevex.zerodiners.utils.im.UdeskUtils;

import java.util.ArrayList;
import java.util.List;

public class NewAllOrderAdapter extends BaseExpandableListAdapter {

    /**
     * Owned by the adapter and filled only through refreshData. Group positions index straight
     * into this list.
     */
    List<OrderListModel> list = new ArrayList<>();
    Context context;
    /**
     * Kept so that notifyDataSetChanged can expand each group after the data changes.
     */
    ExpandableListView listview;

    public NewAllOrderAdapter(Context context, ExpandableListView listview) {
        this.context = context;
        this.listview = listview;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An order whose commodityData is null has no child rows. getChildView also checks for
        // this case before it reads a commodity.
        if(list.get(groupPosition).commodityData!=null) {
            if(list.get(groupPosition).commodityData!=null){
                return list.get(groupPosition).commodityData.size();
            }else{
                return 0;
            }
        }else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the order has no commodity list, matching the zero count from
        // getChildrenCount.
        if(list.get(groupPosition).commodityData!=null) {
            if(list.get(groupPosition).commodityData!=null){
                return list.get(groupPosition).commodityData.get(childPosition);
            }else{
                return null;
            }
        }else {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_new_order_one_view, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Recycled group views are rebound from scratch. Status text and click target are
        // overwritten for the current order.
        holder.updateView(list.get(groupPosition));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ItemViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_two_detail_view, null);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // Rows are bound only when the order has at least one commodity, so the get and size calls
        // below cannot fail on a null list.
        if(list.get(groupPosition).commodityData!=null&&list.get(groupPosition).commodityData.size()>0) {
            // isLastItem is true only for the final commodity. With 3 commodities, only
            // childPosition 2 gets true, so only that row shows totals and buttons.
            holder.updateView(list.get(groupPosition).commodityData.get(childPosition), childPosition == (list.get(groupPosition).commodityData.size() - 1), list.get(groupPosition));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Clears the list and copies the element references in, so later changes to the caller's list
     * do not reach the adapter. Passing null makes addAll throw a NullPointerException after the
     * old data is already cleared.
     */
    public void refreshData(List<OrderListModel> orderListModels) {
        list.clear();
        list.addAll(orderListModels);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // The group count is read before the superclass notifies observers. Every group index from
        // 0 to count-1 is then expanded.
        int count = list.size();
        super.notifyDataSetChanged();
        // This loop runs on every notify, not only from refreshData, so any data refresh
        // re-expands groups the user has collapsed.
        for (int i = 0; i < count; i++) {
            listview.expandGroup(i);
        }
    }

    /**
     * Holds the views of one commodity row plus the optional footer with the totals and the tv_1
     * to tv_3 action buttons.
     */
    public class ItemViewHolder {
        RelativeLayout rl_content;
        ImageView iv_icon;
        TextView tv_goods_name;
        TextView tv_des;
        TextView tv_count;
        TextView price;
        LinearLayout ll_last_msg;
        TextView tv_all_money;
        TextView tv_1;
        TextView tv_2;
        TextView tv_3;
        RelativeLayout rl_btn;
        TextView tui_kuan_tip;

        public ItemViewHolder(View convertView) {
            this.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            this.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            this.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            this.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
            this.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            this.price = (TextView) convertView.findViewById(R.id.price);
            this.ll_last_msg = (LinearLayout) convertView.findViewById(R.id.ll_last_msg);
            this.tv_all_money = (TextView) convertView.findViewById(R.id.tv_all_money);
            this.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
            this.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
            this.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);
            this.rl_btn = (RelativeLayout) convertView.findViewById(R.id.rl_btn);
            this.tui_kuan_tip = (TextView) convertView.findViewById(R.id.tui_kuan_tip);
        }

        /**
         * Every visible property is set on every call because the holder's views are recycled
         * across orders. isLastItem marks the last commodity of the order.
         */
        public void updateView(final OrderItemModel item, boolean isLastItem, final OrderListModel order) {

            // An empty or null refundInfo hides the refund note. Any other value shows it as the
            // note text.
            if (TextUtils.isEmpty(item.refundInfo)) {
                tui_kuan_tip.setVisibility(View.GONE);
            } else {
                tui_kuan_tip.setVisibility(View.VISIBLE);
                tui_kuan_tip.setText(item.refundInfo);
            }
            tv_goods_name.setText(item.ware_name);
            // Shows the placeholder until the image loads and cross-fades it in. The image is
            // loaded with the adapter's Context.
            Glide.with(context).load(item.image)
                    .crossFade()
                    .placeholder(R.drawable.icon_default_image)
                    .into(iv_icon);

            // The spec line is the gui_ge string resource, a space, then attrJson as given.
            tv_des.setText(context.getResources().getString(R.string.gui_ge) + " "+item.attrJson);

            tv_count.setText("x " + item.join_count);
            // The price is formatted with MyTextUtils.getTwoDecimalMoney and prefixed with the
            // yuan sign.
            price.setText("￥ " + MyTextUtils.getTwoDecimalMoney(item.price));

            // A tap on any commodity row reports action 1 for the whole order, the same action as
            // tapping the group header.
            rl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (listener != null) {
                        listener.onDoNext(order, 1);
                    }
                }
            });

            // The last item of an order shows the totals and the action buttons
            if (isLastItem) {

                // The footer is shown only on the last row, so each order shows its totals once.
                ll_last_msg.setVisibility(View.VISIBLE);
                // Fills the order_bug_tip format with totalCount as a string and totalAmount as
                // two-decimal money.
                tv_all_money.setText(context.getResources().getString(R.string.order_bug_tip, order.totalCount + "", MyTextUtils.getTwoDecimalMoney(order.totalAmount)));
                // Each case sets rl_btn visibility, and the visibility, text and listeners of the
                // buttons it uses. Recycled rows therefore do not keep buttons from an earlier
                // order.
                switch (order.orderStatus) {
                    // Status 10, and any status not listed here, shows no action buttons.
                    case 10:
                    default:
                        rl_btn.setVisibility(View.GONE);
                        break;
                    // Status 20 shows a single contact-customer-service button in tv_1.
                    case 20:
                        rl_btn.setVisibility(View.VISIBLE);
                        tv_1.setVisibility(View.VISIBLE);
                        tv_2.setVisibility(View.GONE);
                        tv_3.setVisibility(View.GONE);
                        tv_1.setText(context.getResources().getString(R.string.lian_xi_ke_fu));
                        // tv_1's background and text color are set in every case that shows it,
                        // because status 40 gives it a different style.
                        tv_1.setBackgroundResource(R.drawable.order_list_bg);
                        tv_1.setTextColor(context.getResources().getColor(R.color.order_list_btn_color));
                        tv_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                conntetCustomer(order);
                            }
                        });


                        break;
                    // Status 30 has the same single-button layout and behavior as status 20.
                    case 30:
                        rl_btn.setVisibility(View.VISIBLE);
                        tv_1.setVisibility(View.VISIBLE);
                        tv_2.setVisibility(View.GONE);
                        tv_3.setVisibility(View.GONE);
                        tv_1.setText(context.getResources().getString(R.string.lian_xi_ke_fu));
                        tv_1.setBackgroundResource(R.drawable.order_list_bg);
                        tv_1.setTextColor(context.getResources().getColor(R.color.order_list_btn_color));
                        tv_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                conntetCustomer(order);
                            }
                        });


                        break;
                    // Status 40 shows three buttons. tv_1 confirms receipt (action 3) in the
                    // highlighted style, tv_2 views logistics (action 4), and tv_3 contacts
                    // customer service.
                    case 40:
                        rl_btn.setVisibility(View.VISIBLE);
                        tv_1.setVisibility(View.VISIBLE);
                        tv_2.setVisibility(View.VISIBLE);
                        tv_3.setVisibility(View.VISIBLE);
                        tv_1.setText(context.getResources().getString(R.string.sure_shou_huo_btn));
                        tv_2.setText(context.getResources().getString(R.string.look_wu_liu));
                        tv_3.setText(context.getResources().getString(R.string.lian_xi_ke_fu));
                        tv_1.setBackgroundResource(R.drawable.order_list_bg_last);
                        tv_1.setTextColor(context.getResources().getColor(R.color.textcolor_yellow));
                        tv_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (listener != null) {
                                    listener.onDoNext(order, 3);
                                }
                            }
                        });
                        tv_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (listener != null) {
                                    listener.onDoNext(order, 4);
                                }
                            }
                        });
                        tv_3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                conntetCustomer(order);
                            }
                        });

                        break;
                    // Status 50 uses the same three-button layout. tv_1 becomes the evaluate
                    // button (action 5) in the normal style, with logistics and customer service
                    // unchanged.
                    case 50:
                        rl_btn.setVisibility(View.VISIBLE);
                        tv_1.setVisibility(View.VISIBLE);
                        tv_2.setVisibility(View.VISIBLE);
                        tv_3.setVisibility(View.VISIBLE);
                        tv_1.setText(context.getResources().getString(R.string.igon_ping_jia));
                        tv_2.setText(context.getResources().getString(R.string.look_wu_liu));
                        tv_3.setText(context.getResources().getString(R.string.lian_xi_ke_fu));
                        tv_1.setBackgroundResource(R.drawable.order_list_bg);
                        tv_1.setTextColor(context.getResources().getColor(R.color.order_list_btn_color));
                        tv_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (listener != null) {
                                    listener.onDoNext(order, 5);
                                }
                            }
                        });
                        tv_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (listener != null) {
                                    listener.onDoNext(order, 4);
                                }
                            }
                        });
                        tv_3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                conntetCustomer(order);
                            }
                        });


                        break;
                    // Status 60 shows two buttons. tv_1 views logistics (action 4), tv_2 contacts
                    // customer service, and tv_3 is hidden.
                    case 60:
                        rl_btn.setVisibility(View.VISIBLE);
                        tv_1.setVisibility(View.VISIBLE);
                        tv_2.setVisibility(View.VISIBLE);
                        tv_3.setVisibility(View.GONE);
                        tv_1.setText(context.getResources().getString(R.string.look_wu_liu));
                        tv_2.setText(context.getResources().getString(R.string.lian_xi_ke_fu));
                        tv_1.setBackgroundResource(R.drawable.order_list_bg);
                        tv_1.setTextColor(context.getResources().getColor(R.color.order_list_btn_color));
                        tv_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (listener != null) {
                                    listener.onDoNext(order, 4);
                                }
                            }
                        });
                        tv_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                conntetCustomer(order);
                            }
                        });


                        break;
                }
            } else {
                // Hiding the footer on rows that are not last also hides any buttons left from a
                // previous binding.
                ll_last_msg.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Holds the header views of one order: the order-number text, the status text and the tappable
     * layout.
     */
    public class GroupViewHolder {
        TextView tv_name;
        TextView tv_state;
        RelativeLayout rl_layout;

        public GroupViewHolder(View convertView) {
            this.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            this.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            this.rl_layout = (RelativeLayout) convertView.findViewById(R.id.rl_layout);
        }

        public void updateView(final OrderListModel order) {

            // The order number is written only when the order has commodity data, and cleared
            // otherwise.
            if (order.commodityData != null) {
                tv_name.setText(context.getResources().getString(R.string.order_no)+"  " + order.orderNumber);
            } else {
                tv_name.setText("");
            }
            // Defaults to empty, so a status outside 10 to 60 clears any label left on a recycled
            // header.
            String state = "";

            // Some statuses share a label. 10 and 20 both show jiao_yi_close, and 50 and 60 both
            // show jiao_yi_success.
            switch (order.orderStatus) {
                case 10:
                    state = context.getResources().getString(R.string.jiao_yi_close);
                    break;
                case 20:
                    state = context.getResources().getString(R.string.jiao_yi_close);
                    break;
                case 30:
                    state = context.getResources().getString(R.string.mai_jia_pay_success);
                    break;
                case 40:
                    state = context.getResources().getString(R.string.good_pei_song);
                    break;
                case 50:
                    state = context.getResources().getString(R.string.jiao_yi_success);
                    break;
                case 60:
                    state = context.getResources().getString(R.string.jiao_yi_success);
                    break;
            }
            tv_state.setText(state);

            // A tap on the header reports action 1 for this order, if a listener is set.
            rl_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (listener != null) {
                        listener.onDoNext(order, 1);
                    }
                }
            });


        }

    }

    /**
     * Shared by both holder types. While it is null, row and button taps do nothing, but
     * customer-service buttons still work because they do not go through it.
     */
    private CommentListener listener;

    public interface CommentListener {
        /**
         * @param order  the order the action belongs to
         * @param action 1 open order, 3 confirm receipt, 4 view logistics, 5 evaluate
         */
        void onDoNext(OrderListModel order, int action);
    }

    /**
     * Replaces any earlier listener. The new one applies to rows already bound, because click
     * handlers read the field when they run.
     */
    public void setlistener(CommentListener listener) {
        this.listener = listener;
    }

    /**
     * The order must have a non-null, non-empty commodityData, or the get(0) calls throw. The
     * first commodity supplies the title with its name plus the order number, the price formatted
     * with a yuan sign and two decimals, and the image. These go to
     * UdeskUtils.startCustmerActivity with two empty trailing arguments.
     */
    public void conntetCustomer(final OrderListModel order) {
        UdeskUtils.startCustmerActivity(context, order.commodityData.get(0).ware_name+"  (订单号 : "+ order.orderNumber+" )"
                , " ¥ " + MyTextUtils.getTwoDecimalMoney(order.commodityData.get(0).price)
                ,order.commodityData.get(0).image, "", "");
    }

}
