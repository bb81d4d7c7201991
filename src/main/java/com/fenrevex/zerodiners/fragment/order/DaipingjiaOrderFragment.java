/*
 * Lists orders under status filter "50" in a pull-to-refresh expandable list, holding them in list
 * and refreshing the adapter after each change. Pull gestures, tab selection and row actions call
 * MyOrderActivity, whose results come back through stopRefresh, and refreshView removes one order
 * by id. Ignoring a comment is confirmed through a reused dialog first, while detail and logistics
 * open directly. initView(View) stores the activity and dialog that the listeners and setDate rely
 * on.
 */
package com.fenrevex.zerodiners.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.order.MyOrderActivity;
import com.fenrevex.zerodiners.adapter.order.NewAllOrderAdapter;
import com.fenrevex.zerodiners.base.BaseFragment;
import com.fenrevex.zerodiners.bean.OrderListModel;
import com.fenrevex.zerodiners.dialog.MyAlertDialog;
import com.fenrevex.zerodiners.utils.im.UdeskUtils;
import com.fenrevex.zerodiners.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 待评价
 */
public class DaipingjiaOrderFragment extends BaseFragment {

    /**
     * Working copy of the shown orders; the adapter is refreshed from it after every change.
     */
    List<OrderListModel> list = new ArrayList<>();
    LinearLayout rl_no_data;
    TextView tv_login;
    PullToRefreshLayout pull_to_refresh;
    ExpandableListView lv_all_order;
    NewAllOrderAdapter allOrderAdapter;
    MyOrderActivity activity;
    /**
     * Reused for every ignore-comment prompt; each prompt replaces its listener.
     */
    MyAlertDialog cancelDialog;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    @Override
    protected void initView(View view) {
        rl_no_data = (LinearLayout) view.findViewById(R.id.rl_no_data);
        tv_login = (TextView) view.findViewById(R.id.tv_login);
        pull_to_refresh = (PullToRefreshLayout) view.findViewById(R.id.pull_to_refresh);
        pull_to_refresh.setPullDownEnable(true);
        pull_to_refresh.setPullUpEnable(true);
        lv_all_order = (ExpandableListView) view.findViewById(R.id.lv_all_order);
        // Returning true swallows group taps so groups do not expand or collapse.
        lv_all_order.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        activity = (MyOrderActivity) getActivity();
        allOrderAdapter = new NewAllOrderAdapter(mContext, lv_all_order);
        lv_all_order.setAdapter(allOrderAdapter);
        cancelDialog = new MyAlertDialog(mContext, R.style.my_dialog);
    }

    @Override
    protected void initWidgetActions() {
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.closeOrder();
            }
        });
        pull_to_refresh.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Method 1 makes stopRefresh replace list and finish the pull-down.
                activity.getOrderList("", "50", 1);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Next page is keyed on the last order's createOrderTime; with an empty list "" is
                // sent and the result is still appended.
                if (list.size() == 0) {
                    activity.getOrderList("", "50", 2);
                } else {
                    activity.getOrderList(list.get(list.size() - 1).createOrderTime, "50", 2);
                }

            }
        });
        allOrderAdapter.setlistener(new NewAllOrderAdapter.CommentListener() {
            @Override
            public void onDoNext(OrderListModel order, int doType) {
                // Handles doType 1, 4 and 5; other values do nothing.
                if (doType == 1) {//订单详情
                    activity.getOrderDetai(order);
                } else if (doType == 4) {//查看物流
                    UdeskUtils.looWuliu(mContext, order.orderId);
                } else if (doType == 5) {//忽略评论
                    cancelDialog.updateDialog(getResources().getString(R.string.sure_ignoreComment), getResources().getString(R.string.cancel),
                            getResources().getString(R.string.j_pickerview_submit), false, false);
                    cancelDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                        @Override
                        public void onClick(int which) {
                            // Any button closes the dialog; only which == 2 ignores the comment,
                            // passing this tab's "50" filter.
                            cancelDialog.dismiss();
                            if (which == 2) {
                                activity.ignoreComment(order, "50");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes only the first order with this id. The adapter and the no-data view are refreshed
     * even when no order matched.
     */
    public void refreshView(String id) {
        int temp = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).orderId.equals(id)) {
                temp = i;
                break;
            }
        }
        if (temp != -1) {
            list.remove(temp);
        }

        allOrderAdapter.refreshData(list);
        // Because the no-data view is updated here too, removing the last order shows it at once
        // without waiting for another load.
        rl_no_data.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the activity field, so initView(View) must have run first. It selects tab 3 and loads
     * with method 3, which replaces list without animation.
     */
    public void setDate() {
        activity.setIndex(3);
        activity.getOrderList("", "50", 3);
    }

    /**
     * Method 1 replaces list and ends the refresh with reswult, 2 appends and ends the load-more,
     * and anything else replaces silently. A null result leaves list untouched. E.g. 8 loaded plus
     * 4 more gives 12.
     */
    public void stopRefresh(int method, int reswult, List<OrderListModel> getOrderListModel) {
        if (method == 1) {
            pull_to_refresh.refreshFinish(reswult);
            if (getOrderListModel != null) {
                list.clear();
                list.addAll(getOrderListModel);
                allOrderAdapter.refreshData(list);
            }
        } else if (method == 2) {
            pull_to_refresh.loadmoreFinish(reswult);
            if (getOrderListModel != null) {
                list.addAll(getOrderListModel);
                allOrderAdapter.refreshData(list);
            }
        } else {
            if (getOrderListModel != null) {
                list.clear();
                list.addAll(getOrderListModel);
                allOrderAdapter.refreshData(list);
            }
        }
        // Runs on every path, so the no-data view matches list even when the result was null.
        if (list.size() == 0)
            rl_no_data.setVisibility(View.VISIBLE);
        else
            rl_no_data.setVisibility(View.GONE);
    }

}
