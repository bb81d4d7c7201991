/*
 * Shows one order in full: the purchased items in a list, with a header view for status and
 * delivery address and a footer view for amounts, timestamps and action buttons. Data arrives as
 * two serialized intent extras; the order list entry feeds the item rows, memo and the order id
 * used by every network call, while the order detail feeds the header, footer and status switch.
 * The numeric status picks which buttons appear and what each one does, from contacting customer
 * service to confirming receipt or skipping the review. Confirming receipt, skipping the review or
 * a successful review screen closes this screen.
 */
package com.fenrevex.zerodiners.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.CommodityDetailActivity;
import com.fenrevex.zerodiners.activity.ReturnGoodsDetailActivity;
import com.fenrevex.zerodiners.adapter.order.MyOrderDetailAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.OrderDetailModel;
import com.fenrevex.zerodiners.bean.OrderItemModel;
import com.fenrevex.zerodiners.bean.OrderListModel;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.DataUtil;
import com.fenrevex.zerodiners.utils.MyTextUtils;
import com.fenrevex.zerodiners.utils.im.UdeskUtils;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.TopView;

import rx.Observer;

public class OrderDetailActivity extends BaseBusinessActivity {

	TopView topView;
	MyOrderDetailAdapter adapter;
	/**
	 * Order summary from the "order" extra; supplies the item list, memo, order number, order id
	 * and the status string handed to the adapter.
	 */
	OrderListModel model;
	/**
	 * Full order from the "orderDetail" extra; supplies prices, address, timestamps and the status
	 * used by the header switch, which may differ from the status in model.
	 */
	OrderDetailModel orderDetail;

	ListView listView;


	/*--------- header -----------*/
	ImageView iv_order_detail_state;
	/**
	 * The top and detail lines are shown together for active statuses; the center line replaces
	 * both when the order is closed.
	 */
	TextView tv_order_state_top;
	TextView tv_order_state_detail;
	TextView tv_order_state_center;

	TextView tv_phone;
	TextView tv_name;
	TextView tv_address;

	/*--------- foot -----------*/
	TextView tv_all_price;
	TextView tv_feight;
	TextView tv_shi_fu_kuan;

	TextView tv_order_id;
	TextView tv_create_time;
	TextView tv_pay_time;
	TextView tv_fa_huo_time;
	TextView tv_success_time;
	TextView tv_memo;

	/**
	 * Row shown only when points were redeemed.
	 */
	RelativeLayout rl_use_point;
	TextView tv_use_point;

	/**
	 * Row shown only when tax is charged.
	 */
	RelativeLayout rl_ware_tax;
	TextView tv_ware_tax;

	/**
	 * Button bar; tv_1 to tv_3 get new labels and click handlers per status, so the same view can
	 * mean different actions.
	 */
	RelativeLayout rl_btn;
	TextView tv_1;
	TextView tv_2;
	TextView tv_3;

