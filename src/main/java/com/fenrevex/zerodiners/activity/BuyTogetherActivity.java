/*
 * Offset-paged list of group-sale commodities. The first load and every pull-down pass refreshType
 * 0, and each pull-up passes 1. mOffset carries the offset from the last successful response into
 * the next request, and mList collects every page received since the last first-page load. A
 * successful response ends the pull gesture with 0 and then hands mList to the adapter. A
 * transport error ends it with 1 and reports through CodeUtil.
 */
package com.fenrevex.zerodiners.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.adapter.BuyTogetherAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.GetCommodityListRequestModel;
import com.fenrevex.zerodiners.bean.WareListInfosModel;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.TopView;
import com.fenrevex.zerodiners.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

/**
 * Shows the group-sale commodities through BuyTogetherAdapter, refreshed and paged by the server's
 * offset. The summary line is fixed text.
 */
public class BuyTogetherActivity extends BaseBusinessActivity {
    private BuyTogetherAdapter mAdapter;
    private List<WareListInfosModel> mList = new ArrayList<>();
    /**
     * The offset the server returned last, sent with each request; "0" asks for the first page.
     */
    private String mOffset = "0";

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_base_business);
        TopView topView = (TopView) findViewById(R.id.topView);
        topView.setLeftImage(1);
        topView.setTitle(getString(R.string.buy_together));
        ((TextView) findViewById(R.id.summary)).setText("再买29元，即可享受满250元减50元部分地区包邮优惠");
        ListView listView = (ListView) findViewById(R.id.listView);
        PullToRefreshLayout pull_refresh = (PullToRefreshLayout) findViewById(R.id.pull_refresh);
        pull_refresh.setPullDownEnable(true);
        pull_refresh.setPullUpEnable(true);
        // Starts empty; onNext later fills it through refreshData.
        mAdapter = new BuyTogetherAdapter(this, new ArrayList<>());
        listView.setAdapter(mAdapter);
        pull_refresh.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                getGroupSaleCommodityList(0, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                getGroupSaleCommodityList(1, pullToRefreshLayout);
            }
        });
        getGroupSaleCommodityList(0, pull_refresh);
    }

    /**
     * refreshType 0 starts again from offset "0" and replaces the list; any other value appends
     * the page after the last one.
     */
    private void getGroupSaleCommodityList(final int refreshType, final PullToRefreshLayout pull_refresh) {
        if (refreshType == 0) {
            // Reset before the call, so a refresh always sends "0" whatever was loaded before.
            mOffset = "0";
        }
        APIService.getGroupSaleCommodityList(new Observer<GetCommodityListRequestModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (refreshType == 0) {
                    pull_refresh.refreshFinish(1);
                } else {
                    pull_refresh.loadmoreFinish(1);
                }
                CodeUtil.getErrorCode(BuyTogetherActivity.this, null);
            }

            @Override
            public void onNext(GetCommodityListRequestModel model) {
                if (model != null && model.code == 200) {
                    // Saved only on a 200 response. After a failed load-more, the next attempt
                    // sends the same offset again.
                    mOffset = model.data.offset;
                    if (refreshType == 0) {
                        // Cleared only once a first page has arrived, so a failed refresh leaves
                        // the old items on screen.
                        mList.clear();
                        pull_refresh.refreshFinish(0);
                    } else {
                        pull_refresh.loadmoreFinish(0);
                    }
                    mList.addAll(model.data.array);
                    // The adapter always gets the whole accumulated list, not just the new page.
                    mAdapter.refreshData(mList);
                } else {
                    CodeUtil.getErrorCode(BuyTogetherActivity.this, model);
                }
            }
        }, mOffset);
    }
}
