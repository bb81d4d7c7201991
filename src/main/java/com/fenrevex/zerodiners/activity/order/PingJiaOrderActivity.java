/*
 * Collects a review for one ordered item and submits it: the text, a star rating, an anonymity
 * toggle and photos picked through SelectPhotoActivity. Pressing send checks the text and
 * snapshots the shown photo paths. It then gets OSS credentials, either cached through OssUtils or
 * fetched by oss(). upload() calls itself once per photo, one upload at a time, and adds each
 * public URL to mPicUrl. When the photos run out it calls sendComment(). The loading dialog opened
 * on send is closed on every error path and when the submit response arrives. On success, a dialog
 * returns RESULT_OK and finishes the activity.
 */
package com.fenrevex.zerodiners.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.bumptech.glide.Glide;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.SelectPhotoActivity;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.AliOSSAuthModel;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.ShowPictureModel;
import com.fenrevex.zerodiners.dialog.MyAlertDialog;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.LoginUtil;
import com.fenrevex.zerodiners.utils.MyTextUtils;
import com.fenrevex.zerodiners.utils.OssUtils;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.MaxSelectThreeView;
import com.fenrevex.zerodiners.view.TopView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;

/**
 * 写评价
 */
public class PingJiaOrderActivity extends BaseBusinessActivity {

    ImageView iv_image;
    TextView tv_name, tv_price;
    RatingBar rb_xing;
    Button btn_send;
    TextView shop_car_checkbox;
    EditText ed_content;
    TopView topView;
    MyAlertDialog myDialog;

    /**
     * Its listpath holds every photo path currently shown; the add button opens the picker and the
     * send button copies this list.
     */
    private MaxSelectThreeView threePicView;


    /**
     * Holds the paths from the latest picker result, because it is cleared on each return. Sending
     * fills it with everything shown in threePicView, and upload() sends those.
     */
    private List<String> mPhotos;//选择图片集合
    /**
     * Passed to OssUtils.getInstance for every upload; set either from the cached model or from a
     * successful oss() response.
     */
    private AliOSSAuthModel mAliOSSAuthModel;
    /**
     * Each successful upload appends the URL plus split, so two photos give "a@_@b@_@", and
     * upload() trims this to "a@_@b" before submitting.
     */
    private String mPicUrl = ""; //多个图片路径中间用@_@分割
    /**
     * Index of the next photo in mPhotos that upload() will send.
     */
    private int mIndex;  //上传图片的计数器

    int star_count = 0;


    @Override
    protected void initData() {
        super.initData();
        // Field initializers run before initData, so a missing string extra replaces the ""
        // default with null; a missing price stays 0.
        orderId = getIntent().getStringExtra("orderId");
        orderAttrId = getIntent().getStringExtra("orderAttrId");
        wareId = getIntent().getStringExtra("wareId");
        icon = getIntent().getStringExtra("icon");
        wareName = getIntent().getStringExtra("wareName");
        price = getIntent().getIntExtra("price", 0);
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_ping_jia);
        topView = findViewById(R.id.topView);
        topView.setLeftImage(1);
        topView.setTitle(getResources().getString(R.string.send_comment));
        iv_image = findViewById(R.id.iv_image);
        tv_name = findViewById(R.id.tv_name);
        tv_price = findViewById(R.id.tv_price);
        rb_xing = findViewById(R.id.rb_xing);
        //加载图片到当前界面

