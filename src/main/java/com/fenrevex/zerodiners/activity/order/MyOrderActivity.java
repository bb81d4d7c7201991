/*
 * Shows four order-list fragments in a ViewPager linked to a fixed TabLayout, and opens on the
 * page given by the "index" extra. On resume and on each tab selection, a Handler message whose
 * what field carries the page position is posted with a 200 ms delay. It then calls setDate on the
 * matching fragment. Public request methods fetch an order list and route the outcome to the
 * fragment chosen by a type string. Others open an order's details or confirm receipt or ignore a
 * comment, and those last two then reload the list. The fragment fields and the empty listModels
 * list are shared by all these callbacks.
 */
package com.fenrevex.zerodiners.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.adapter.order.MyViewpageAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.OrderListModel;
import com.fenrevex.zerodiners.bean.net.OrderDetailResponse;
import com.fenrevex.zerodiners.bean.net.OrderResponse;
import com.fenrevex.zerodiners.fragment.order.AllOrderFragment;
import com.fenrevex.zerodiners.fragment.order.DaifahuoOrderFragment;
import com.fenrevex.zerodiners.fragment.order.DaipingjiaOrderFragment;
import com.fenrevex.zerodiners.fragment.order.DaishouhuoOrderFragment;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.TopView;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class MyOrderActivity extends BaseBusinessActivity {
    TopView topView;
    private TabLayout tab_layout;
    private ViewPager viewPager;
    private MyViewpageAdapter fAdapter;
    //Fragment
    AllOrderFragment allOrderFragment;
    DaifahuoOrderFragment daifahuoOrderFragment;
    DaishouhuoOrderFragment daishouhuoOrderFragment;
    DaipingjiaOrderFragment daipingjiaOrderFragment;

    /**
     * Page to show; read from the "index" extra and changeable through setIndex, and reapplied on
     * every onResume, so a value set before resuming decides which page appears.
     */
    int index = 0;//当前页数

    List<String> list_title = new ArrayList<>();
    /**
     * Parallel to list_title: title i labels fragment i, and this order must match the positions
     * in refreshViewData (0 all, 1 daifahuo, 2 daishouhuo, 3 daipingjia).
     */
    List<Fragment> list_fragment = new ArrayList<>();//定义要装fragment的列表

    @Override
    protected void initData() {
        super.initData();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            index = bundle.getInt("index");
        }
    }

    @Override
    protected void initView() {
        super.initView();

        setContentView(R.layout.activity_my_order);
        topView = (TopView) findViewById(R.id.topView);
        topView.setLeftImage(1);
        topView.setTitle(getResources().getString(R.string.my_all_order));

        tab_layout = (TabLayout) findViewById(R.id.tab_layout);

        //TabLayout固定模式
        tab_layout.setTabMode(TabLayout.MODE_FIXED);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Fragments are kept in fields as well as in the list so refreshViewData and the request
        // callbacks can call them directly.
        allOrderFragment = new AllOrderFragment();
        daifahuoOrderFragment = new DaifahuoOrderFragment();
        daishouhuoOrderFragment = new DaishouhuoOrderFragment();
        daipingjiaOrderFragment = new DaipingjiaOrderFragment();

        //添加Fragment
        list_fragment.add(allOrderFragment);
        list_fragment.add(daifahuoOrderFragment);
        list_fragment.add(daishouhuoOrderFragment);
        list_fragment.add(daipingjiaOrderFragment);

        //添加tab名称
        list_title.add(getResources().getString(R.string.all_order_tip));
        list_title.add(getResources().getString(R.string.dai_fa_huo));
        list_title.add(getResources().getString(R.string.dai_shou_huo));
        list_title.add(getResources().getString(R.string.dai_ping_jia));

        // The adapter receives both lists, so it supplies each page and its tab title from the
        // same index.
        fAdapter = new MyViewpageAdapter(getSupportFragmentManager(), list_fragment, list_title);

        //viewpager加载adapter
        viewPager.setAdapter(fAdapter);
        //TabLayout加载viewpager
        tab_layout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The refresh is delayed 200 ms after switching pages rather than done immediately;
        // msg.what carries the page number.
        viewPager.setCurrentItem(index);
        handler.sendEmptyMessageDelayed(index,200);
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();

        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Same delayed message as onResume, keyed by the tab's position.
                handler.sendEmptyMessageDelayed(tab.getPosition(),200);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Created as a field with no Looper argument, so it is bound to the thread that builds the
     * activity and runs handleMessage there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message arriving while the activity is finishing skips the refresh and calls
            // finish instead.
            if (!isFinishing())
                refreshViewData(msg.what);
            else
                finish();
        }
    };

    /**
     * Positions outside 0 to 3 fall through the switch and refresh nothing.
     */
    private void refreshViewData(int index){
        switch (index){
            case 0:
                allOrderFragment.setDate();
                break;
            case 1:
                daifahuoOrderFragment.setDate();
                break;
            case 2:
                daishouhuoOrderFragment.setDate();
                break;
            case 3:
                daipingjiaOrderFragment.setDate();
                break;
        }
    }

    public void setIndex(int index){
        this.index = index;
    }

    /**
     * Starts empty and is what the failure paths of getOrderList hand to stopRefresh in place of
     * server data.
     */
    List<OrderListModel> listModels = new ArrayList<>();
    /**
     * 获取订单列表
     */
    public void getOrderList(String keyword, final String type,final int refrshType){
        // Shows a progress dialog that every path below dismisses. The type picks the fragment: ""
        // goes to all, "30" to daifahuo, "40" to daishouhuo, "50" to daipingjia, and any other
        // type gets no stopRefresh call.
        showDialog();
        APIService.getOrderList(new Observer<OrderResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                showTast(getResources().getString(R.string.net_not_work));
                // On a transport error the chosen fragment still gets stopRefresh with status 1
                // and the empty list, so its refresh ends; refrshType is passed through unchanged.
                if("".equals(type))
                    allOrderFragment.stopRefresh(refrshType,1,listModels);
                else if("30".equals(type))
                    daifahuoOrderFragment.stopRefresh(refrshType,1,listModels);
                else if("40".equals(type))
                    daishouhuoOrderFragment.stopRefresh(refrshType,1,listModels);
                else if("50".equals(type))
                    daipingjiaOrderFragment.stopRefresh(refrshType,1,listModels);
            }

            @Override
            public void onNext(OrderResponse data) {

                dismissDialog();
                if(data != null){
                    // Status 0 with data.data marks success; every other branch sends status 1
                    // with listModels.
                    if(data.code == 200){
                        if("".equals(type))
                            allOrderFragment.stopRefresh(refrshType,0,data.data);
                        else if("30".equals(type))
                            daifahuoOrderFragment.stopRefresh(refrshType,0,data.data);
                        else if("40".equals(type))
                            daishouhuoOrderFragment.stopRefresh(refrshType,0,data.data);
                        else if("50".equals(type))
                            daipingjiaOrderFragment.stopRefresh(refrshType,0,data.data);
                    }else{
                        // A non-200 code is reported through CodeUtil, then the fragment is told
                        // of the failure the same way as a network error.
                        CodeUtil.getErrorCode(MyOrderActivity.this, data);
                        if("".equals(type))
                            allOrderFragment.stopRefresh(refrshType,1,listModels);
                        else if("30".equals(type))
                            daifahuoOrderFragment.stopRefresh(refrshType,1,listModels);
                        else if("40".equals(type))
                            daishouhuoOrderFragment.stopRefresh(refrshType,1,listModels);
                        else if("50".equals(type))
                            daipingjiaOrderFragment.stopRefresh(refrshType,1,listModels);
                    }
                }else {
                    // A null response is handled like a network error: toast plus status 1.
                    showTast(getResources().getString(R.string.net_not_work));
                    if("".equals(type))
                        allOrderFragment.stopRefresh(refrshType,1,listModels);
                    else if("30".equals(type))
                        daifahuoOrderFragment.stopRefresh(refrshType,1,listModels);
                    else if("40".equals(type))
                        daishouhuoOrderFragment.stopRefresh(refrshType,1,listModels);
                    else if("50".equals(type))
                        daipingjiaOrderFragment.stopRefresh(refrshType,1,listModels);
                }
            }
        },keyword,type);
    }

    /**
     * 查看订单详情
     * @param orderListModel
     */
    public void getOrderDetai(final OrderListModel orderListModel){
        // Looks up details by orderListModel.orderId; on code 200 it opens OrderDetailActivity
        // with the list item under "order" and the fetched detail under "orderDetail".
        showDialog();
        APIService.getOrderInfo(new Observer<OrderDetailResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                showTast(getResources().getString(R.string.net_not_work));
            }

            @Override
            public void onNext(OrderDetailResponse data) {

                dismissDialog();
                if(data != null){
                    if(data.code == 200){
                        Intent intent = new Intent(MyOrderActivity.this,OrderDetailActivity.class);
                        intent.putExtra("order",orderListModel);
                        intent.putExtra("orderDetail",data.data);
                        startActivity(intent);
                    }else{
                        CodeUtil.getErrorCode(MyOrderActivity.this, data);
                    }
                }else {
                    showTast(getResources().getString(R.string.net_not_work));
                }
            }
        },orderListModel.orderId);
    }

    /**
     * 确认收货
     * @param orderListModel
     */
    public void confirmReceiveCommodity(final OrderListModel orderListModel,final String type){
        // On success shows a toast and reloads the list for the given type with refresh type 3, so
        // the fragment that type maps to in getOrderList is updated.
        showDialog();
        APIService.confirmReceiveCommodity(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                showTast(getResources().getString(R.string.net_not_work));
            }

            @Override
            public void onNext(BaseModel data) {

                dismissDialog();
                if(data != null){
                    if(data.code == 200){
                        showTast(getResources().getString(R.string.shou_huo_success));
                        getOrderList("",type,3);
                    }else{
                        CodeUtil.getErrorCode(MyOrderActivity.this, data);
                    }
                }else {
                    showTast(getResources().getString(R.string.net_not_work));
                }
            }
        },orderListModel.orderId);
    }

    /**
     * 忽略评论
     * @param orderListModel
     */
    public void ignoreComment(final OrderListModel orderListModel,final String type){
        // Same flow as confirmReceiveCommodity but with no success toast; a 200 reply just reloads
        // the type's list with refresh type 3.
        showDialog();
        APIService.ignoreComment(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                showTast(getResources().getString(R.string.net_not_work));
            }

            @Override
            public void onNext(BaseModel data) {

                dismissDialog();
                if(data != null){
                    if(data.code == 200){
                        getOrderList("",type,3);
                    }else{
                        CodeUtil.getErrorCode(MyOrderActivity.this, data);
                    }
                }else {
                    showTast(getResources().getString(R.string.net_not_work));
                }
            }
        },orderListModel.orderId);
    }

    private void showTast(String tast){
        Toast.makeText(this,tast,Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes any progress dialog still open from a request that has not returned when the
        // activity is destroyed.
        dismissDialog();
    }

    public void closeOrder(){
        // Stores true under ISCHANGESETFRAGMENT and 1 under MAINCURRENTINDEXL through SpManager
        // before finishing, so these values persist after this screen closes.
        SpManager.getInstance().putBoolean(SpManager.ISCHANGESETFRAGMENT, true);
        SpManager.getInstance().putInt(SpManager.MAINCURRENTINDEXL, 1);
        finish();
    }
}
