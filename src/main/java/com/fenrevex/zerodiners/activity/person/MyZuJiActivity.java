/*
 * Shows the user's footprint list from the server as a paged list with pull-down refresh and
 * pull-up load-more. initView builds the screen and starts the first load, and initWidgetActions
 * connects the adapter's add-to-cart callback and the pull gestures to getList. getList requests
 * one page from an offset. On success it saves the server's next offset in refreshOffset, then
 * replaces or extends list and hands it to the adapter. The pending request and the cart dialog
 * are released in onDestroy.
 */
package com.fenrevex.zerodiners.activity.person;

import android.widget.ListView;
import android.widget.Toast;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.adapter.person.MyZuJiAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.CommodityNormsModel;
import com.fenrevex.zerodiners.bean.FootPrintModel;
import com.fenrevex.zerodiners.bean.net.GetFootProintResponse;
import com.fenrevex.zerodiners.dialog.ShoppingCarDialog;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.TopView;
import com.fenrevex.zerodiners.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;

public class MyZuJiActivity extends BaseBusinessActivity {

    TopView topView ;
    PullToRefreshLayout pullToRefresh ;
    ListView listView ;
    MyZuJiAdapter adapter ;
    /**
     * Kept as a field so onDestroy can dismiss it if it is still showing; each add-to-cart tap
     * replaces it with a new dialog.
     */
    ShoppingCarDialog mShoppingCarDialog ;

    /**
     * Paging cursor from the last successful response, empty until the first load returns.
     * Load-more sends it back; refresh ignores it and sends an empty offset instead.
     */
    String refreshOffset = "" ;
    /**
     * Backing list kept across loads: cleared and refilled on first load and refresh, appended to
     * on load-more, then passed whole to the adapter.
     */
    List<FootPrintModel> list = new ArrayList<>() ;
    // The request in flight, cancelled in onDestroy so it no longer reaches this screen.
    Subscription subscription ;
    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_zu_ji);
        topView = (TopView) findViewById(R.id.topView) ;
        topView.setLeftImage(1) ;
        topView.setTitle(getResources().getString(R.string.my_zu_ji));
        pullToRefresh = (PullToRefreshLayout) findViewById(R.id.pullToRefresh) ;
        pullToRefresh.setPullDownEnable(true) ;
        pullToRefresh.setPullUpEnable(true) ;
        listView = (ListView) findViewById(R.id.listView) ;
        adapter = new MyZuJiAdapter(this) ;
        listView.setAdapter(adapter);
        // First load uses type 0, so no pull indicator is finished afterwards; refreshOffset is
        // still empty here.
        getList(refreshOffset , 0) ;
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        adapter.setLister(new MyZuJiAdapter.CollectLister() {
            @Override
            public void addShopCar(FootPrintModel model) {
                // The dialog is built for the tapped item's ware_id.
                mShoppingCarDialog = new ShoppingCarDialog(MyZuJiActivity.this, model.ware_id);
                mShoppingCarDialog.setOnShopSureListener(new ShoppingCarDialog.OnShopSureListener() {
                    @Override
                    public void onSureListener(CommodityNormsModel.CommodityNorms selectNorm, int buyCount, boolean addCarSuccess) {
                        // The success toast appears only when the dialog reports that the item was
                        // added to the cart.
                        if (addCarSuccess) {
                            Toast.makeText(MyZuJiActivity.this, R.string.add_to_shopping_car_success, Toast.LENGTH_SHORT).show() ;
                        }
                    }
                });
                mShoppingCarDialog.show() ;
            }
        });

        pullToRefresh.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh restarts from the first page by passing an empty offset, not the saved
                // cursor.
                getList("" ,1) ;
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                getList(refreshOffset , 2) ;
            }
        });
    }

    // type: 0 = first load, 1 = pull-down refresh, 2 = load more.
    // refreshFinish / loadmoreFinish take 0 for success and 1 for failure.
    private void getList(String offset , final int type){
        // The loading dialog shown here is dismissed in both onError and onNext.
        showDialog();
        // Each call overwrites the field, so onDestroy cancels only the most recent request.
        subscription = APIService.getZuJiList(new Observer<GetFootProintResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                showTast(getResources().getString(R.string.net_not_work)) ;
                // Type 0 has no pull indicator to close, so it only gets the toast.
                if (type == 1){
                    pullToRefresh.refreshFinish(1);
                }else if (type == 2){
                    pullToRefresh.loadmoreFinish(1);
                }
            }

            @Override
            public void onNext(GetFootProintResponse getFootProintResponse) {
                dismissDialog();
                if (getFootProintResponse != null) {
                    if (getFootProintResponse.code == 200) {
                        // The offset is saved before the list changes. For example, if this page
                        // returns offset "20", the next load-more requests from "20".
                        refreshOffset = getFootProintResponse.data.offset;
                        if (type == 0){
                            list.clear();
                            list.addAll(getFootProintResponse.data.wares);
                        }else if (type == 1){
                            pullToRefresh.refreshFinish(0);
                            list.clear();
                            list.addAll(getFootProintResponse.data.wares);
                        }else if (type == 2){
                            pullToRefresh.loadmoreFinish(0);
                            // Load-more appends, so the earlier pages stay visible above the new
                            // items.
                            list.addAll(getFootProintResponse.data.wares);
                        }
                        adapter.refresh(list);
                    } else {
                        if (type == 1){
                            pullToRefresh.refreshFinish(1);
                        }else if (type == 2){
                            pullToRefresh.loadmoreFinish(1);
                        }
                        // Non-200 responses go to CodeUtil.getErrorCode, which decides what the
                        // user sees.
                        CodeUtil.getErrorCode(MyZuJiActivity.this, getFootProintResponse) ;
                    }
                } else {
                    if (type == 1){
                        pullToRefresh.refreshFinish(1);
                    }else if (type == 2){
                        pullToRefresh.loadmoreFinish(1);
                    }
                    showTast(getResources().getString(R.string.net_not_work )) ;
                }
            }
        } , offset);
    }

        @Override
    protected void onDestroy() {
        super.onDestroy();
            dismissDialog();
            // Unsubscribing stops a late response from touching the views of a destroyed screen.
            if (subscription != null) {
                subscription.unsubscribe() ;
            }
            if (mShoppingCarDialog != null && mShoppingCarDialog.isShowing()){
                mShoppingCarDialog.dismiss() ;
            }
    }

    private void showTast(String message){
        Toast.makeText(this , message , Toast.LENGTH_SHORT).show() ;
    }
}
