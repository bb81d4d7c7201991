/*
 * Shows the order confirmation screen for the cart items passed in the "confirmOrders" extra, then
 * submits the order. initData totals those items, turns their ware, sku and count into a JSON
 * list, and fetches order data. That data fills the list's header and footer with the address,
 * freight per group, tax, exchange rates and credits. Results from the address (100), memo (200)
 * and credits (300) screens change the fields behind the payable total: goods + freight + tax -
 * costMoneyLast. Confirming rebuilds the groups from commodityInfo and shopMap and submits them.
 * It then locks credits, opens the cashier or success screen, or lists the items that cannot be
 * bought.
 */
package com.fenrevex.zerodiners.activity.order;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.person.AddAddressActivity;
import com.fenrevex.zerodiners.activity.person.MyAddressActivity;
import com.fenrevex.zerodiners.adapter.order.ConfrimOrderNewAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.AddressRequest;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.NoBuyModel;
import com.fenrevex.zerodiners.bean.ShopCarModel;
import com.fenrevex.zerodiners.bean.net.CommodityInfoConfrim;
import com.fenrevex.zerodiners.bean.net.CreateConfrimOrderModel;
import com.fenrevex.zerodiners.bean.net.CreditModel;
import com.fenrevex.zerodiners.bean.net.GetOrderDataModel;
import com.fenrevex.zerodiners.dialog.MyAlertDialog;
import com.fenrevex.zerodiners.dialog.MyNoBuyAlertDialog;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.MyTextUtils;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.TopView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observer;

public class ConfirmOrderActivity extends BaseBusinessActivity {
    View user_point_view;
    RelativeLayout rl_user_point;
    /**
     * Usable credit amount returned by SetShopPointActivity. It is passed to createOrder and
     * lockCredits and decides whether createOrder locks credits.
     */
    int costMoney = 0;
    TextView tv_user_shop_point;
    RelativeLayout rl_jifen_point;
    TextView tv_jifen_point;
    TextView tv_all_goods_money;
    RelativeLayout rl_shui_fei;
    TextView tv_shui_money;
    TextView tv_yun_fei_money;
    TopView top_view;
    ListView listView;
    RelativeLayout ll_select_address;
    TextView tv_shou_huo_ren;
    TextView tv_cell_phone;
    TextView tv_detail_address;
    TextView tv_payment_money;
    TextView tv_confirm_order;
    TextView tv_use_tip;
    ConfrimOrderNewAdapter adapter;
    MyAlertDialog addAddressDialog;
    MyAlertDialog tipDialog;
    // 临时存放订单所需求的商品，到时候拼接成字符串请求取得基础数据
    List<TempCommodity> tempRequestList = new ArrayList<TempCommodity>();
    /**
     * Keyed by skuId, so a later cart line with the same sku replaces the earlier one.
     * readyCreateOrder looks each returned sku up here, so every sku the server returns must have
     * been put in this map by initData.
     */
    Map<String, ShopCarModel> shopMap = new HashMap<>();
    // 拼接需请求的商品
    String request = "";
    // 记录总金额
    int allGoodsMoney = 0;
    MyNoBuyAlertDialog dialog;
    /**
     * One entry per cart line. createOrder marks entries with canBuy false when the server rejects
     * them with code 402.
     */
    List<NoBuyModel> noBuyList = new ArrayList<>();
    List<ShopCarModel> list = new ArrayList<>();
    //运费
    int allFeight = 0;
    //税费
    int shui_Fei = 0;
    private AddressRequest mAddressRequest;
    String rateId = "";
    String rateValue = "";
    /**
     * useCredits2RMB and credits come from the order data and are only forwarded to
     * SetShopPointActivity.
     */
    int useCredits2RMB = 0;
    int credits = 0;
    /**
     * Replaced wholesale by each order data response. It holds the groups that readyCreateOrder
     * submits and that memo edits write into.
     */
    List<CommodityInfoConfrim> commodityInfo = new ArrayList<>();
    /**
     * Amount actually deducted from the payable total (the "allmoney" result extra). It stays set
     * across later order data fetches.
     */
    int costMoneyLast = 0;
    String rateIdC2U = "";
    String rateValueC2U = "";
    /**
     * Collects the rejected items shown in the 402 dialog.
     */
    List<NoBuyModel> temp = new ArrayList<>();
    /**
     * Credit balance with commas removed, filled by getPersonCre. While it is empty, tapping the
     * credits row does nothing.
     */
    String userPoint = "";

