/*
 * Shows a pull-to-refresh list of group-sale commodities that pages through the server with a
 * string offset. initView wires up the list, the adapter, and the pull and reload listeners, then
 * starts the first load. Every later load goes through getGroupSaleCommodityList. That method
 * reads and writes the shared offset and list fields, and whether the list is empty decides what
 * the loading view shows. A refresh starts again from offset "0" and replaces the list; a
 * load-more appends the next page.
 */
package com.fenrevex.zerodiners.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.adapter.AllBuyAdapter;
import com.fenrevex.zerodiners.base.BaseFragment;
import com.fenrevex.zerodiners.bean.GetCommodityListRequestModel;
import com.fenrevex.zerodiners.bean.WareListInfosModel;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.HomeLoadingView;
import com.fenrevex.zerodiners.view.TopView;
import com.fenrevex.zerodiners.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class AllBuyFragment extends BaseFragment {
    ListView elistview;
    PullToRefreshLayout pull_refresh;
    private HomeLoadingView loadingview;
    private TopView topView;
    AllBuyAdapter adapter;
    /**
     * Items handed to the adapter. Whether this list is empty decides if the loading view covers
     * the page before and after each request.
     */
    List<WareListInfosModel> list = new ArrayList<>();
    /**
     * Paging cursor sent with each request, kept as a string. Each refresh resets it to "0" and
     * every 200 answer overwrites it, so a load-more after a failed one asks for the same page
     * again.
     */
    private String offset = "0";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_main_page_buy, container, false);
    }

    /**
     * The first load uses refreshType 0 and runs after the adapter is set, because onNext passes
     * its result straight to that adapter.
     */
    @Override
    protected void initView(View view) {
        elistview = (ListView) view.findViewById(R.id.elistview);
        topView = (TopView) view.findViewById(R.id.topView);
        loadingview = (HomeLoadingView) view.findViewById(R.id.loadingview);
        pull_refresh = (PullToRefreshLayout) view.findViewById(R.id.pull_refresh);
        topView.setTitle(getResources().getString(R.string.together_buy));
        pull_refresh.setPullDownEnable(true);
        pull_refresh.setPullUpEnable(true);
        adapter = new AllBuyAdapter(mContext);
        elistview.setAdapter(adapter);
        getGroupSaleCommodityList(0);
        pull_refresh.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                getGroupSaleCommodityList(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                getGroupSaleCommodityList(1);
            }
        });
        // The loading view's reload hook restarts from the first page, just as a pull-down does.
        loadingview.setOnReloadListener(new HomeLoadingView.onReloadListener() {
            @Override
            public void reload() {
                getGroupSaleCommodityList(0);
            }
        });
    }

    @Override
    protected void initWidgetActions() {

    }


    /**
     * refreshType 0 resets the offset and replaces the list. Any other value appends the next
     * page, using the offset from the last successful response. The matching refreshFinish or
     * loadmoreFinish call is made on every answer and on error; only a 200 answer ends it as a
     * success.
     */
    public void getGroupSaleCommodityList(final int refreshType) {
        // While nothing is shown yet, the loading view is put in state 0 for the duration of the
        // request. Once items exist it stays hidden so the list is not covered.
        if (list.size() == 0) {
            loadingview.setVisibility(View.VISIBLE);
            loadingview.setCurrenttype(0);
        } else
            loadingview.setVisibility(View.GONE);
        if (refreshType == 0) {
            //刷新
            offset = "0";
        }
        // offset is read here, after the reset above, so a refresh sends "0".
        APIService.getGroupSaleCommodityList(new Observer<GetCommodityListRequestModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (refreshType == 0) {
                    //刷新
                    pull_refresh.refreshFinish(1);
                } else {
                    pull_refresh.loadmoreFinish(1);
                }
                // Passes null because a transport error brings no response model.
                CodeUtil.getErrorCode(mContext, null);
                // A failure leaves the list as it was. The loading view switches to state 1 only
                // if nothing has been loaded yet.
                if (list.size() == 0) {
                    loadingview.setVisibility(View.VISIBLE);
                    loadingview.setCurrenttype(1);
                } else
                    loadingview.setVisibility(View.GONE);

            }

            @Override
            public void onNext(GetCommodityListRequestModel getCommodityListRequestModel) {
                if (getCommodityListRequestModel != null && getCommodityListRequestModel.code == 200) {
                    // The offset is taken from every 200 answer before the branch, so refresh and
                    // load-more both advance the cursor. Example: a refresh returns offset "20",
                    // so the next load-more sends "20" and appends that page.
                    offset = getCommodityListRequestModel.data.offset;
                    if (refreshType == 0) {
                        // A refresh swaps in the response's own list object rather than copying
                        // into the old one, and later load-mores append to that object.
                        list = getCommodityListRequestModel.data.array;
                        pull_refresh.refreshFinish(0);
                    } else {
                        list.addAll(getCommodityListRequestModel.data.array);
                        pull_refresh.loadmoreFinish(0);
                    }
                    adapter.refreshData(list);
                } else {
                    CodeUtil.getErrorCode(mContext, getCommodityListRequestModel);
                    if (refreshType == 0) {
                        pull_refresh.refreshFinish(1);
                    } else {
                        pull_refresh.loadmoreFinish(1);
                    }
                }
                // This check runs after both branches, so an empty 200 answer also leaves the
                // loading view in state 1.
                if (list.size() == 0) {
                    loadingview.setVisibility(View.VISIBLE);
                    loadingview.setCurrenttype(1);
                } else
                    loadingview.setVisibility(View.GONE);
            }
        }, offset);
    }
}