	@Override
	protected void initData() {
		super.initData();

		// Both extras are read only when a bundle exists; if either is absent the field stays
		// null, and initView and setHeaderAndFooterView dereference both without checks, so
		// callers must always send "order" and "orderDetail".
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			model = (OrderListModel) getIntent().getSerializableExtra("order");
			orderDetail = (OrderDetailModel) getIntent().getSerializableExtra("orderDetail");
		}
	}

	@Override
	protected void initView() {
		super.initView();

		// Needs model to be filled already, since the adapter is built from model.orderStatus and
		// model.commodityData below.
		setContentView(R.layout.activity_order_detail);
		topView = (TopView) findViewById(R.id.topView);
		topView.setLeftImage(1);
		topView.setTitle(getResources().getString(R.string.order_detail));

		listView = (ListView) findViewById(R.id.listView);

		/*--------- header -----------*/
		View view_header = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.order_detail_header_view, null);
		iv_order_detail_state = (ImageView) view_header.findViewById(R.id.iv_order_detail_state);
		tv_order_state_top = (TextView) view_header.findViewById(R.id.tv_order_state_top);
		tv_order_state_detail = (TextView) view_header.findViewById(R.id.tv_order_state_detail);
		tv_order_state_center = (TextView) view_header.findViewById(R.id.tv_order_state_center);

		tv_phone = (TextView) view_header.findViewById(R.id.tv_phone);
		tv_name = (TextView) view_header.findViewById(R.id.tv_name);
		tv_address = (TextView) view_header.findViewById(R.id.tv_address);

		/*--------- foot -----------*/
		View view_order_detail_foot = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.order_order_detail_foot, null);

		tv_all_price = (TextView) view_order_detail_foot.findViewById(R.id.tv_all_price);
		tv_feight = (TextView) view_order_detail_foot.findViewById(R.id.tv_feight);
		tv_shi_fu_kuan = (TextView) view_order_detail_foot.findViewById(R.id.tv_shi_fu_kuan);

		tv_order_id = (TextView) view_order_detail_foot.findViewById(R.id.tv_order_id);
		tv_create_time = (TextView) view_order_detail_foot.findViewById(R.id.tv_create_time);
		tv_pay_time = (TextView) view_order_detail_foot.findViewById(R.id.tv_pay_time);
		tv_fa_huo_time = (TextView) view_order_detail_foot.findViewById(R.id.tv_fa_huo_time);
		tv_success_time = (TextView) view_order_detail_foot.findViewById(R.id.tv_success_time);
		tv_memo = (TextView) view_order_detail_foot.findViewById(R.id.tv_memo);

		rl_use_point = (RelativeLayout) view_order_detail_foot.findViewById(R.id.rl_use_point);
		tv_use_point = (TextView) view_order_detail_foot.findViewById(R.id.tv_use_point);

		rl_ware_tax = (RelativeLayout) view_order_detail_foot.findViewById(R.id.rl_ware_tax);
		tv_ware_tax = (TextView) view_order_detail_foot.findViewById(R.id.tv_ware_tax);

		rl_btn = (RelativeLayout) view_order_detail_foot.findViewById(R.id.rl_btn);
		tv_1 = (TextView) view_order_detail_foot.findViewById(R.id.tv_1);
		tv_2 = (TextView) view_order_detail_foot.findViewById(R.id.tv_2);
		tv_3 = (TextView) view_order_detail_foot.findViewById(R.id.tv_3);

		// The adapter receives the status as a string built by concatenation, for example status
		// 40 becomes "40".
		adapter = new MyOrderDetailAdapter(OrderDetailActivity.this, "" + model.orderStatus);

		// Header and footer are added before setAdapter, which ListView required on older Android
		// versions.
		listView.addHeaderView(view_header);
		listView.addFooterView(view_order_detail_foot);


		listView.setAdapter(adapter);
		// Item rows come from the list model, not from orderDetail.
		adapter.refresh(model.commodityData);

		// Fills the header and footer now that their views are bound.
		setHeaderAndFooterView();
	}

	private void setHeaderAndFooterView() {
		// A zero value hides the row; any other value shows it with a minus sign, e.g. 5.5 is
		// rendered through the two-decimal formatter after "-￥ ".
		if (orderDetail.creditsRMB == 0) {
			rl_use_point.setVisibility(View.GONE);
		} else {
			rl_use_point.setVisibility(View.VISIBLE);
			tv_use_point.setText("-￥ " + MyTextUtils.getTwoDecimalMoney(orderDetail.creditsRMB));
		}

		// Same rule as points, but the tax is shown as an addition with "+￥ ".
		if (orderDetail.wareTax == 0){
			rl_ware_tax.setVisibility(View.GONE);
		}else {
			rl_ware_tax.setVisibility(View.VISIBLE);
			tv_ware_tax.setText("+￥ " + MyTextUtils.getTwoDecimalMoney(orderDetail.wareTax));
		}

		tv_phone.setText(orderDetail.receiveAddress.cellphone);
		tv_name.setText(orderDetail.receiveAddress.receiverName);
		// Parts are joined with no separator and the city is left out when it equals the province,
		// so a province P with city P gives country + P + district, two spaces, then the street
		// address; city must be non-null because equals is called on it.
		tv_address.setText(orderDetail.receiveAddress.country + "" + orderDetail.receiveAddress.province + "" +
				(orderDetail.receiveAddress.city.equals(orderDetail.receiveAddress.province) ? "" : orderDetail.receiveAddress.city) +
				"" + orderDetail.receiveAddress.district + "  " + orderDetail.receiveAddress.address);

		// Goods total, freight and the amount paid are each formatted to two decimals; the paid
		// amount is read from totalAmount, not computed here.
		tv_all_price.setText("￥ " + MyTextUtils.getTwoDecimalMoney(orderDetail.wareAmount));
		tv_feight.setText("+￥ " + MyTextUtils.getTwoDecimalMoney(orderDetail.freight));
		tv_shi_fu_kuan.setText("￥ " + MyTextUtils.getTwoDecimalMoney(orderDetail.totalAmount));

		tv_order_id.setText(getResources().getString(R.string.order_no) + "  " + orderDetail.orderNumber);
		tv_create_time.setText(getResources().getString(R.string.create_order_time) + " " + DataUtil.getAllTime(orderDetail.createOrderTime));
		// No else branch, so with an empty memo the view keeps whatever visibility the footer
		// layout gave it.
		if (!TextUtils.isEmpty(model.memo)) {
			tv_memo.setVisibility(View.VISIBLE);
			tv_memo.setText(getResources().getString(R.string.order_memo) + " " + model.memo);
		}

		// Timestamps are stored as strings; an empty string or a value that parses to 0 or less
		// hides the row, and a non-numeric string would make Long.parseLong throw.
		if (!TextUtils.isEmpty(orderDetail.orderPaymentTime) && Long.parseLong(orderDetail.orderPaymentTime) > 0) {
			tv_pay_time.setVisibility(View.VISIBLE);
			tv_pay_time.setText(getResources().getString(R.string.pay_time_date) + " " + DataUtil.getAllTime(orderDetail.orderPaymentTime));
		} else {
			tv_pay_time.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(orderDetail.orderSucceedTime) && Long.parseLong(orderDetail.orderSucceedTime) > 0) {
			tv_success_time.setVisibility(View.VISIBLE);
			tv_success_time.setText(getResources().getString(R.string.jiao_yi_success_time) + " " + DataUtil.getAllTime(orderDetail.orderSucceedTime));
		} else {
			tv_success_time.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(orderDetail.orderDeliveryTime) && Long.parseLong(orderDetail.orderDeliveryTime) > 0) {
			tv_fa_huo_time.setVisibility(View.VISIBLE);
			tv_fa_huo_time.setText(getResources().getString(R.string.fa_huo_time) + " " + DataUtil.getAllTime(orderDetail.orderDeliveryTime));
		} else {
			tv_fa_huo_time.setVisibility(View.GONE);
		}

		// Status codes without a case leave the header image, texts and button bar exactly as the
		// layouts define them.
		switch (orderDetail.orderStatus) {

			case 10:
				iv_order_detail_state.setImageResource(R.drawable.order_close);
				tv_order_state_top.setVisibility(View.GONE);
				tv_order_state_detail.setVisibility(View.GONE);
				tv_order_state_center.setVisibility(View.VISIBLE);
				tv_order_state_center.setText(getString(R.string.jiao_yi_close));
				rl_btn.setVisibility(View.GONE);
				break;
			case 20:
			// Statuses 20 and 30 share one branch; only tv_1 is set, so tv_2 and tv_3 keep their
			// layout visibility.
			case 30:
				//待发货	
				rl_btn.setVisibility(View.VISIBLE);
				iv_order_detail_state.setImageResource(R.drawable.order_fa_huo);
				tv_order_state_top.setVisibility(View.VISIBLE);
				tv_order_state_detail.setVisibility(View.VISIBLE);
				tv_order_state_center.setVisibility(View.GONE);
				tv_order_state_top.setText(getResources().getString(R.string.mai_jia_pay_success));
				tv_order_state_detail.setText(getResources().getString(R.string.good_is_road));
				tv_1.setVisibility(View.VISIBLE);
				tv_1.setText(getResources().getString(R.string.lian_xi_ke_fu));
				tv_1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lianXiKeFu();
					}
				});
				break;
			// Three buttons: confirm receipt, view logistics, contact customer service.
			case 40:
				// 待收货
				rl_btn.setVisibility(View.VISIBLE);
				iv_order_detail_state.setImageResource(R.drawable.order_shou_huo);
				tv_order_state_top.setVisibility(View.VISIBLE);
				tv_order_state_detail.setVisibility(View.VISIBLE);
				tv_order_state_center.setVisibility(View.GONE);
				tv_order_state_top.setText(getResources().getString(R.string.good_leave_ku));
				tv_order_state_detail.setText(getResources().getString(R.string.good_is_road));
				tv_1.setVisibility(View.VISIBLE);
				tv_2.setVisibility(View.VISIBLE);
				tv_3.setVisibility(View.VISIBLE);

				tv_1.setText(getResources().getString(R.string.sure_shou_huo_btn));
				tv_1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmGoods();
					}
				});
				tv_2.setText(getResources().getString(R.string.look_wu_liu));
				tv_2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lookWuLiu();
					}
				});
				tv_3.setText(getResources().getString(R.string.lian_xi_ke_fu));
				tv_3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lianXiKeFu();
					}
				});
				break;
			// Three buttons: view logistics, contact customer service, and skip the review.
			case 50:
				//   待评价
				rl_btn.setVisibility(View.VISIBLE);
				iv_order_detail_state.setImageResource(R.drawable.order_ping_jia);
				tv_order_state_top.setVisibility(View.VISIBLE);
				tv_order_state_detail.setVisibility(View.VISIBLE);
				tv_order_state_center.setVisibility(View.GONE);
				tv_order_state_top.setText(getResources().getString(R.string.jiao_yi_success));
				tv_order_state_detail.setText(getResources().getString(R.string.again_welcom));
				tv_1.setVisibility(View.VISIBLE);
				tv_2.setVisibility(View.VISIBLE);
				tv_3.setVisibility(View.VISIBLE);
				tv_1.setText(getResources().getString(R.string.look_wu_liu));
				tv_1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lookWuLiu();
					}
				});
				tv_2.setText(getResources().getString(R.string.lian_xi_ke_fu));
				tv_2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lianXiKeFu();
					}
				});
				tv_3.setText(getResources().getString(R.string.igon_ping_jia));
				tv_3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						igonComment();
					}
				});
				break;
			// Two buttons; tv_3 is hidden explicitly because it has no action for a finished
			// order.
			case 60:
				// 交易已完成
				rl_btn.setVisibility(View.VISIBLE);
				tv_order_state_top.setVisibility(View.VISIBLE);
				tv_order_state_detail.setVisibility(View.VISIBLE);
				tv_order_state_center.setVisibility(View.GONE);
				iv_order_detail_state.setImageResource(R.drawable.order_pay_success);
				tv_order_state_top.setText(getResources().getString(R.string.jiao_yi_success));
				tv_order_state_detail.setText(getResources().getString(R.string.again_welcom));
				tv_1.setVisibility(View.VISIBLE);
				tv_2.setVisibility(View.VISIBLE);
				tv_3.setVisibility(View.GONE);

				tv_1.setText(getResources().getString(R.string.look_wu_liu));
				tv_1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lookWuLiu();
					}
				});
				tv_2.setText(getResources().getString(R.string.lian_xi_ke_fu));
				tv_2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lianXiKeFu();
					}
				});
				break;
		}

	}

	@Override
	protected void initWidgetActions() {
		super.initWidgetActions();
		// The adapter reports item taps with a type code; codes other than 1, 2 and 3 are ignored.
		adapter.setOnMyClickListener(new MyOrderDetailAdapter.onListViewItemClickListener() {

			@Override
			public void onclick(OrderItemModel model, int type) {

				if (type == 1) {
					// 点击跳转商品详情
					Intent intent = new Intent(OrderDetailActivity.this, CommodityDetailActivity.class);
					intent.putExtra("ware_id", model.ware_id);
					startActivity(intent);
				} else if(type == 2){

					// Opens the return detail for one order line, passing its attribute id and the
					// quantity from join_count.
					Intent intent = new Intent(OrderDetailActivity.this, ReturnGoodsDetailActivity.class);
					intent.putExtra("id", model.orderAttrId);
					intent.putExtra("count",model.join_count);
					startActivity(intent);

				} else if(type ==3){
					// 跳到评价页面
					Intent intent = new Intent(OrderDetailActivity.this, PingJiaOrderActivity.class);
					intent.putExtra("orderAttrId", model.orderAttrId);
					intent.putExtra("orderId", orderDetail.orderId);
					intent.putExtra("wareId",model.ware_id);
					intent.putExtra("icon",model.image);
					intent.putExtra("price",model.price);
					intent.putExtra("wareName",model.ware_name);
					OrderDetailActivity.this.startActivityForResult(intent, 1);
				}

			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A finished review (request code 1 with RESULT_OK) closes this screen; cancelled results
		// and other request codes keep it open.
		if (resultCode == RESULT_OK && requestCode == 1) {
			finish(); 
        } 
	}

	/**
	 * Builds the customer-service message from the first item only, so commodityData must hold at
	 * least one entry; e.g. item "Tea" in order 123 gives the title "Tea  (订单号 : 123 )" and the
	 * price line " ¥ " plus two decimals.
	 */
	private void lianXiKeFu() {
		// 跳转到客服页面    客服消息 ： 商品名   价格
		UdeskUtils.startCustmerActivity(OrderDetailActivity.this, model.commodityData.get(0).ware_name + "  (订单号 : " + model.orderNumber + " )",
				" ¥ " + MyTextUtils.getTwoDecimalMoney(model.commodityData.get(0).price), model.commodityData.get(0).image, "", "");
	}

	/**
	 * The progress dialog shown here is dismissed in both onError and onNext; onCompleted does
	 * nothing.
	 */
	private void confirmGoods() {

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
			public void onNext(BaseModel baseModel) {

				dismissDialog();
				if (baseModel != null) {
					// Only code 200 counts as success and closes the screen after a toast; any
					// other code is passed to CodeUtil to report it.
					if (baseModel.code == 200) {
						showTast(getResources().getString(R.string.shou_huo_success));
						finish();
					} else {
						CodeUtil.getErrorCode(OrderDetailActivity.this, baseModel);
					}
				} else {
					showTast(getResources().getString(R.string.net_not_work));
				}

			}
		}, model.orderId);

	}

	private void lookWuLiu() {
		// Logistics are looked up by the order id from the list model.
		UdeskUtils.looWuliu(OrderDetailActivity.this, model.orderId);
	}

	/**
	 * Same request and response pattern as confirmGoods, except that success closes the screen
	 * without a toast.
	 */
	private void igonComment() {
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
			public void onNext(BaseModel baseModel) {

				dismissDialog();
				if (baseModel != null) {
					if (baseModel.code == 200) {
						finish();
					} else {
						CodeUtil.getErrorCode(OrderDetailActivity.this, baseModel);
					}
				} else {
					showTast(getResources().getString(R.string.net_not_work));
				}

			}
		}, model.orderId);
	}

	/**
	 * Short toast used for success and network-failure messages.
	 */
	private void showTast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog still open from confirmGoods or igonComment when the screen
		// is destroyed mid-request.
		dismissDialog();
	}
}
