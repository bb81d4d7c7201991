package com.fenrevex.zerodiners.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.adapter.BuyTogetherAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.view.TopView;
import com.fenrevex.zerodiners.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;

/**
 * Shows a list through BuyTogetherAdapter. The adapter starts with an empty list, and the summary
 * line is fixed text.
 */
public class BuyTogetherActivity extends BaseBusinessActivity {
    private BuyTogetherAdapter mAdapter;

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
        // Both pull directions are enabled, but no refresh listener is attached here.
        pull_refresh.setPullDownEnable(true);
        pull_refresh.setPullUpEnable(true);
        mAdapter = new BuyTogetherAdapter(this, new ArrayList<>());
        listView.setAdapter(mAdapter);
    }
}
