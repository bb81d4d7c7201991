/*
 * Runs the launch screen: checks runtime permissions, starts startup network calls, handles app
 * updates and then moves on to a guide gallery or MainActivity. onCreate asks for phone state
 * (request 100), then storage (request 200); a denial shows CheckPressionDialog, whose confirm
 * re-runs the same check. Once both are granted, hasPression stores server URLs and feature flags
 * in SpManager, optionally closes unpaid orders, and checks for an update. Only the update path
 * leads on: finishCheckUpda calls goNext, or a download ends in installApk. The shared handler
 * carries progress, failure and countdown messages and is cleared in onDestroy.
 */
package com.fenrevex.zerodiners.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.udesk.model.MsgNotice;

import com.google.gson.Gson;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.CheckUpdateModel;
import com.fenrevex.zerodiners.bean.UrlBean;
import com.fenrevex.zerodiners.bean.net.OnlineConfigResponse;
import com.fenrevex.zerodiners.dialog.CheckPressionDialog;
import com.fenrevex.zerodiners.dialog.MyAlertDialog;
import com.fenrevex.zerodiners.dialog.UploadDialog;
import com.fenrevex.zerodiners.utils.LibIOUtils;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.NotificationUtils;
import com.fenrevex.zerodiners.utils.OssUtils;
import com.fenrevex.zerodiners.utils.PermissionHelper;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.viewpagerindicator.CirclePageIndicator;

import java.io.File;

import rx.Observer;

public class LoadingActivity extends FragmentActivity {

    /**
     * Guide pages; their count sets the pager length, and the last index decides when btnHome
     * appears.
     */
    private int[] images = {
            R.drawable.welcome01,
            R.drawable.welcome02,
            R.drawable.welcome03
    };

    private GalleryPagerAdapter adapter;
    CirclePageIndicator indicator;
    ViewPager view_pager_welcome;
    private ImageView iv_bottom;
    Button btnHome;
    TextView tv_down_time;
    CheckPressionDialog pressionDialog;

    /**
     * type 0 means phone state was denied, any other value storage. Only which == 1 acts: it
     * dismisses and re-runs the matching check, so the chain cannot continue until that permission
     * is granted.
     */
    public void cancelDialog(final int type) {
        if (pressionDialog == null) {
            pressionDialog = new CheckPressionDialog(this, R.style.my_dialog);
        }
        pressionDialog.updateDialog(type, false, this);
        pressionDialog.setMyDialogInterface(new CheckPressionDialog.MyDialogInterface() {
            @Override
            public void onClick(int which) {
                if (which == 1) {
                    pressionDialog.dismiss();
                    if (type == 0) {
                        checkStatePermission();
                    } else {
                        checkStorePermission();
                    }
                }
            }
        });
    }

    /**
     * 授权结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes match the requestPermission calls: 100 is phone state and 200 is storage, giving
        // the order phone state, storage, hasPression.
        if (requestCode == 100) {
            if (PermissionHelper.verifyPermission(grantResults)) {
                checkStorePermission();
            } else {
                cancelDialog(0);
            }
        } else if (requestCode == 200) {
            if (PermissionHelper.verifyPermission(grantResults)) {
                hasPression();
            } else {
                cancelDialog(1);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // Created up front so checkUpdate and downLoadApk can reuse them; onDestroy dismisses any
        // still showing.
        downLoadDialog = new MyAlertDialog(this, R.style.my_dialog);
        uploadDialog = new UploadDialog(this, R.style.my_dialog);
        checkStatePermission();
    }

    /**
     * 判断手机状态授权
     */
    private void checkStatePermission() {
        boolean isPermission = PermissionHelper.checkPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (!isPermission) {
            PermissionHelper.requestPermission(this, 100, Manifest.permission.READ_PHONE_STATE);
        } else {
            checkStorePermission();
        }
    }

    private void checkStorePermission() {
        boolean isPermission = PermissionHelper.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!isPermission) {
            PermissionHelper.requestPermission(this, 200, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            hasPression();
        }
    }

    /**
     * 有手机状态和读写权限之后
     */
    public void hasPression() {
        // Of these calls only checkUpdate's callbacks lead to navigation; the others just store
        // data or are ignored.
        getAllUrl();
        checkUpdate();
        getOnlineConfig();
        boolean isLogin = SpManager.getInstance().getBoolean(SpManager.ISLOGIN, false);
        // Unpaid orders are closed only when the login flag is set and a non-empty token is
        // stored.
        if (isLogin && !TextUtils.isEmpty(SpManager.getInstance().getString(SpManager.TOKEN, ""))) {
            noPayOrderClose();
        }
    }

