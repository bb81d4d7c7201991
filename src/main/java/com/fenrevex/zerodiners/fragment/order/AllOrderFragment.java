/*
 * Shows every order, unfiltered, in an expandable list inside a pull-to-refresh layout, and keeps
 * its own copy of the orders in list. Pulls and row actions call into the hosting MyOrderActivity,
 * which reports results back through stopRefresh. stopRefresh fills list, pushes it to the adapter
 * and toggles the no-data view. Row actions that change an order go through a shared confirmation
 * dialog first, and refreshView drops a single order by id. initView(View) must run before
 * initWidgetActions, which uses the views, adapter and dialog it sets up.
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
 * 全部订单
 */
public class AllOrderFragment extends BaseFragment {

    /**
     * Working copy of the loaded orders; the adapter only sees it through refreshData, so every
     * change here is followed by a refreshData call.
     */
    List<OrderListModel> list = new ArrayList<>();
    LinearLayout rl_no_data;
    TextView tv_login;
    PullToRefreshLayout pull_to_refresh;
    ExpandableListView lv_all_order;
    NewAllOrderAdapter allOrderAdapter;
    MyOrderActivity activity;
    /**
     * One dialog reused for both confirmation prompts; each prompt replaces its click listener, so
     * a tap runs the action of the latest prompt.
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
        // Returning true consumes group taps, so groups neither expand nor collapse when touched.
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
                // Method 1 marks a pull-down: stopRefresh will end the refresh animation and
                // replace list with whatever comes back.
                activity.getOrderList("", "", 1);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more pages on the createOrderTime of the last loaded order; with 10 orders
                // it sends list.get(9).createOrderTime. With none loaded it sends "" like a
                // refresh, but method 2 still makes stopRefresh append rather than replace.
                if (list.size() == 0) {
                    activity.getOrderList("", "", 2);
                } else {
                    activity.getOrderList(list.get(list.size() - 1).createOrderTime, "", 2);
                }

            }
        });
        allOrderAdapter.setlistener(new NewAllOrderAdapter.CommentListener() {
            @Override
            public void onDoNext(OrderListModel order, int doType) {
                // Only doType 1, 3, 4 and 5 are handled here; any other value does nothing.
                if (doType == 1) {//订单详情
                    activity.getOrderDetai(order);
                } else if (doType == 3) {//确认收货
                    cancelDialog.updateDialog(getResources().getString(R.string.sure_shou_huo), getResources().getString(R.string.cancel),
                            getResources().getString(R.string.j_pickerview_submit), false, false);
                    cancelDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                        @Override
                        public void onClick(int which) {
                            // The dialog closes on any button; only which == 2 goes on to confirm
                            // receipt, with an empty status filter.
                            cancelDialog.dismiss();
                            if (which == 2) {
                                activity.confirmReceiveCommodity(order, "");
                            }
                        }
                    });
                } else if (doType == 4) {//查看物流
                    UdeskUtils.looWuliu(mContext, order.orderId);
                } else if (doType == 5) {//忽略评论
                    cancelDialog.updateDialog(getResources().getString(R.string.sure_ignoreComment), getResources().getString(R.string.cancel),
                            getResources().getString(R.string.j_pickerview_submit), false, false);
                    cancelDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                        @Override
                        public void onClick(int which) {
                            cancelDialog.dismiss();
                            if (which == 2) {
                                activity.ignoreComment(order, "");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes the first order whose orderId equals id and redraws; later duplicates stay, and an
     * unknown id just redraws the same list. The no-data view keeps the state stopRefresh last
     * gave it.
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
    }

    /**
     * Selects tab 0 on the host and requests with method 3, which stopRefresh treats as a replace
     * without touching the pull animations. Skipped when the fragment is not attached.
     */
    public void setDate() {
        if (getActivity() != null) {
            ((MyOrderActivity) getActivity()).setIndex(0);
            ((MyOrderActivity) getActivity()).getOrderList("", "", 3);
        }
    }

    /**
     * Method 1 ends a pull-down and replaces list, 2 ends a load-more and appends, and any other
     * value replaces silently. A null result keeps list as it was but still ends the animation
     * with reswult. E.g. 10 loaded plus a load-more of 5 gives 15.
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
        // Recomputed on every path, so an empty result, or a null one on an empty list, shows the
        // no-data view.
        if (list.size() == 0)
            rl_no_data.setVisibility(View.VISIBLE);
        else
            rl_no_data.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a still-showing dialog so it is not left open once the fragment is destroyed.
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
    }

}