    @Override
    protected void initData() {
        super.initData();
        // With no extras, list stays empty, request becomes an empty JSON array and no order data
        // is fetched.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            list = (List<ShopCarModel>) getIntent().getSerializableExtra("confirmOrders");

            for (int i = 0; i < list.size(); i++) {
                TempCommodity tempCommodity = new TempCommodity();
                tempCommodity.ware_id = list.get(i).ware_id;
                tempCommodity.sku_id = list.get(i).skuId;
                tempCommodity.count = list.get(i).joinCount;
                tempRequestList.add(tempCommodity);
                // 将选中的商品存入集合
                shopMap.put(list.get(i).skuId, list.get(i));
                //计算商品总金额
                allGoodsMoney += Integer.parseInt(list.get(i).joinCount) * Integer.parseInt(list.get(i).price);

                // 计算账单的商品列表
                NoBuyModel model = new NoBuyModel();
                model.icon = list.get(i).icon;
                model.title = list.get(i).wareName;
                model.guiGe = list.get(i).norms;
                model.count = Integer.parseInt(list.get(i).joinCount);
                model.code = "";
                // Every line starts as buyable. Only a 402 response from createOrder flips canBuy.
                model.canBuy = true;
                model.ware_id = list.get(i).ware_id;
                model.sku_id = list.get(i).skuId;
                noBuyList.add(model);
            }
        }

        // Serialised once here and reused for every later order data request, including the
        // refetch after a new address is chosen.
        request = new Gson().toJson(tempRequestList);