        Glide.with(this).load(icon)
                .asBitmap()
                .placeholder(R.drawable.icon_default_image)
                .into(iv_image);
        tv_price.setText(MyTextUtils.getTwoDecimalMoney("" + price));
        tv_name.setText(wareName);
        shop_car_checkbox = findViewById(R.id.shop_car_checkbox);
        btn_send = findViewById(R.id.btn_send);
        ed_content = findViewById(R.id.ed_content);
        threePicView = findViewById(R.id.threePicView);
    }

    String orderId = "";
    String wareId = "";
    String orderAttrId = "";
    String icon = "";
    int price = 0;
    String wareName = "";

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();

        threePicView.setOnAddListener(new MaxSelectThreeView.OnAddListener() {
            @Override
            public void AddClick() {
                Intent intent = new Intent(PingJiaOrderActivity.this, SelectPhotoActivity.class);
                // Asks the picker only for the remaining slots; for example, with 1 photo shown it
                // passes 2. Request code 100 is matched in onActivityResult.
                intent.putExtra("maxselect", 3 - threePicView.listpath.size());
                startActivityForResult(intent, 100);
            }
        });


        shop_car_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // sendComment maps true to "0" and false to "1"; setSelected only updates how the
                // checkbox is drawn.
                isNiMing = !isNiMing;

                shop_car_checkbox.setSelected(isNiMing);
            }
        });


        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in a field because sendComment reads it later, after the asynchronous
                // uploads finish.
                content = ed_content.getText().toString().trim();

                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(PingJiaOrderActivity.this, getResources().getString(R.string.edit_ping_jia), Toast.LENGTH_SHORT).show();
                    return;
                }

                //提交评价信息
                mIndex = 0;//重置图片的计数器
                // Both counters are reset on each send, so pressing send again after a failed
                // upload starts from the first photo with no stale URLs.
                mPicUrl = "";
                // A copy is taken so that picker results arriving mid-upload cannot change the
                // list being sent.
                mPhotos = new ArrayList<>(threePicView.listpath);
                showDialog();

                // A cached model skips the credential request; null triggers oss(), which
                // continues into upload() on success.
                AliOSSAuthModel liOSSAuthModel = OssUtils.getLiOSSAuthModel();
                if (liOSSAuthModel == null) {
                    oss();
                } else {
                    mAliOSSAuthModel = liOSSAuthModel;
                    upload();
                }

            }
        });
    }

    boolean isNiMing = false;
    String content = "";

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择图片回调
        if (resultCode == RESULT_OK && requestCode == 100) {
            // With RESULT_OK this assumes the picker returned data carrying a "photolist" extra.
            Bundle bundle = data.getExtras();
            List<ShowPictureModel> models = (List<ShowPictureModel>) bundle.getSerializable("photolist");
            if (mPhotos == null) {
                mPhotos = new ArrayList<>();
            } else {
                // Cleared so it holds only this pick; appending older entries too would add them
                // to listpath a second time.
                mPhotos.clear();
            }
            for (ShowPictureModel model : models) {
                mPhotos.add(model.getPath());
            }

            // listpath accumulates across picks, while mPhotos holds only the newest batch.
            threePicView.listpath.addAll(mPhotos);
            threePicView.refreshView();
        }
    }

    /**
     * 获取上传用的token
     * 获取到token开始上传评价的图片
     */
    public void oss() {
        APIService.aliOSSAuth(new Observer<AliOSSAuthModel>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                CodeUtil.getErrorCode(PingJiaOrderActivity.this, null);
            }

            @Override
            public void onNext(AliOSSAuthModel aliOSSAuthModel) {
                // A null model or a non-200 code stops the flow; CodeUtil receives the model,
                // possibly null, to report it.
                if (aliOSSAuthModel == null || aliOSSAuthModel.code != 200) {
                    dismissDialog();
                    CodeUtil.getErrorCode(PingJiaOrderActivity.this, aliOSSAuthModel);
                    return;
                }
                mAliOSSAuthModel = aliOSSAuthModel;
                upload();
            }
        });
    }


    /**
     * Separator written after each URL in mPicUrl.
     */
    String split = "@_@";

    /**
     * 上传图片
     */
    public void upload() {
        // Ends the chain when there are no photos or all have been sent, so a review with no
        // photos is submitted with an empty mPicUrl.
        if (mPhotos == null || mIndex >= mPhotos.size()) {
            if (!TextUtils.isEmpty(mPicUrl)) {
                // Drops only the trailing separator, e.g. "a@_@b@_@" becomes "a@_@b".
                mPicUrl = mPicUrl.substring(0, mPicUrl.length() - split.length());
            }
            sendComment();
            return;
        }
        File file = new File(mPhotos.get(mIndex));
        // Incremented before the asynchronous upload, so the upload() call from onSuccess picks
        // the next photo.
        mIndex++;
        // The key is built from LoginUtil.fileMd5ToString over the file's bytes, under the
        // SNFEvaluate folder, with a ".jpg" suffix.
        final String objectKey = OssUtils.SNFEvaluate + "/" + LoginUtil.fileMd5ToString(OssUtils.getByte(file)) + ".jpg";
        OssUtils.getInstance(mAliOSSAuthModel, this).uploadFile(objectKey, file.getPath(),
                new OSSCompletedCallback() {
                    @Override
                    public void onSuccess(OSSRequest request, OSSResult result) {
                        // Builds the object's public URL without a signature, then recurses, so
                        // uploads run strictly one after another.
                        String imageUrl = OssUtils.oss.presignPublicObjectURL(OssUtils.bucket, objectKey);
                        mPicUrl = mPicUrl + imageUrl + split;
                        upload();
                    }

                    @Override
                    public void onFailure(OSSRequest request,
                                          ClientException clientExcepion, ServiceException serviceException) {
                        // A failed photo stops the chain, and the comment is not submitted; the
                        // user has to press send again.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        toast("上传图片失败");
                    }
                }, new OSSProgressCallback() {
                    @Override
                    public void onProgress(Object request, long currentSize, long totalSize) {
                    }
                });
    }


    //提交评论信息
    private void sendComment() {
        // Inverted mapping: anonymous sends "0" and named sends "1".
        String isAnonymous = isNiMing ? "0" : "1";
        // The rating is truncated to an int before sending, so 3.5 stars becomes "3".
        APIService.submitComment(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                Toast.makeText(PingJiaOrderActivity.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(BaseModel baseModel) {
                dismissDialog();
                if (baseModel != null && baseModel.code == 200) {
                    // Shown only for code 200; its button sets RESULT_OK so the caller knows a
                    // review was posted, then finishes.
                    myDialog = new MyAlertDialog(PingJiaOrderActivity.this, R.style.my_dialog);
                    myDialog.updateDialog(getResources().getString(R.string.thank_you_pingjia), getResources().getString(R.string.feed_back_ok), "", true, true);
                    myDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                        @Override
                        public void onClick(int i) {
                            myDialog.dismiss();
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                } else {
                    CodeUtil.getErrorCode(PingJiaOrderActivity.this, baseModel);
                }
            }
        }, orderId, orderAttrId, wareId, content, mPicUrl, "" + (int) rb_xing.getRating(), isAnonymous);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open dialogs so they do not outlive the activity's window.
        dismissDialog();
        if (myDialog != null && myDialog.isShowing())
            myDialog.dismiss();
    }

}
