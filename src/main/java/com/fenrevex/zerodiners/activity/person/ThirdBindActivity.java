/*
 * Shows whether a WeChat or Facebook account is bound to the user and lets the user bind or unbind
 * it. Bound ids are cached in SpManager under WEIXINID and FACEBOOKID. initView loads them into
 * weixinId and faceBookId, and changeUpdate renders each row from whether its id is empty. Tapping
 * an unbound row runs authorize, which gets the third-party id through ShareSDK and passes it to
 * ThirdAccountInterface; tapping a bound row asks for confirmation and calls ThirdAccountInterface
 * with an empty id. ThirdAccountInterface sends the change to the server and, on code 200, updates
 * the field, the cache and the row display.
 */
package com.fenrevex.zerodiners.activity.person;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.mob.MobSDK;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.dialog.MyAlertDialog;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.TopView;

import java.util.HashMap;

import rx.Observer;

public class ThirdBindActivity extends BaseBusinessActivity {
    TopView topView;
    RelativeLayout rl_bind_wei_xin;
    RelativeLayout rl_bind_face_book;
    TextView tv_wei_xin_state;
    TextView tv_face_book_state;
    ImageView iv_wei_xin_state;
    ImageView iv_face_book_state;
    MyAlertDialog myAlertDialog;
    /**
     * Empty means not bound; the click handlers and changeUpdate branch on this, and unbinding
     * stores an empty string back here.
     */
    String weixinId = "";
    String faceBookId = "";
    /**
     * Created with the activity on the main thread, so runnables posted to it from ShareSDK
     * callbacks run on the thread where views and toasts may be touched.
     */
    private Handler handler = new Handler();
    /**
     * Last id taken from an authorization result; written inside authorize's callback and passed
     * to ThirdAccountInterface.
     */
    String ThirdUserId = "";

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_third_bind);
        topView = findViewById(R.id.topView);
        topView.setTitle(getResources().getString(R.string.third_login));
        topView.setLeftImage(1);
        rl_bind_wei_xin = findViewById(R.id.rl_bind_wei_xin);
        rl_bind_face_book = findViewById(R.id.rl_bind_face_book);

        //脸书的帐号绑定功能先隐藏，
        rl_bind_face_book.setVisibility(View.GONE);

        tv_wei_xin_state = findViewById(R.id.tv_wei_xin_state);
        tv_face_book_state = findViewById(R.id.tv_face_book_state);
        iv_wei_xin_state = findViewById(R.id.iv_wei_xin_state);
        iv_face_book_state = findViewById(R.id.iv_face_book_state);
        myAlertDialog = new MyAlertDialog(ThirdBindActivity.this, R.style.my_dialog);
        // ShareSDK platforms are fetched after this, so MobSDK is initialized here before any
        // click can reach ShareSDK.getPlatform.
        MobSDK.init(this);
        weixinId = SpManager.getInstance().getString(SpManager.WEIXINID, "");
        faceBookId = SpManager.getInstance().getString(SpManager.FACEBOOKID, "");
        // Renders both rows from the cached ids just read, so it must run after the state views
        // are found.
        changeUpdate();

    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        rl_bind_wei_xin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty id means nothing is bound, so the tap starts authorization; otherwise
                // the tap offers to unbind.
                if (TextUtils.isEmpty(weixinId)) {
                    Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                    authorize(plat, "wx");
                } else {
                    myAlertDialog.updateDialog(getResources().getString(R.string.unbind_account_not_login)
                            , getResources().getString(R.string.cancel), getResources().getString(R.string.j_pickerview_submit)
                            , false, false);
                    myAlertDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                        @Override
                        public void onClick(int which) {
                            myAlertDialog.dismiss();
                            // Only which == 2 unbinds; any other choice just closes the dialog.
                            // Unbinding sends channel 1 with an empty id, and on success the empty
                            // id is stored so the row shows unbound.
                            if (which == 2) {
                                ThirdAccountInterface(1, "");
                            }
                        }
                    });
                }
            }
        });
        rl_bind_face_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(faceBookId)) {
                    Platform plat = ShareSDK.getPlatform(Facebook.NAME);
                    authorize(plat, "facebook");
                } else {
                    myAlertDialog.updateDialog(getResources().getString(R.string.unbind_account_not_login)
                            , getResources().getString(R.string.cancel), getResources().getString(R.string.j_pickerview_submit)
                            , false, false);
                    myAlertDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                        @Override
                        public void onClick(int which) {
                            myAlertDialog.dismiss();
                            if (which == 2) {
                                // Same as the WeChat branch, but with channel 2 and the Facebook
                                // id.
                                ThirdAccountInterface(2, "");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 请求用户的授权
     */
    private void authorize(Platform plat, String channelType) {
        // Drops any saved authorization so the user goes through a fresh login and the callback
        // receives new user data.
        if (plat.isAuthValid()) plat.removeAccount(true);
        plat.setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(final Platform platform, int action, final HashMap<String, Object> hashMap) {
                // The listener callbacks may arrive off the main thread, so all handling is posted
                // to handler.
                handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("==========hashMap====>"+new Gson().toJson(hashMap));
                            toast("11111  >>>  " +channelType);
                            // WeChat uses the unionid entry of the user data; if the map is null
                            // or lacks it the runnable returns and nothing is sent.
                            if (channelType.equals("wx")){
                                toast("22222  >>>  ");
                                if (hashMap == null || !hashMap.containsKey("unionid")) {
                                    return;
                                }
                                ThirdUserId = (String) hashMap.get("unionid");
                            } else {
                                // For Facebook the platform's stored user id is taken first and
                                // then replaced by the map's id entry; if that entry is missing
                                // the runnable returns before any request, leaving ThirdUserId set
                                // but unsent.
                                ThirdUserId = platform.getDb().getUserId();
                                if (hashMap == null || !hashMap.containsKey("id")) {
                                    return;
                                }
                                ThirdUserId = (String) hashMap.get("id");
                            }

                            toast("33333  >>>  ");
                            // Maps the channel string to the server code: wx becomes 1, anything
                            // else 2.
                            if (channelType.equals("wx")){
                                ThirdAccountInterface(1, ThirdUserId);
                            }else {
                                ThirdAccountInterface(2, ThirdUserId);
                            }
                        }
                    });
            }

            public void onError(Platform platform, int action, Throwable throwable) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ThirdBindActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Cancelling posts an empty runnable, so the screen stays as it was and no request is
            // made.
            public void onCancel(Platform platform, int action) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
        plat.SSOSetting(false);
        // Starts authorization and the user-info fetch; results come back through the listener set
        // above, which must be attached before this call.
        plat.showUser(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void changeUpdate() {
        if (TextUtils.isEmpty(weixinId)) {
            iv_wei_xin_state.setVisibility(View.GONE);
            tv_wei_xin_state.setText(getResources().getString(R.string.no_bind_account));
            tv_wei_xin_state.setTextColor(getResources().getColor(R.color.textcolor3));
        } else {
            iv_wei_xin_state.setVisibility(View.VISIBLE);
            tv_wei_xin_state.setText(getResources().getString(R.string.already_bind_account));
            tv_wei_xin_state.setTextColor(getResources().getColor(R.color.textcolor1));
        }
        if (TextUtils.isEmpty(faceBookId)) {
            iv_face_book_state.setVisibility(View.GONE);
            tv_face_book_state.setText(getResources().getString(R.string.no_bind_account));
            tv_face_book_state.setTextColor(getResources().getColor(R.color.textcolor3));
        } else {
            iv_face_book_state.setVisibility(View.VISIBLE);
            tv_face_book_state.setText(getResources().getString(R.string.already_bind_account));
            tv_face_book_state.setTextColor(getResources().getColor(R.color.textcolor1));
        }
    }

    /**
     * Sends the channel as a string (1 for WeChat, 2 for Facebook) with the id; an empty id
     * unbinds. A loading dialog stays up until onError or onNext dismisses it.
     */
    private void ThirdAccountInterface(final int channelType, final String unionId) {
        showDialog();
        APIService.modifyThirdAccount(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                // A network failure passes null to CodeUtil.getErrorCode, while the server-error
                // path below passes the returned model.
                CodeUtil.getErrorCode(ThirdBindActivity.this, null);
            }

            @Override
            public void onNext(BaseModel baseModel) {
                dismissDialog();
                // Only code 200 changes state: the matching field and SpManager key take unionId,
                // then changeUpdate redraws both rows. Example: binding WeChat with id abc sets
                // weixinId to abc and shows the row as bound; a later unbind stores an empty
                // string and the row reverts.
                if (baseModel != null && baseModel.code == 200) {
                    if (channelType == 1) {
                        weixinId = unionId;
                        SpManager.getInstance().putString(SpManager.WEIXINID, weixinId);
                    } else {
                        faceBookId = unionId;
                        SpManager.getInstance().putString(SpManager.FACEBOOKID, faceBookId);
                    }
                    changeUpdate();
                } else {
                    CodeUtil.getErrorCode(ThirdBindActivity.this, baseModel);
                }
            }
        }, channelType + "", unionId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog and the confirmation dialog so neither outlives the window.
        dismissDialog();
        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            myAlertDialog.dismiss();
        }
    }
}
