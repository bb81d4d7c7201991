/*
 * Lists orders under status filter "40" in a pull-to-refresh expandable list, keeping them in list
 * and handing them to the adapter after each change. Pulls, tab selection and row actions go to
 * MyOrderActivity, and results return through stopRefresh, which replaces or appends and toggles
 * the no-data view. Confirming receipt goes through a confirmation dialog, while opening detail
 * and logistics act at once. initView(View) stores every field the listeners read, so it must run
 * before initWidgetActions.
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
 * 待收货
 */
public class DaishouhuoOrderFragment extends BaseFragment {


    /**
     * Loaded orders; appended to on load-more, replaced on refresh or initial load.
     */
    List<OrderListModel> list = new ArrayList<>();
    LinearLayout rl_no_data;
    TextView tv_login;
    PullToRefreshLayout pull_to_refresh;
    ExpandableListView lv_all_order;
    NewAllOrderAdapter allOrderAdapter;
    MyOrderActivity activity;
    /**
     * One dialog for all confirm-receipt prompts; each prompt sets a new listener.
     */
    MyAlertDialog cancelDialog;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    @Override
    protected void initView(View view) {
        pull_to_refresh = (PullToRefreshLayout) view.findViewById(R.id.pull_to_refresh);
        pull_to_refresh.setPullUpEnable(true);
        pull_to_refresh.setPullDownEnable(true);
        rl_no_data = (LinearLayout) view.findViewById(R.id.rl_no_data);
        tv_login = (TextView) view.findViewById(R.id.tv_login);
        lv_all_order = (ExpandableListView) view.findViewById(R.id.lv_all_order);
        // Swallowing group taps keeps the groups from expanding or collapsing.
        lv_all_order.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        cancelDialog = new MyAlertDialog(mContext, R.style.my_dialog);
        allOrderAdapter = new NewAllOrderAdapter(mContext, lv_all_order);
        lv_all_order.setAdapter(allOrderAdapter);
        // Assigned last, but it is only read when a listener fires, so its place in initView does
        // not affect the listeners.
        activity = (MyOrderActivity) getActivity();
    }

    @Override
    protected void initWidgetActions() {
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.closeOrder();
            }
        });
        allOrderAdapter.setlistener(new NewAllOrderAdapter.CommentListener() {
            @Override
            public void onDoNext(OrderListModel order, int doType) {
                // Handles doType 1, 3 and 4; other values are ignored.
                if (doType == 1) {//订单详情
                    activity.getOrderDetai(order);
                } else if (doType == 3) {//确认收货
                    cancelDialog.updateDialog(getResources().getString(R.string.sure_shou_huo), getResources().getString(R.string.cancel),
                            getResources().getString(R.string.j_pickerview_submit), false, false);
                    cancelDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                        @Override
                        public void onClick(int which) {
                            // Closes on any button; only which == 2 confirms receipt, passing this
                            // tab's "40" filter where the all-orders tab passes "".
                            cancelDialog.dismiss();
                            if (which == 2) {
                                activity.confirmReceiveCommodity(order, "40");
                            }
                        }
                    });
                } else if (doType == 4) {//查看物流
                    UdeskUtils.looWuliu(mContext, order.orderId);
                }
            }
        });
        pull_to_refresh.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                activity.getOrderList("", "40", 1);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more keys on the last order's createOrderTime; an empty list sends "" yet
                // the result is still appended, as the method stays 2.
                if (list.size() == 0) {
                    activity.getOrderList("", "40", 2);
                } else {
                    activity.getOrderList(list.get(list.size() - 1).createOrderTime, "40", 2);
                }

            }
        });
    }

    /**
     * Selects tab 2 and loads with method 3. The fragment must be attached to a MyOrderActivity,
     * since getActivity() is cast directly.
     */
    public void setDate() {
        ((MyOrderActivity) getActivity()).setIndex(2);
        ((MyOrderActivity) getActivity()).getOrderList("", "40", 3);
    }

    /**
     * Method 1 ends the pull-down and replaces list, 2 ends the load-more and appends, and other
     * values replace without touching the animations. A null result keeps list. E.g. 6 loaded and
     * a refresh returning 0 leaves 0 and shows the no-data view.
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
        // Checked on every path so the no-data view matches list after each result.
        if (list.size() == 0)
            rl_no_data.setVisibility(View.VISIBLE);
        else
            rl_no_data.setVisibility(View.GONE);
    }

}