    private void getAllUrl() {
        APIService.getServerDomainName(new Observer<UrlBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(UrlBean urlBean) {
                LogUtil.e(">>>>>>" + new Gson().toJson(urlBean));
                // URLs are saved only for a non-null response with code 200; on error or any other
                // code nothing is written.
                if (urlBean != null && urlBean.code == 200) {
                    SpManager.getInstance().putString(SpManager.CUSTOMERURL,urlBean.customerUrl);
                    SpManager.getInstance().putString(SpManager.COMMODITYURL,urlBean.commodityUrl);
                    SpManager.getInstance().putString(SpManager.ORDERURL,urlBean.orderUrl);
                    SpManager.getInstance().putString("coinlefturl",urlBean.coinLeftUrl);
                    SpManager.getInstance().putString("COINRECORDURL",urlBean.coinRecordUrl);
                }
            }
        });
    }

    /**
     * Supplies one ImageView per entry in images; instantiateItem returns the view itself, so
     * isViewFromObject can compare by identity.
     */
    public class GalleryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView item = new ImageView(LoadingActivity.this);
            item.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.setImageResource(images[position]);
            container.addView(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }
    }

    /**
     * Common exit from every update outcome that does not install, leading on to goNext.
     */
    public void finishCheckUpda() {
        goNext(20);
    }


    public void goNext(long delay) {
        iv_bottom = (ImageView) findViewById(R.id.iv_bottom);
        // Read before the delay, defaulting to true so a fresh install gets the guide; it is set
        // to false only when btnHome is tapped.
        final boolean firstTimeUse = SpManager.getInstance().getBoolean(SpManager.FIRST_TIME_USE, true);
        // The runnable waits a fixed 1000 ms before moving on.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (firstTimeUse) {
                    Animation fadeOut = AnimationUtils.loadAnimation(LoadingActivity.this, R.anim.fadeout);
                    fadeOut.setFillAfter(true);
                    // Fade out the splash image and reveal the guide pager in its place.
                    findViewById(R.id.iv_splash).startAnimation(fadeOut);
                    initGuideGallery();
                } else {
                    goToMainActivity();
                }
            }
        }, 1000);
    }

    MyAlertDialog downLoadDialog;
    UploadDialog uploadDialog;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending callback and message, so delayed navigation, progress or countdown
        // work does not run after destroy.
        handler.removeCallbacksAndMessages(null);
        if (pressionDialog != null && pressionDialog.isShowing()) {
            pressionDialog.dismiss();
        }
        if (downLoadDialog != null && downLoadDialog.isShowing()) {
            downLoadDialog.dismiss();
        }
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
    }

    private void initGuideGallery() {
        final Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
        btnHome = (Button) findViewById(R.id.btnHome);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag only here means the guide returns on each launch until the
                // user reaches the last page and taps the button.
                SpManager.getInstance().putBoolean(SpManager.FIRST_TIME_USE, false);
                Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                // This extra is sent only from the guide path; goToMainActivity starts
                // MainActivity without it.
                intent.putExtra("KEY_REQUEST_SET_COUNTRY", true);
                startActivity(intent);
                finish();
            }
        });

        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setVisibility(View.VISIBLE);

        view_pager_welcome = (ViewPager) findViewById(R.id.view_pager_welcome);
        view_pager_welcome.setVisibility(View.VISIBLE);

        adapter = new GalleryPagerAdapter();
        view_pager_welcome.setAdapter(adapter);

        indicator.setViewPager(view_pager_welcome);


        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With three images the button appears only at position 2; leaving that page hides
                // it again.
                if (position == images.length - 1) {
                    btnHome.setVisibility(View.VISIBLE);
                    btnHome.startAnimation(fadeIn);
                } else {
                    btnHome.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 pushes currentProgress into the progress dialog; 2 handles a failed download
            // by dismissing it and continuing startup; 3 is a countdown that shows the remaining
            // seconds, decrements ad_time and re-sends itself after one second, so with ad_time 5
            // it shows 5 down to 1 and then opens MainActivity.
            switch (msg.what) {
                case 1:
                    uploadDialog.setProgress(currentProgress);
                    break;
                case 2:
                    uploadDialog.dismiss();
                    finishCheckUpda();
                    break;
                case 3:
                    if (ad_time > 0) {
                        tv_down_time.setText(ad_time + " 跳过");
                        ad_time--;
                        handler.sendEmptyMessageDelayed(3, 1000);
                    } else {
                        goToMainActivity();
                    }

                    break;
            }
        }
    };

    /**
     * Written on the main thread just before message 1 is sent, so handleMessage reads the latest
     * value.
     */
    int currentProgress = 0;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void goToMainActivity() {
        Intent goToMain = new Intent(LoadingActivity.this, MainActivity.class);
        startActivity(goToMain);
        finish();
    }

    /**
     * Seconds left in the countdown driven by message 3.
     */
    int ad_time = 5;

    /**
     * Shows a system notification with the notice's content; a null notice is ignored.
     */
    public void OnNewMsgNotice(MsgNotice msgNotice) {
        if (msgNotice != null) {
            NotificationUtils.getInstance().notifyMsg(this.getApplicationContext(), msgNotice.getContent());
        }
    }

    private void checkUpdate() {

        APIService.check_update(new Observer<CheckUpdateModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                finishCheckUpda();
            }

            @Override
            public void onNext(final CheckUpdateModel checkUpdateModel) {
                // A null response, a code other than 200 or no new version all continue startup.
                // force_update 0 gives an optional dialog where which == 1 skips and anything else
                // downloads; otherwise the single-button dialog downloads on any click, leaving no
                // way to skip.
                if (checkUpdateModel != null && checkUpdateModel.code == 200) {
                    if (checkUpdateModel.has_new_version) {
                        if (checkUpdateModel.force_update == 0) {
                            downLoadDialog.updateDialog(getString(R.string.have_new_version), getString(R.string.update_later), getString(R.string.update_now), false, false);
                            downLoadDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                                @Override
                                public void onClick(int which) {
                                    if (which == 1) {
                                        downLoadDialog.dismiss();
                                        finishCheckUpda();
                                    } else {
                                        downLoadDialog.dismiss();
                                        downLoadApk(checkUpdateModel.url);
                                    }
                                }
                            });
                        } else {
                            downLoadDialog.updateDialog(getString(R.string.have_new_version), getString(R.string.update_now), "", true, false);
                            downLoadDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                                @Override
                                public void onClick(int which) {
                                    downLoadDialog.dismiss();
                                    downLoadApk(checkUpdateModel.url);
                                }
                            });
                        }
                    } else {
                        finishCheckUpda();
                    }
                } else {
                    finishCheckUpda();
                }
            }
        });

    }

    private void downLoadApk(String url) {
        uploadDialog.updateDialog();
        // Fixed file name in the download location; a leftover copy is deleted first so the new
        // download starts fresh.
        final File file = new File(LibIOUtils.getDownApk(this, "friendShop.apk"));
        if (file.exists()) {
            file.delete();
        }
        OssUtils.down_file(url, file.getPath(), new OssUtils.OnProgressListener() {
            @Override
            public void onProgress(final int progress) {
                // Progress is posted to the handler so the dialog update runs on the main thread
                // whatever thread reports it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        currentProgress = progress;
                        handler.sendEmptyMessage(1);
                    }
                });

            }

            @Override
            public void onFinish() {
                // On completion, close the dialog on the main thread and hand the file to the
                // installer.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        uploadDialog.setFinish();
                        uploadDialog.dismiss();
                        installApk(file);
                    }
                });
            }

            @Override
            public void onFiled() {
                // Failure goes through message 2, which dismisses the dialog and resumes normal
                // startup.
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Does nothing when the file is missing. From Android N a content URI from FileProvider is
     * used, whose authority must match the provider declared for the app, with read permission
     * granted; older versions pass a file URI. The activity finishes after starting the installer.
     */
    public void installApk(File apkfile) {
        if (!apkfile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(LoadingActivity.this, "com.fenrevex.zerodiners.fileProvider", apkfile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        finish();
    }


    private void noPayOrderClose() {
        // The response is ignored; only the server-side effect of the call matters here.
        APIService.noPayOrderClose(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BaseModel baseModel) {

            }
        });
    }

    private void getOnlineConfig() {
        APIService.getOnlineConfig(new Observer<OnlineConfigResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(OnlineConfigResponse onlineConfigResponse) {
                // Feature flags are stored as ints only on code 200; an error leaves the stored
                // values untouched.
                if (onlineConfigResponse.code == 200) {
                    SpManager.getInstance().putInt(SpManager.ALIPAY_PAY_HIDEN, onlineConfigResponse.alipay_pay_hiden);
                    SpManager.getInstance().putInt(SpManager.FACEBOOK_LOGIN_HIDEN, onlineConfigResponse.facebook_login_hiden);
                    SpManager.getInstance().putInt(SpManager.PAYPAL_PAY_HIDEN, onlineConfigResponse.paypal_pay_hiden);
                    SpManager.getInstance().putInt(SpManager.WECHAT_LOGIN_HIDEN, onlineConfigResponse.wechat_login_hiden);
                    SpManager.getInstance().putInt(SpManager.WECHAT_PAY_HIDEN, onlineConfigResponse.wechat_pay_hiden);
                    SpManager.getInstance().putInt(SpManager.COIN_LOGIN_HIDEN, onlineConfigResponse.coin_login_hiden);
                }
            }
        });
    }
}
