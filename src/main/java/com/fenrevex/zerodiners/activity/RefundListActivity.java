/*
 * Shows the user's refund list in a pull-to-refresh XListView, with paging keyed on the applyTime
 * of the last loaded item. An empty lastDate means a fresh first page, which clears data. Any
 * other value appends the next page. The top bar's right button opens Udesk customer-service chat.
 */
package com.fenrevex.zerodiners.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.udesk.UdeskSDKManager;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.adapter.RefundListAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.RefundListModel;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.TopView;
import com.fenrevex.zerodiners.view.xListview.XListView;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

/**
 * 退款列表界面
 */
public class RefundListActivity extends BaseBusinessActivity implements XListView.IXListViewListener {

    View emptyView;
    private RefundListAdapter mAdapter;
    private XListView mListView;
    /**
     * applyTime of the last item in the most recent non-empty page, sent back as the cursor by
     * onLoadMore.
     */
    private String mLastDate;
    /**
     * Accumulated rows across pages; the adapter is refreshed with this whole list after each
     * successful page.
     */
    List<RefundListModel.RefundData> data = new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_refund_list);

        //顶栏
        TopView topView = (TopView) findViewById(R.id.topView);
        topView.setLeftImage(1);
        topView.setTitle(getString(R.string.tui_kuan_tui_huo_title));
        topView.setRightOneText(getString(R.string.contact_customer_service));
        //列表
        mListView = (XListView) findViewById(R.id.listView);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        emptyView = findViewById(R.id.empty_view);
        mListView.setEmptyView(emptyView);

        mAdapter = new RefundListAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

        // Loads the first page as soon as the view is built.
        getRefundList("");

        topView.setTopBarTitleViewListener(new TopView.TopBarTitleViewListener() {
            @Override
            public void onClickRight(View v) {
                UdeskSDKManager.getInstance().entryChat(RefundListActivity.this);
            }
        });
    }


    private void getRefundList(final String lastDate) {
        showDialog();
        APIService.getRefundList(new Observer<RefundListModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                // Both the refresh and load-more indicators are stopped whichever gesture started
                // the request, because the response does not say which one it was.
                dismissDialog();
                mListView.stopRefresh();
                mListView.stopLoadMore();
                // A null model is passed since no response body exists on a transport error.
                CodeUtil.getErrorCode(RefundListActivity.this, null);
            }

            @Override
            public void onNext(RefundListModel model) {
                dismissDialog();
                mListView.stopRefresh();
                mListView.stopLoadMore();

                if (null != model && model.code == 200) {
                    // Only a first-page request replaces the list; a load-more request keeps
                    // earlier rows and appends.
                    if (TextUtils.isEmpty(lastDate)) {
                        data.clear();
                    }
                    if (model.data != null) {
                        data.addAll(model.data);
                    }
                    mAdapter.refreshData(data);

                    // An empty or null page turns off pull-to-load and leaves mLastDate unchanged.
                    // For example, if the first page ends at applyTime T, loading more sends T,
                    // and an empty reply disables further loading until a refresh re-enables it.
                    if (model.data != null && model.data.size() > 0) {
                        mLastDate = model.data.get(model.data.size() - 1).applyTime;
                        mListView.setPullLoadEnable(true);
                    } else {
                        mListView.setPullLoadEnable(false);
                    }
                } else {
                    CodeUtil.getErrorCode(RefundListActivity.this, model);
                }
            }

        }, lastDate);
    }

    @Override
    public void onRefresh() {
        // Restarts from the first page, so data is cleared once the reply arrives.
        getRefundList("");
    }

    @Override
    public void onLoadMore() {
        getRefundList(mLastDate);
    }
}
