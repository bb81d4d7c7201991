/*
 * Lets the user request a refund or return for the item whose id arrives in the intent: they pick
 * a return type, a quantity and a reason from wheel dialogs, may add a note, and may attach up to
 * three photos. On submit the three picked fields are checked, OSS credentials are taken from
 * OssUtils's cache or fetched by oss(), and upload() then sends the photos one at a time. Each
 * upload's success callback calls upload() again, so mIndex, mPhotos and mPicUrl are shared across
 * these asynchronous steps. When no photos remain, submitRefundApply() posts the form with the
 * comma-joined photo URLs.
 */
package com.fenrevex.zerodiners.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.AliOSSAuthModel;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.ShowPictureModel;
import com.fenrevex.zerodiners.dialog.ChooseWheelItemDialog;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.LoginUtil;
import com.fenrevex.zerodiners.utils.OssUtils;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.MaxSelectThreeView;
import com.fenrevex.zerodiners.view.TopView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class ReturnGoodsDetailActivity extends BaseBusinessActivity {
	
	MaxSelectThreeView threePicView;
	
	TopView top_view;
	
	private AliOSSAuthModel mAliOSSAuthModel;
	private List<String> mPhotos;
	private int mIndex;
	private String mPicUrl = "";
	
	
	private String refundCommodityData = "";
	
	/**
	 * Highest quantity offered in the quantity wheel, taken from the intent's "count" extra with a
	 * default of 1.
	 */
	private int count = 1;
	
	TextView tv_return_reasion;
	
	TextView mReturnGoodsType;
	
	EditText et_shuoming;
	
	private TextView tv_return_num;

	private ChooseWheelItemDialog mChooseDialog;
	
	/**
	 * Stays 0 until a type is picked; after that it is the 1-based position of the picked type.
	 */
	private int mReturnGoodsTypeIndex;//退货类型
	
	@Override
	protected void onStop() {
	    super.onStop();
	    // Closes any wheel dialog still open and drops the reference when the activity stops.
	    dismissChooseDialogIfNeed();
	}

	@Override
	protected void initData() {
		super.initData();
		refundCommodityData = getIntent().getStringExtra("id");
		count = getIntent().getIntExtra("count" , 1);
	}

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.activity_return_goods_detail);
		threePicView = (MaxSelectThreeView)findViewById(R.id.threePicView);
		
		top_view = (TopView)findViewById(R.id.top_view);
		top_view.setTitle(getString(R.string.shenqing_tui_kuan));
		top_view.setLeftImage(1);
		
		mReturnGoodsType = (TextView) findViewById(R.id.tv_return_type);
		tv_return_num = (TextView) findViewById(R.id.tv_return_num);
		tv_return_reasion = (TextView)findViewById(R.id.tv_return_reasion);
		et_shuoming = (EditText)findViewById(R.id.et_shuoming);
	}
	
	/**
	 * 初始化listener
	 */
	protected void initWidgetActions() {
		super.initWidgetActions();
		
		threePicView.setOnAddListener(new MaxSelectThreeView.OnAddListener() {
			
			@Override
			public void AddClick() {
				Intent intent = new Intent(ReturnGoodsDetailActivity.this,SelectPhotoActivity.class);
				// Lets the picker choose only the free slots: with one photo already added,
				// maxselect is 3 - 1 = 2.
				intent.putExtra("maxselect", 3 - threePicView.listpath.size());
				startActivityForResult(intent, 100);
			}
		});
		
		findViewById(R.id.return_goods_type).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each wheel handler closes the previous dialog first, so mChooseDialog holds at
				// most one dialog at a time.
				dismissChooseDialogIfNeed();
				mChooseDialog = new ChooseWheelItemDialog(ReturnGoodsDetailActivity.this, R.style.my_dialog);
				List<String> list = new ArrayList<String>();
				// Offers quantities from 1 up to count; with count 3 the wheel shows "1", "2",
				// "3".
				for(int i = 0; i < count; i++){
					list.add((i+1) + "");
				}
				mChooseDialog.showData(list);
				mChooseDialog.setOnClickEventListener(new ChooseWheelItemDialog.OnClickEventListener() {
					@Override
					public void itemselect(int selectPosition, String value) {
						tv_return_num.setText(value);
					}
				});
			}
		});
		
		findViewById(R.id.ll_tuihuo_type).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissChooseDialogIfNeed();
				mChooseDialog = new ChooseWheelItemDialog(ReturnGoodsDetailActivity.this, R.style.my_dialog);
				List<String> list = new ArrayList<String>();
				list.add("退款退货");
				list.add("只退款");
				mChooseDialog.showData(list);
				mChooseDialog.setOnClickEventListener(new ChooseWheelItemDialog.OnClickEventListener() {
					@Override
					public void itemselect(int selectPosition, String value) {
						// Turns the 0-based wheel position into the code that is sent: "退款退货"
						// becomes 1 and "只退款" becomes 2.
						mReturnGoodsTypeIndex = selectPosition + 1;
						mReturnGoodsType.setText(value);
					}
				});
			}
		});
		
		findViewById(R.id.ll_tuihuo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissChooseDialogIfNeed();
				mChooseDialog = new ChooseWheelItemDialog(ReturnGoodsDetailActivity.this, R.style.my_dialog);
				List<String> list = new ArrayList<String>();
				list.add("不喜欢/效果不好");
				list.add("大小/尺寸与商品描述不符");
				list.add("颜色/图案/款式与商品描述不符");
				list.add("商家发错货");
				list.add("商家少发货");
				list.add("包装/商品破损");
				list.add("其他原因");
				mChooseDialog.showData(list);
				mChooseDialog.setOnClickEventListener(new ChooseWheelItemDialog.OnClickEventListener() {
					@Override
					public void itemselect(int selectPosition, String value) {
						tv_return_reasion.setText(value);
					}
				});
			}
		});
		

		findViewById(R.id.tv_tijiao).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The checks run in order type, quantity, reason; the first empty field shows its
				// toast and stops the submit. The note and the photos are optional.
				if (TextUtils.isEmpty(mReturnGoodsType.getText().toString().trim())) {
					toast("请选择退货类型");
					return;
				}
				
				if (TextUtils.isEmpty(tv_return_num.getText().toString().trim())) {
					toast("请选择退货数量");
					return;
				}
				
				if(TextUtils.isEmpty(tv_return_reasion.getText().toString().trim())){
					toast("请选择退货原因");
					return;
				}
				
				showDialog();
				// Resets the upload state so that a second submit after a failure starts again
				// from the first photo with an empty URL list.
				mIndex = 0;
				mPicUrl = "";
				// Copies listpath, so photos added or removed while uploads are running do not
				// change this submit's list.
				mPhotos = new ArrayList<>(threePicView.listpath);
				// Reuses credentials cached by OssUtils when there are any; otherwise oss()
				// fetches them and then starts upload().
				AliOSSAuthModel ossAuthModel = OssUtils.getLiOSSAuthModel();
				if(ossAuthModel == null){
					oss();
				}else{
					mAliOSSAuthModel = ossAuthModel;
					upload();
				}
			}
		});
	}
	
	private void dismissChooseDialogIfNeed() {
	    if (mChooseDialog != null) {
	        mChooseDialog.dismiss();
	        mChooseDialog = null;
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
					case 100:
						// Request code 100 matches the photo picker started in AddClick.
						List<ShowPictureModel> list = (List<ShowPictureModel>) data.getExtras().getSerializable("photolist");
						// mPhotos holds only the latest picker result, while threePicView.listpath
						// keeps everything added so far; submitting uploads all of listpath.
						if(mPhotos == null){
							mPhotos = new ArrayList<>();
						}else{
							mPhotos.clear();
						}
						for(ShowPictureModel model : list){
							mPhotos.add(model.getPath());
						}
						threePicView.listpath.addAll(mPhotos);
						threePicView.refreshView();
						break;
				}
			}
	}
	
	/**
	 * 提交退款申请
	 */
	private void submitRefundApply() {
		// Sends the item id, reason, note, comma-joined photo URLs, the type code as a string and
		// the chosen quantity text.
		APIService.submitRefundApply(new Observer<BaseModel>() {

			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				CodeUtil.getErrorCode(ReturnGoodsDetailActivity.this, null);
				dismissDialog();
			}

			@Override
			public void onNext(BaseModel submitRefundModel) {
				dismissDialog();
				// Only a non-null reply with code 200 counts as success; it shows a toast and
				// closes the screen. Any other reply is passed to CodeUtil.
				if(submitRefundModel != null && submitRefundModel.code == 200){
					toast(getResources().getString(R.string.shen_qing_tui_success));
					finish();
				}else{
					CodeUtil.getErrorCode(ReturnGoodsDetailActivity.this, submitRefundModel);
				}
			}
		}, refundCommodityData,tv_return_reasion.getText().toString().trim(), et_shuoming.getText().toString().trim(), mPicUrl , Integer.toString(mReturnGoodsTypeIndex), tv_return_num.getText().toString());
	}
	
	public void oss() {
		// Fetches new OSS credentials. A reply with code 200 is stored in mAliOSSAuthModel and
		// continues into upload(); an error or any other code closes the loading dialog and
		// reports through CodeUtil.
		APIService.aliOSSAuth(new Observer<AliOSSAuthModel>() {

			@Override
			public void onCompleted() {
				
			}

			@Override
			public void onError(Throwable e) {
				dismissDialog();
				CodeUtil.getErrorCode(ReturnGoodsDetailActivity.this, null);
			}

			@Override
			public void onNext(AliOSSAuthModel ossAuthModel) {
				
				if(ossAuthModel != null && ossAuthModel.code == 200){
					mAliOSSAuthModel = ossAuthModel;
					upload();
				}else{
					dismissDialog();
					CodeUtil.getErrorCode(ReturnGoodsDetailActivity.this, ossAuthModel);
				}
			}
		});
	}
	
	public void upload() {
		// Ends the upload chain once every photo is done, or at once when there are none. The
		// trailing comma is removed first, so "a,b," becomes "a,b", and an empty mPicUrl is sent
		// unchanged.
		if(mPhotos == null || mIndex >= mPhotos.size()){
			if(!TextUtils.isEmpty(mPicUrl)){
				mPicUrl = mPicUrl.substring(0, mPicUrl.length() - 1);
			}
			submitRefundApply();
			return;
		}
		final File file = new File(mPhotos.get(mIndex));
		// mIndex is advanced before the asynchronous upload starts, so the recursive call from
		// onSuccess takes the next photo.
		mIndex++;
		// The object key is built from the OssUtils.SNFEvaluate folder, a string that
		// LoginUtil.fileMd5ToString derives from the file's bytes, and ".jpg".
		final String objectKey = OssUtils.SNFEvaluate + "/" + LoginUtil.fileMd5ToString(OssUtils.getByte(file)) + ".jpg";
		OssUtils.getInstance(mAliOSSAuthModel, this).uploadFile(objectKey, file.getPath(), new OSSCompletedCallback() {
			@Override
			public void onSuccess(OSSRequest ossRequest, OSSResult ossResult) {
				// Each uploaded photo adds its public URL plus a comma, and then the next upload
				// starts; photos are therefore uploaded one after another, never in parallel.
				String url = OssUtils.oss.presignPublicObjectURL(OssUtils.bucket, objectKey);
				mPicUrl += url + ",";
				upload();

				LogUtil.e("==mPicUrl==" + mPicUrl);
			}

			@Override
			public void onFailure(OSSRequest ossRequest, ClientException clientException, ServiceException serviceException) {
				// A failed upload ends the chain: the refund is not submitted, and mPicUrl keeps
				// the URLs gathered so far until the next submit resets it.
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				toast("上传图片失败");
			}
		},new OSSProgressCallback() {

			@Override
			public void onProgress(Object o, long l, long l1) {

			}
		});
	}
}
