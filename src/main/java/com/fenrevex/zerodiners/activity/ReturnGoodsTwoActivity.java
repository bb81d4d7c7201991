/*
 * Shows the return address, a countdown and the merchant's description for the refund named by the
 * "refunId" extra, and lets the user send carrier and tracking details for the returned goods.
 * initView loads the refund details through getRefundInfo as soon as the views are bound. The
 * submit button checks the two required fields and then calls submitLogisticInfo, which closes the
 * screen when the server accepts the details.
 */
package com.fenrevex.zerodiners.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.net.GetRefundInfoRequestModel;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.CountDownView;

import rx.Observer;

public class ReturnGoodsTwoActivity extends BaseBusinessActivity {


	private TextView mTitle;
	
	private CountDownView countview;
	
	private TextView tv_info;//退货地址信息
	
	private TextView tv_introduce;//描述
	
	private EditText et_gongsi;
	
	private EditText et_order;
	
	private EditText et_shuoming;
	
	private TextView tv_tijiao;
	
	/**
	 * Refund id from the intent; both server requests use it.
	 */
	private String refunId = "";
	
	@Override
	protected void onStop() {
	    super.onStop();
	}

	@Override
	protected void initData() {
		super.initData();
		refunId = getIntent().getStringExtra("refunId");
	}

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.activity_return_goods_detail_two);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.agree_tui));
		
		countview = (CountDownView)findViewById(R.id.countview);
		
		tv_info = (TextView)findViewById(R.id.tv_info);
		tv_introduce = (TextView)findViewById(R.id.tv_introduce);
		et_gongsi = (EditText)findViewById(R.id.et_gongsi);
		et_order = (EditText)findViewById(R.id.et_order);
		et_shuoming = (EditText)findViewById(R.id.et_shuoming);
		tv_tijiao = (TextView)findViewById(R.id.tv_tijiao);
		
		// Loads the details only after every view field has been bound, because onNext writes into
		// tv_info, countview and tv_introduce.
		getRefundInfo();
	}
	
	/**
	 * 初始化listener
	 */
	protected void initWidgetActions() {
		super.initWidgetActions();
		
		tv_tijiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The carrier and the tracking number are required and are checked in that order.
				// The text is not trimmed, so input of only spaces passes. The note may stay
				// empty.
				if(TextUtils.isEmpty(et_gongsi.getText().toString())){
					toast(getString(R.string.write_com_wuliu));
				}else if(TextUtils.isEmpty(et_order.getText().toString())){
					toast(getString(R.string.write_com_wuliu_order));
				}else{
					submitLogisticInfo();
				}
			}
		});
		
	}
	
	/**
	 * 退款信息
	 */
	public void getRefundInfo() {
		APIService.getRefundInfo(new Observer<GetRefundInfoRequestModel>() {

			@Override
			public void onCompleted() {
				
			}

			@Override
			public void onError(Throwable e) {
				CodeUtil.getErrorCode(ReturnGoodsTwoActivity.this, null);
			}

			@Override
			public void onNext(GetRefundInfoRequestModel getRefundInfoModel) {
				if(getRefundInfoModel != null && getRefundInfoModel.code == 200){
					// Formats the address block as name, three spaces, phone, a line break, and
					// then the full address.
					tv_info.setText(getRefundInfoModel.data.refundAddress.receiverName + "   " + getRefundInfoModel.data.refundAddress.cellphone + "\n" + getRefundInfoModel.data.refundAddress.getAddress());
					// countDown arrives as text and must parse as a long before it is passed to
					// the countdown view.
					countview.setTime(Long.parseLong(getRefundInfoModel.data.countDown));
					tv_introduce.setText(getRefundInfoModel.data.businessDescription);
				}else{
					CodeUtil.getErrorCode(ReturnGoodsTwoActivity.this, getRefundInfoModel);
				}
			}
		}, refunId);
	}
	
	/**
	 * 提交物流信息
	 */
	public void submitLogisticInfo(){
		APIService.submitLogisticInfo(new Observer<BaseModel>() {

			@Override
			public void onCompleted() {
				
			}

			@Override
			public void onError(Throwable e) {
				CodeUtil.getErrorCode(ReturnGoodsTwoActivity.this, null);
			}

			@Override
			public void onNext(BaseModel model) {
				// Success simply closes the screen without a toast; any other code is reported
				// through CodeUtil.
				if(model.code == 200){
					finish();
				}else{
					CodeUtil.getErrorCode(ReturnGoodsTwoActivity.this, model);
				}
			}
		}, refunId, et_gongsi.getText().toString(), et_order.getText().toString(), et_shuoming.getText().toString());
	}
}
