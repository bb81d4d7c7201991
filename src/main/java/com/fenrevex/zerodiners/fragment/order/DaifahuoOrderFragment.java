/*
 * Shows the same pull-to-refresh order list as the all-orders tab, but every request carries the
 * status filter "30" and rows only react to opening the order detail. MyOrderActivity receives the
 * requests and reports back through stopRefresh. stopRefresh replaces or appends to list and shows
 * the no-data view when the list ends up empty. There is no confirmation dialog or removal method
 * here. initView(View) must run before initWidgetActions, whose listeners use the views, adapter
 * and activity it stores.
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
import com.fenrevex.zerodiners.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 待发货
 */
public class DaifahuoOrderFragment extends BaseFragment {


    List<OrderListModel> list = new ArrayList<>();
    LinearLayout rl_no_data;
    TextView tv_login;
    PullToRefreshLayout pull_to_refresh;
    ExpandableListView lv_all_order;
    NewAllOrderAdapter allOrderAdapter;
    MyOrderActivity activity;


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
        // Consumes group taps so groups stay as they are.
        lv_all_order.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        activity = (MyOrderActivity) getActivity();
        allOrderAdapter = new NewAllOrderAdapter(mContext, lv_all_order);
        lv_all_order.setAdapter(allOrderAdapter);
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
                // Method 1: stopRefresh will replace list and end the pull-down animation.
                activity.getOrderList("", "30", 1);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Pages on the last order's createOrderTime; an empty list sends "" but the result
                // is still appended, since the method stays 2.
                if (list.size() == 0) {
                    activity.getOrderList("", "30", 2);
                } else {
                    activity.getOrderList(list.get(list.size() - 1).createOrderTime, "30", 2);
                }

            }
        });
        allOrderAdapter.setlistener(new NewAllOrderAdapter.CommentListener() {
            @Override
            public void onDoNext(OrderListModel order, int doType) {
                // Only doType 1 is handled; other row actions are ignored in this tab.
                if (doType == 1) {//订单详情
                    activity.getOrderDetai(order);
                }
            }
        });
    }

    /**
     * Selects tab 1 and loads with method 3. The fragment must be attached to a MyOrderActivity,
     * since getActivity() is cast directly.
     */
    public void setDate() {
        ((MyOrderActivity) getActivity()).setIndex(1);
        ((MyOrderActivity) getActivity()).getOrderList("", "30", 3);
    }

    /**
     * Method 1 replaces list and ends the refresh, 2 appends and ends the load-more, and other
     * values replace without animation. A null result keeps list unchanged.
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
        // Checked after every path, so a null or empty result on an empty list still shows the
        // no-data view.
        if (list.size() == 0)
            rl_no_data.setVisibility(View.VISIBLE);
        else
            rl_no_data.setVisibility(View.GONE);
    }

}
