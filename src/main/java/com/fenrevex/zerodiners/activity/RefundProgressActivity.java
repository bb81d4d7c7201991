/*
 * Shows the progress steps of one refund, whose id comes from the "refunId" intent extra. initData
 * reads the id before initView builds the adapter with it. Each onResume fetches the progress
 * again and hands the data to the adapter.
 */
package com.fenrevex.zerodiners.activity;

import android.widget.ListView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.adapter.RefundProgressAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.net.GetProgressInfoRequestModel;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.TopView;

import rx.Observer;

/**
 * 退款进度的详细信息
 */
public class RefundProgressActivity extends BaseBusinessActivity {

    private TopView topView;
    private ListView listview;
    private RefundProgressAdapter adapter;
    private String refunId = "";

    @Override
    protected void initData() {
        super.initData();
        // Becomes null if the intent has no "refunId" extra, and that null is passed both to the
        // adapter and to the request.
        refunId = getIntent().getStringExtra("refunId");
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_refund_progress);

        topView = (TopView) findViewById(R.id.topView);
        listview = (ListView) findViewById(R.id.listview);

        topView.setLeftImage(1);
        topView.setTitle(getString(R.string.refund_progress));
        adapter = new RefundProgressAdapter(this, refunId);
        listview.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume keeps the steps current after the user returns from another
        // screen.
        getProgressInfo();
    }


    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
    }

    /**
     * 获取退款进度
     */
    public void getProgressInfo() {
        APIService.getProgressInfo(new Observer<GetProgressInfoRequestModel>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                CodeUtil.getErrorCode(RefundProgressActivity.this, null);
            }

            @Override
            public void onNext(GetProgressInfoRequestModel model) {
                // A null or non-200 response is reported through CodeUtil and leaves the adapter
                // showing its previous rows.
                if (model == null || model.code != 200) {
                    CodeUtil.getErrorCode(RefundProgressActivity.this, model);
                    return;
                }
                adapter.refreshDate(model.data);
            }
        }, refunId);
    }
}
