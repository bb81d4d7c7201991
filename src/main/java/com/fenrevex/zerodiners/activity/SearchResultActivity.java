/*
 * Shows paged product results for the keyword passed in the "searchKey" extra. Every load goes
 * through searchCommodity. The first display, a pull-down and each sort choice reload from offset
 * "0" and replace the list, while a pull-up continues from the offset the server returned last.
 * The fields offset and sortType are shared state read on each request, so a sort change is stored
 * before the reload that uses it. After each response or failure, the empty view is shown when the
 * list holds no items.
 */
package com.fenrevex.zerodiners.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.adapter.MainChirldenOtherListAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.GetSearchListRequestModel;
import com.fenrevex.zerodiners.bean.WareListInfosModel;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.CommodityTypePopupWindowN;
import com.fenrevex.zerodiners.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

/*
* ## 搜索结果
*/

public class SearchResultActivity extends BaseBusinessActivity {

    ListView elistview;
    List<WareListInfosModel> list = new ArrayList<>();
    private MainChirldenOtherListAdapter adapter;
    private CommodityTypePopupWindowN popupWindow;
    PullToRefreshLayout pull_refresh;
    private RelativeLayout rl_all;
    private TextView tv_xinpin;
    private TextView tv_xiaoliang;
    private LinearLayout ll_emptyview;
    /**
     * Paging cursor sent with each request. It is set from the server's reply on success and reset
     * to "0" for each fresh load.
     */
    private String offset = "0";
    /**
     * Sort code sent to the server: "0" at start, "1" or "2" from the two tabs, and "4", "3" or
     * "0" from the popup choices.
     */
    private String sortType = "0";
    private String searchKey = "";

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_search_result);
        elistview = (ListView) findViewById(R.id.elistview);
        pull_refresh = (PullToRefreshLayout) findViewById(R.id.pull_refresh);
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        tv_xinpin = (TextView) findViewById(R.id.tv_xinpin);
        tv_xiaoliang = (TextView) findViewById(R.id.tv_xiaoliang);
        ll_emptyview = (LinearLayout) findViewById(R.id.ll_emptyview);

        pull_refresh.setPullDownEnable(true);
        pull_refresh.setPullUpEnable(true);
        adapter = new MainChirldenOtherListAdapter(SearchResultActivity.this);
        elistview.setAdapter(adapter);

        // The empty view is hidden at this point only if the list already holds items.
        if (list.size() > 0) {
            ll_emptyview.setVisibility(View.GONE);
        }

        // Read once; every later reload, refresh and page request reuses this keyword.
        searchKey = getIntent().getStringExtra("searchKey");

        pull_refresh.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down passes 0 to restart at offset "0", and pull-up passes 1 so the current
                // offset and rows are kept.
                searchCommodity(0, searchKey);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                searchCommodity(1, searchKey);
            }
        });

        // The first page is requested as soon as the view is set up, with sortType still "0".
        searchCommodity(0, searchKey);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        ((TextView) findViewById(R.id.search_result)).setText(searchKey);
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();

        tv_xinpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab tap sets its sort code and reloads from the first page, so pages in
                // different orders never mix in the list.
                sortType = "2";
                searchCommodity(0, searchKey);
            }
        });

        tv_xiaoliang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortType = "1";
                searchCommodity(0, searchKey);
            }
        });

        rl_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPopUpWindow(v);

            }
        });

    }

    public void showPopUpWindow(final View view) {
        // The tab stays selected while the popup is open and is cleared by the dismiss listener,
        // which is set again on every show.
        view.setSelected(true);
        // The popup is built on the first tap and reused on later taps.
        if (popupWindow == null) {
            popupWindow = new CommodityTypePopupWindowN(SearchResultActivity.this);
        }
        popupWindow.showWindow(view);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setSelected(false);
            }
        });


        popupWindow.setMainPopupWindowInterface(new CommodityTypePopupWindowN.MainPopupWindowInterface() {
            @Override
            public void onClick(String position, String firstName) {

                popupWindow.dismiss();

                // Popup position "1" maps to sort "4" and position "2" maps to "3"; any other
                // position resets to "0".
                if ("1".equals(position)) {
                    sortType = "4";
                } else if ("2".equals(position)) {
                    sortType = "3";
                } else {
                    sortType = "0";
                }
                searchCommodity(0, searchKey);
            }
        });

    }

    // 搜索商品
    public void searchCommodity(final int refreshtype, String keyword) {

        showDialog();
        // The reset must come before the call below because offset is read as an argument when the
        // request is built. For example, if the last reply set offset to "20", a refresh sends "0"
        // instead.
        if (refreshtype == 0) offset = "0";
        APIService.searchCommodity(new Observer<GetSearchListRequestModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                CodeUtil.getErrorCode(SearchResultActivity.this, null);

                dismissDialog();
                if (refreshtype == 0) {
                    // refreshFinish and loadmoreFinish get 1 after a failure and 0 after a
                    // success, chosen by which gesture started the load.
                    pull_refresh.refreshFinish(1);
                } else {
                    pull_refresh.loadmoreFinish(1);
                }

                LogUtil.e("===list=1==>"+list.size());
                // On failure the old rows stay, so the empty view appears only if nothing had been
                // loaded before.
                if (list.size() > 0) {
                    ll_emptyview.setVisibility(View.GONE);
                } else {
                    ll_emptyview.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNext(GetSearchListRequestModel getSearchListRequestModel) {
                dismissDialog();
                if (getSearchListRequestModel != null && getSearchListRequestModel.code == 200) {
                    // The server's offset becomes the cursor for the next pull-up.
                    offset = getSearchListRequestModel.data.offset;
                    if (refreshtype == 0) {
                        // A fresh load drops the old rows before the new page is added, while a
                        // load-more appends to them.
                        list.clear();
                        pull_refresh.refreshFinish(0);
                    } else {
                        pull_refresh.loadmoreFinish(0);
                    }
                    list.addAll(getSearchListRequestModel.data.wareListInfos);
                    // The adapter gets the whole accumulated list each time.
                    adapter.refreshDate(list);

                } else {
                    // On a null or non-200 reply, the offset and rows are left as they were.
                    CodeUtil.getErrorCode(SearchResultActivity.this, getSearchListRequestModel);
                    if (refreshtype == 0) {
                        pull_refresh.refreshFinish(1);
                    } else {
                        pull_refresh.loadmoreFinish(1);
                    }
                }

                if (list.size() > 0) {
                    ll_emptyview.setVisibility(View.GONE);
                } else {
                    ll_emptyview.setVisibility(View.VISIBLE);
                }
            }
        }, keyword,offset,sortType);


    }

}