        if (tempRequestList.size() > 0)
            getOrderData(request, "");
    }

    @Override
    protected void initView() {
        super.initView();
        // The layout is set here, and the header and footer are added before setAdapter so they
        // appear above and below the item rows.
        setContentView(R.layout.activity_confirm_order);

        top_view = (TopView) findViewById(R.id.top_view);
        top_view.setLeftImage(1);
        top_view.setTitle(getResources().getString(R.string.confirm_order));
        listView = (ListView) findViewById(R.id.listView);
        tv_payment_money = (TextView) findViewById(R.id.tv_payment_money);
        tv_confirm_order = (TextView) findViewById(R.id.tv_confirm_order);

        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_confirm_order_header, null);
        ll_select_address = (RelativeLayout) headerView.findViewById(R.id.ll_select_address);
        tv_shou_huo_ren = (TextView) headerView.findViewById(R.id.tv_shou_huo_ren);
        tv_cell_phone = (TextView) headerView.findViewById(R.id.tv_cell_phone);
        tv_detail_address = (TextView) headerView.findViewById(R.id.tv_detail_address);

        View footerView = LayoutInflater.from(this).inflate(R.layout.layout_confirm_order_footer, null);
        tv_all_goods_money = (TextView) footerView.findViewById(R.id.tv_all_goods_money);
        tv_yun_fei_money = (TextView) footerView.findViewById(R.id.tv_yun_fei_money);
        rl_shui_fei = (RelativeLayout) footerView.findViewById(R.id.rl_shui_fei);
        tv_shui_money = (TextView) footerView.findViewById(R.id.tv_shui_money);
        rl_jifen_point = (RelativeLayout) footerView.findViewById(R.id.rl_shop_point);
        tv_jifen_point = (TextView) footerView.findViewById(R.id.tv_jifen_point);
        // The credits deduction row stays hidden until a positive amount comes back from
        // SetShopPointActivity.
        rl_jifen_point.setVisibility(View.GONE);
        rl_user_point = (RelativeLayout) footerView.findViewById(R.id.rl_user_point);
        tv_user_shop_point = (TextView) footerView.findViewById(R.id.tv_user_shop_point);
        tv_use_tip = (TextView) footerView.findViewById(R.id.tv_use_tip);
        user_point_view = footerView.findViewById(R.id.user_point_view);

        addAddressDialog = new MyAlertDialog(this, R.style.my_dialog);


        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        tipDialog = new MyAlertDialog(this, R.style.my_dialog);

        adapter = new ConfrimOrderNewAdapter(this, shopMap);
        listView.setAdapter(adapter);
        dialog = new MyNoBuyAlertDialog(this, R.style.my_dialog);

        // Only users whose stored USERTYPE is 1 see the credits row, and only they trigger the
        // balance request.
        if (SpManager.getInstance().getInt(SpManager.USERTYPE, 0) == 1) {
            rl_user_point.setVisibility(View.VISIBLE);
            user_point_view.setVisibility(View.VISIBLE);
            getPersonCre();
        } else {
            rl_user_point.setVisibility(View.GONE);
            user_point_view.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();

        // The row position goes to EditBeiZhuActivity with the current memo. The edited memo comes
        // back as request 200.
        adapter.setOnMyClickListener(new ConfrimOrderNewAdapter.onListViewItemClickListener() {
            @Override
            public void sendBeiZhu(int position, String content) {
                Intent intent = new Intent(ConfirmOrderActivity.this, EditBeiZhuActivity.class);
                intent.putExtra("name", content);
                intent.putExtra("position", position);
                startActivityForResult(intent, 200);
            }
        });

        tv_confirm_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Orders can only be submitted once an address is known, either from the server or
                // from the address screens.
                if (mAddressRequest != null)
                    readyCreateOrder(mAddressRequest.addressId);
                else
                    Toast.makeText(ConfirmOrderActivity.this, getResources().getString(R.string.set_shou_huo_address), Toast.LENGTH_SHORT).show();
            }
        });
        ll_select_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an address already set, the user picks from the address list, with the
                // current id passed along. Without one, the add address screen opens directly.
                // Both report back as request 100.
                if (mAddressRequest != null) {
                    Intent intent = new Intent(ConfirmOrderActivity.this, MyAddressActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("addressId", mAddressRequest.addressId);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(ConfirmOrderActivity.this, AddAddressActivity.class);
                    intent.putExtra("type", 6);
                    startActivityForResult(intent, 100);
                }
            }
        });

        tv_user_shop_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(userPoint)) {
                    Intent intent = new Intent(ConfirmOrderActivity.this, SetShopPointActivity.class);
                    intent.putExtra("credits", credits);
                    intent.putExtra("userPoint", userPoint);
                    intent.putExtra("costMoney", costMoney);
                    intent.putExtra("useCredits2RMB", useCredits2RMB);
                    startActivityForResult(intent, 300);
                }
            }
        });
    }


    /**
     * 获取订单数据
     */
    private void getOrderData(String request, String addressId) {
        // The loading dialog is dismissed on both the error and the response path.
        showDialog();
        APIService.getOrderData(new Observer<GetOrderDataModel>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                Toast.makeText(ConfirmOrderActivity.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(GetOrderDataModel getOrderDataModel) {
                dismissDialog();
                if (getOrderDataModel != null) {
                    if (getOrderDataModel.code == 200) {
                        // An address counts as set only when it has a non-empty receiver name.
                        // Otherwise the user is prompted to add one.
                        if (getOrderDataModel.data.addressInfo != null && !TextUtils.isEmpty(getOrderDataModel.data.addressInfo.receiverName)) {
                            mAddressRequest = getOrderDataModel.data.addressInfo;
                            setAddressInfo();
                        } else {
                            goToSetAddress();
                        }

                        // 获取商品数据
                        commodityInfo.clear();
                        commodityInfo = getOrderDataModel.data.commodityInfo;
                        allFeight = 0;
                        // Sums freight over the groups. A group with freight 0 adds nothing and
                        // keeps its memo, while a group with positive freight has its memo
                        // cleared. For example, group freights of 10, 0 and 5 give allFeight 15.
                        for (int i = 0; i < commodityInfo.size(); i++) {
                            if (commodityInfo.get(i).freight > 0) {
                                allFeight = allFeight + commodityInfo.get(i).freight;
                                commodityInfo.get(i).memo = "";
                            }
                        }

                        // 记录积分、汇率和税费
                        useCredits2RMB = getOrderDataModel.data.useCredits2RMB;
                        credits = getOrderDataModel.data.credits;
                        rateIdC2U = getOrderDataModel.data.rateIdC2U;
                        rateValueC2U = getOrderDataModel.data.rateValueC2U;
                        rateId = getOrderDataModel.data.rateId;
                        rateValue = getOrderDataModel.data.rateValue;
                        shui_Fei = getOrderDataModel.data.wareTax;
                        tv_all_goods_money.setText("￥ " + MyTextUtils.getTwoDecimalMoney(allGoodsMoney));

                        tv_yun_fei_money.setText("+ ￥ " + MyTextUtils.getTwoDecimalMoney(allFeight));
                        tv_shui_money.setText("+ ￥ " + MyTextUtils.getTwoDecimalMoney(shui_Fei));
                        // The tax row is made visible again here because clearing the address in
                        // onActivityResult hides it.
                        rl_shui_fei.setVisibility(View.VISIBLE);

                        // The credits deduction chosen on SetShopPointActivity (request 300) is
                        // kept when the order data is fetched again for another address.
                        tv_payment_money.setText("￥ " + MyTextUtils.getTwoDecimalMoney((allGoodsMoney + allFeight + shui_Fei - costMoneyLast) + ""));

                        // The adapter gets the same list object held in commodityInfo, so later
                        // memo edits there show up after refreshDate.
                        adapter.refreshDate(getOrderDataModel.data.commodityInfo);
                    } else {
                        // Any code other than 200 is handed to CodeUtil to report.
                        CodeUtil.getErrorCode(ConfirmOrderActivity.this, getOrderDataModel);
                    }
                } else {
                    Toast.makeText(ConfirmOrderActivity.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show();
                }
            }
        }, request, addressId);
    }

    private void setAddressInfo() {
        if (mAddressRequest != null) {
            tv_shou_huo_ren.setText(mAddressRequest.receiverName);
            tv_cell_phone.setText(mAddressRequest.cellphone);
            // The city is left out when it equals the province. For example, province "A" with
            // city "A" gives country + "A" + district, then two spaces and the street address.
            tv_detail_address.setText(mAddressRequest.country + "" + mAddressRequest.province + "" + (mAddressRequest.province != null && mAddressRequest.province.equals(mAddressRequest.city) ? "" : mAddressRequest.city) + "" + mAddressRequest.district + "  " + mAddressRequest.address);
        }
    }

    /**
     * Sets up the shared address prompt. Only buttonIndex 2 opens AddAddressActivity with request
     * 100; any other button just dismisses the prompt.
     */
    private void goToSetAddress() {

        addAddressDialog.updateDialog(getResources().getString(R.string.no_set_address), getResources().getString(R.string.cancel), getResources().getString(R.string.sure), false, false);
        addAddressDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
            @Override
            public void onClick(int buttonIndex) {
                addAddressDialog.dismiss();
                if (buttonIndex == 2) {
                    Intent intent = new Intent(ConfirmOrderActivity.this, AddAddressActivity.class);
                    intent.putExtra("type", 6);
                    startActivityForResult(intent, 100);
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the screen as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // An addressType of 1 means an address was chosen. The order data is fetched again
                // for it, which recomputes freight and tax for that address.
                if (data.getIntExtra("addressType", 0) == 1) {
                    AddressRequest addressModel = (AddressRequest) data.getExtras().getSerializable("address");
                    if (addressModel != null) {
                        getOrderData(request, addressModel.addressId);
                    }
                } else {
                    // Any other address result clears the address. Freight is shown as zero, the
                    // tax row is hidden and the add address prompt is shown again. The stored
                    // allFeight and shui_Fei keep their values.
                    mAddressRequest = null;
                    rl_shui_fei.setVisibility(View.GONE);
                    tv_yun_fei_money.setText("+ ￥ " + MyTextUtils.getTwoDecimalMoney(0.0));
                    tv_shou_huo_ren.setText("");
                    tv_cell_phone.setText("");
                    tv_detail_address.setText("");
                    goToSetAddress();
                }
            } else if (requestCode == 200) {
                // Writes the edited memo into the commodity group at the returned index and
                // redraws the list. This memo is what readyCreateOrder sends for that group.
                String name = data.getStringExtra("name");
                int index = data.getIntExtra("index", 0);
                commodityInfo.get(index).memo = name;
                adapter.refreshDate(commodityInfo);
            } else if (requestCode == 300) {
                // With no exchange rate from the order data, credits cannot be converted. The
                // credits and the deduction are reset and hidden.
                if (TextUtils.isEmpty(rateValue)) {
                    costMoney = 0;
                    costMoneyLast = 0;
                    rl_jifen_point.setVisibility(View.GONE);
                    tv_use_tip.setText("");
                    tv_jifen_point.setText("");
                    tv_payment_money.setText("￥ " + MyTextUtils.getTwoDecimalMoney((allGoodsMoney + allFeight + shui_Fei) + ""));
                } else {
                    // costMoney is the credit amount to spend and costMoneyLast the money it
                    // deducts. For example, goods 300 + freight 20 + tax 10 with allmoney 50 shows
                    // "-￥" 50 and a payable total of 280.
                    costMoney = data.getIntExtra("costMoney", 0);
                    costMoneyLast = data.getIntExtra("allmoney", 0);
                    if (costMoney > 0) {
                        rl_jifen_point.setVisibility(View.VISIBLE);
                        tv_jifen_point.setText("-￥ " + MyTextUtils.getTwoDecimalMoney(costMoneyLast));
                        tv_use_tip.setText(getResources().getString(R.string.can_cost_money) + MyTextUtils.getTwoDecimalMoney(costMoney));
                        tv_payment_money.setText("￥ " + MyTextUtils.getTwoDecimalMoney((allGoodsMoney + allFeight + shui_Fei - costMoneyLast) + ""));
                    } else {
                        // A zero or negative credit amount drops any earlier deduction, and the
                        // full total is shown.
                        costMoneyLast = 0;
                        rl_jifen_point.setVisibility(View.GONE);
                        tv_jifen_point.setText("");
                        tv_use_tip.setText("");
                        tv_payment_money.setText("￥ " + MyTextUtils.getTwoDecimalMoney((allGoodsMoney + allFeight + shui_Fei) + ""));
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps a loading dialog from a request still in flight from outliving the screen.
        dismissDialog();
    }

    /**
     * 创建订单的前置方法
     */
    private void readyCreateOrder(String addressId) {

        // Logs the groups being submitted, memos included.
        LogUtil.e(">>>>>>>> " + new Gson().toJson(commodityInfo));
        // 最终数据列表
        List<OrderModel> orderModelList = new ArrayList<OrderModel>();
        // 循环 commodityInfo
        for (int i = 0; i < commodityInfo.size(); i++) {
            OrderModel model = new OrderModel();
            List<CommodityInfoModel> tempList = new ArrayList<CommodityInfoModel>();
            for (int j = 0; j < commodityInfo.get(i).commodityData.size(); j++) {
                CommodityInfoModel tempModel = new CommodityInfoModel();
                tempModel.ware_id = commodityInfo.get(i).commodityData.get(j).ware_id;
                tempModel.sku_id = shopMap.get(commodityInfo.get(i).commodityData.get(j).sku_id).skuId;
                tempModel.count = shopMap.get(commodityInfo.get(i).commodityData.get(j).sku_id).joinCount;
                tempModel.attrJson = shopMap.get(commodityInfo.get(i).commodityData.get(j).sku_id).attrJson;
                tempList.add(tempModel);
            }
            model.commodityInfo = tempList;
            model.memo = commodityInfo.get(i).memo;
            orderModelList.add(model);
        }

        // The payment string uses the same formula as the displayed total. It becomes "0" exactly
        // when credits cover everything, which is the value createOrder checks for.
        createOrder(new Gson().toJson(orderModelList), addressId, (allGoodsMoney + allFeight + shui_Fei - costMoneyLast) + "");
    }

    /**
     * Sends the grouped items, address, payment, both rate pairs and the credit amount. The
     * loading dialog stays up on the credits-lock path until shopPointLock finishes.
     */
    private void createOrder(String content, String address, String payMent) {
        showDialog();
        APIService.createOrder(new Observer<CreateConfrimOrderModel>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                Toast.makeText(ConfirmOrderActivity.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(CreateConfrimOrderModel createConfrimOrderModel) {
                if (createConfrimOrderModel != null) {
                    if (createConfrimOrderModel.code == 200) {
                        // Credits are locked only when some were chosen and money is still owed.
                        // Then the loading dialog is left open for the lock request.
                        if (costMoney > 0 && !"0".equals(payMent)) {
                            shopPointLock(payMent, createConfrimOrderModel.result.snfId, createConfrimOrderModel.result.remainPayTime, tv_shou_huo_ren.getText().toString().trim(), tv_cell_phone.getText().toString().trim(), tv_detail_address.getText().toString().trim());
                        } else {
                            dismissDialog();
                            // A zero payment skips the cashier and goes straight to the success
                            // screen with the address details.
                            if ("0".equals(payMent)) {
                                Intent intent = new Intent(ConfirmOrderActivity.this, PaySuccessActivity.class);
                                intent.putExtra("money", payMent);
                                intent.putExtra("address_ren", tv_shou_huo_ren.getText().toString().trim());
                                intent.putExtra("address_phone", tv_cell_phone.getText().toString().trim());
                                intent.putExtra("address_detail", tv_detail_address.getText().toString().trim());
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(ConfirmOrderActivity.this, ShouYinTaiActivity.class);
                                intent.putExtra("money", payMent);
                                intent.putExtra("snfId", createConfrimOrderModel.result.snfId);
                                intent.putExtra("remainPayTime", createConfrimOrderModel.result.remainPayTime);
                                intent.putExtra("address_ren", tv_shou_huo_ren.getText().toString().trim());
                                intent.putExtra("address_phone", tv_cell_phone.getText().toString().trim());
                                intent.putExtra("address_detail", tv_detail_address.getText().toString().trim());
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else if (createConfrimOrderModel.code == 402) {
                        dismissDialog();
                        for (int i = 0; i < createConfrimOrderModel.data.size(); i++) {
                            // 没有 id 时按 sku 匹配，否则按商品 id 匹配
                            if (TextUtils.isEmpty(createConfrimOrderModel.data.get(i).id)) {
                                if (!TextUtils.isEmpty(createConfrimOrderModel.data.get(i).attr)) {
                                    for (int j = 0; j < noBuyList.size(); j++) {
                                        if (noBuyList.get(j).sku_id.equals(createConfrimOrderModel.data.get(i).attr)) {
                                            noBuyList.get(j).canBuy = false;
                                            noBuyList.get(j).code = createConfrimOrderModel.data.get(i).code;
                                        }
                                    }
                                }
                            } else {
                                for (int j = 0; j < noBuyList.size(); j++) {
                                    if (noBuyList.get(j).ware_id.equals(createConfrimOrderModel.data.get(i).id)) {
                                        noBuyList.get(j).canBuy = false;
                                        noBuyList.get(j).code = createConfrimOrderModel.data.get(i).code;
                                    }
                                }
                            }
                        }

                        //  去除能买的
                        for (int i = 0; i < noBuyList.size(); i++) {
                            if (!noBuyList.get(i).canBuy) {
                                temp.add(noBuyList.get(i));
                            }
                        }
                        dialog.updateDialog(temp);
                        dialog.setMyDialogInterface(new MyNoBuyAlertDialog.MyDialogInterface() {
                            @Override
                            public void onClick() {
                                dialog.dismiss();
                                finish();
                            }
                        });
                    } else {
                        dismissDialog();
                        CodeUtil.getErrorCode(ConfirmOrderActivity.this, createConfrimOrderModel);
                    }
                } else {
                    dismissDialog();
                    Toast.makeText(ConfirmOrderActivity.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show();
                }
            }
        }, content, address, payMent, rateId, "" + rateValue, "" + costMoney, rateIdC2U, rateValueC2U);
    }

    /**
     * Gson serialises one group per instance for createOrder.
     */
    public class OrderModel {
        public List<CommodityInfoModel> commodityInfo;
        public String memo;
    }

    /**
     * Gson serialises these into the order data request.
     */
    public class TempCommodity implements Serializable {
        public String ware_id;
        public String sku_id;
        public String count;
    }

    /**
     * Item entry inside an OrderModel. attrJson comes from the cart line.
     */
    public class CommodityInfoModel {
        public String ware_id;
        public String sku_id;
        public String count;
        public String attrJson;
    }


    /**
     * 锁积分
     */
    private void shopPointLock(String money, String snfId, int remainPayTime, String address_ren, String address_phone, String address_detail) {
        APIService.lockCredits(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                toast(getResources().getString(R.string.net_not_work));
            }

            @Override
            public void onNext(BaseModel baseModel) {
                dismissDialog();
                if (baseModel != null) {

                    if (baseModel.code == 200) {
                        Intent intent = new Intent(ConfirmOrderActivity.this, ShouYinTaiActivity.class);
                        intent.putExtra("money", money);
                        intent.putExtra("snfId", snfId);
                        intent.putExtra("remainPayTime", remainPayTime);
                        intent.putExtra("address_ren", address_ren);
                        intent.putExtra("address_phone", address_phone);
                        intent.putExtra("address_detail", address_detail);
                        startActivity(intent);
                        finish();
                    } else if (baseModel.code == 405) {
                        toast(getResources().getString(R.string.point_lock_fail));
                    } else if (baseModel.code == 406) {
                        toast(getResources().getString(R.string.net_not_work));
                    } else {
                        toast(getResources().getString(R.string.net_not_work));
                    }
                } else {
                    toast(getResources().getString(R.string.net_not_work));
                }
            }
        }, "" + costMoney, snfId);
    }


    /**
     * Fetches the credit balance with OkHttp directly. The URL comes from the "coinlefturl"
     * preference, with a fallback, and the request carries the stored token as a bearer header.
     */
    private void getPersonCre() {
        OkHttpClient okHttpClient = new OkHttpClient();
//创建一个Request
        final Request request = new Request.Builder()
                .url(SpManager.getInstance().getString("coinlefturl", "https://api.credits.example/v1/credits/balance"))
                .addHeader("Authorization", "Bearer " + SpManager.getInstance().getString(SpManager.TOKEN, ""))
                .addHeader("Accept", "application/json")
                .build();

//new call
        Call call = okHttpClient.newCall(request);
//请求加入调度
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(">>>>>>>> " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    String data = response.body().string();
                    try {
                        CreditModel model = new Gson().fromJson(data, CreditModel.class);
                        // Takes the first balance entry and drops thousands separators. For
                        // example, "1,250" becomes "1250". A parse failure is printed and
                        // userPoint is left as it was.
                        userPoint = model.data.get(0).sc_credit.replaceAll(",","");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Unsuccessful responses are closed here. On success, reading the body with
                    // string() closes it.
                    response.close();
                }
            }
        });
    }

}
