/*
 * Runs the settings screen: shows the installed version name, hides the account-manager row for
 * user type 1, and opens account management, the about page, a version check or logout. Logout
 * calls the server. On code 200 or 9500 it clears the stored login state, broadcasts a login
 * change and closes. The version check asks for confirmation and queries the server. It may then
 * prompt for an optional or forced update, which downloads the APK through OssUtils while the
 * handler moves progress onto the UploadDialog. The APK is installed only if its package name and
 * signatures match this app's. A single MyAlertDialog serves every prompt, so its text and
 * listener are reset before each use.
 */
package com.fenrevex.zerodiners.activity.person;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.CheckUpdateModel;
import com.fenrevex.zerodiners.dialog.MyAlertDialog;
import com.fenrevex.zerodiners.dialog.UploadDialog;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.LibIOUtils;
import com.fenrevex.zerodiners.utils.OssUtils;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.im.UdeskUtils;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.TopView;

import java.io.File;
import java.util.Arrays;

import rx.Observer;

public class PersonAccountSetActivity extends BaseBusinessActivity {

    TopView topView;
    RelativeLayout rl_account_manager;
    RelativeLayout rl_clear_catch;
    RelativeLayout rl_about_us;
    RelativeLayout rl_check_verson;
    TextView tv_check_verson ;
    TextView tv_exit;
    TextView tv_catch ;
    /**
     * Reused for the version-check confirmation, the logout confirmation and the update prompt;
     * updateDialog and setMyDialogInterface are called again before each use, replacing the
     * earlier text and listener.
     */
    MyAlertDialog downLoadDialog ;
    UploadDialog uploadDialog  ;
    /**
     * Written by a runnable posted to handler, then read when message 1 is handled, so both steps
     * run on the same looper.
     */
    int currentProgress = 0;
    // what: 1 = update download progress, 2 = download failed
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Handler is built with no looper argument while the activity is being
            // constructed, so these cases run on the main thread and can touch the dialog.
            switch (msg.what) {
                case 1:
                    uploadDialog.setProgress(currentProgress);
                    break;
                case 2:
                    uploadDialog.dismiss() ;
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_person_account_set);
        downLoadDialog = new MyAlertDialog(this , R.style.my_dialog) ;
        uploadDialog = new UploadDialog(this, R.style.my_dialog) ;
        topView = (TopView) findViewById(R.id.topView);
        topView.setLeftImage(1);
        topView.setTitle(getResources().getString(R.string.setting));
        rl_account_manager = (RelativeLayout) findViewById(R.id.rl_account_manager);
        rl_clear_catch = (RelativeLayout) findViewById(R.id.rl_clear_catch);
        rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
        rl_check_verson = (RelativeLayout) findViewById(R.id.rl_check_verson);
        tv_check_verson = (TextView)findViewById(R.id.tv_check_verson) ;
        tv_catch = (TextView)findViewById(R.id.tv_catch) ;
        tv_exit = (TextView) findViewById(R.id.tv_exit);
        // Shows an empty string if the version lookup fails.
        tv_check_verson.setText(getVersionName());
        // USERTYPE defaults to 0 when unset; only the value 1 hides the account-manager row.
        int type = SpManager.getInstance().getInt(SpManager.USERTYPE, 0) ;
        if (type == 1){
            rl_account_manager.setVisibility(View.GONE) ;
        }else {
            rl_account_manager.setVisibility(View.VISIBLE) ;
        }
    }

    /**
     * Reads versionName for this app's own package; any exception is swallowed and leaves the
     * empty default.
     */
    private String getVersionName(){
        String version = "" ;
        try {
            PackageManager packageManager = getPackageManager() ;
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
            version = packInfo.versionName ;
        } catch (Exception  e){

        }
        return version ;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is account management. When it returns RESULT_OK, this settings screen closes
        // as well.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                finish();
            }
        }
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        rl_account_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonAccountSetActivity.this, AccountManagerActivity.class) ;
                startActivityForResult(intent , 1) ;
            }
        });

        rl_clear_catch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rl_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UdeskUtils.looXieyi(PersonAccountSetActivity.this);
            }
        });

        rl_check_verson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tap only shows a confirmation. checkUpdate runs only when the dialog
                // reports button value 2; any other value just closes it.
                downLoadDialog.updateDialog(getString(R.string.have_new_version), getString(R.string.cancel), getString(R.string.j_pickerview_submit), false, false) ;
                downLoadDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                    @Override
                    public void onClick(int i) {
                        downLoadDialog.dismiss();
                        if (i == 2) {
                            checkUpdate();
                        }
                    }
                });
            }
        });

        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same confirmation pattern as the version check: only button value 2 leads to the
                // logout request.
                downLoadDialog.updateDialog(getString(R.string.shifou_exit), getString(R.string.cancel), getString(R.string.j_pickerview_submit), false, false) ;
                downLoadDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                    @Override
                    public void onClick(int i) {
                        downLoadDialog.dismiss();
                        if (i == 2) {
                            exitLogin();
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the server to log out, and clears local login state only for response codes 200 or
     * 9500.
     */
    private void exitLogin(){
        showDialog();
        APIService.exitLogin(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                Toast.makeText(PersonAccountSetActivity.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show() ;
            }

            @Override
            public void onNext(BaseModel baseModel) {
                dismissDialog();
                if (baseModel != null) {
                    // Codes 200 and 9500 take the same path, so local login state is cleared
                    // either way.
                    if (baseModel.code == 200) {
                        Toast.makeText(PersonAccountSetActivity.this, getResources().getString(R.string.exit_login), Toast.LENGTH_SHORT).show();
                        // Clears ISLOGIN, TOKEN and SHOPFRIENDUSERID, and sets the fragment-change
                        // flag, main index 1 and SHOWLOGIN for other screens to read.
                        SpManager.getInstance().putBoolean(SpManager.ISLOGIN, false);
                        SpManager.getInstance().putString(SpManager.TOKEN, "");
                        SpManager.getInstance().putString(SpManager.SHOPFRIENDUSERID, "");
                        SpManager.getInstance().putBoolean(SpManager.ISCHANGESETFRAGMENT, true);
                        SpManager.getInstance().putInt(SpManager.MAINCURRENTINDEXL, 1);
                        SpManager.getInstance().putBoolean(SpManager.SHOWLOGIN, true);
                        // Sends a broadcast with a custom action and LOGIN_STATE_CHANGE set to 0,
                        // so registered receivers can react before this screen finishes.
                        Intent intent = new Intent("intent.action.BROADCAST_INTENT_FILTER");
                        intent.putExtra("LOGIN_STATE_CHANGE", 0);
                        sendBroadcast(intent);
                        finish();
                    }else if(baseModel.code == 9500){
                        Toast.makeText(PersonAccountSetActivity.this, getResources().getString(R.string.exit_login), Toast.LENGTH_SHORT).show();
                        SpManager.getInstance().putBoolean(SpManager.ISLOGIN, false);
                        SpManager.getInstance().putString(SpManager.TOKEN, "");
                        SpManager.getInstance().putString(SpManager.SHOPFRIENDUSERID, "");
                        SpManager.getInstance().putBoolean(SpManager.ISCHANGESETFRAGMENT, true);
                        SpManager.getInstance().putInt(SpManager.MAINCURRENTINDEXL, 1);
                        SpManager.getInstance().putBoolean(SpManager.SHOWLOGIN, true);
                        Intent intent = new Intent("intent.action.BROADCAST_INTENT_FILTER");
                        intent.putExtra("LOGIN_STATE_CHANGE", 0);
                        sendBroadcast(intent);
                        finish();
                    } else {
                        // Any other code is handed to CodeUtil; the user stays logged in locally.
                        CodeUtil.getErrorCode(PersonAccountSetActivity.this, baseModel) ;
                    }
                } else {
                    Toast.makeText(PersonAccountSetActivity.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show() ;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog() ;
    }

    /**
     * Queries the server for a newer version and picks an optional or forced prompt from
     * force_update.
     */
    private void checkUpdate(){
        showDialog() ;
        APIService.check_update(new Observer<CheckUpdateModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // No model exists on a network error, so CodeUtil receives null here.
                CodeUtil.getErrorCode(PersonAccountSetActivity.this, null); ;
                dismissDialog() ;
            }

            @Override
            public void onNext(final CheckUpdateModel checkUpdateModel) {
                dismissDialog() ;
                // A null response or a non-200 code both fall through to CodeUtil.
                if (checkUpdateModel != null && checkUpdateModel.code == 200){
                    if (checkUpdateModel.has_new_version){
                        // force_update 0 gives a two-button prompt; any other value gives the
                        // single-button prompt below.
                        if (checkUpdateModel.force_update == 0){
                            downLoadDialog.updateDialog(getString(R.string.have_new_version), getString(R.string.update_later), getString(R.string.update_now), false, false) ;
                            downLoadDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                                @Override
                                public void onClick(int i) {
                                    // Value 1 only closes the prompt; any other value closes it
                                    // and starts the download.
                                    if (i == 1) {
                                        downLoadDialog.dismiss();
                                    } else {
                                        downLoadDialog.dismiss();
                                        downLoadApk(checkUpdateModel.url);
                                    }
                                }
                            });

                        }else {
                            // Forced update: every click on this dialog closes it and starts the
                            // download.
                            downLoadDialog.updateDialog(getString(R.string.have_new_version), getString(R.string.update_now), "", true, false) ;
                            downLoadDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                                @Override
                                public void onClick(int i) {
                                    downLoadDialog.dismiss();
                                    downLoadApk(checkUpdateModel.url);
                                }
                            });
                        }
                    }else {
                        toast(getResources().getString(R.string.version_new));
                    }
                }else {
                    CodeUtil.getErrorCode(PersonAccountSetActivity.this , checkUpdateModel); ;
                }
            }
        });
    }

    /**
     * Downloads the APK to a fixed file name, reports progress on uploadDialog, and hands the
     * finished file to installApk.
     */
    private void downLoadApk(String url) {
        uploadDialog.updateDialog();
        final File file = new File(LibIOUtils.getDownApk(this, "friendShop.apk"));
        // A file left from an earlier download is removed before the new download writes to the
        // same path.
        if (file.exists()) {
            file.delete();
        }
        OssUtils.down_file(url, file.getPath(), new OssUtils.OnProgressListener() {
            @Override
            public void onProgress(final int progress) {
                // Posting to handler moves the field write onto the main looper before message 1
                // reads it.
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
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Completion is posted to the main looper so the dialog is closed there
                        // before the install starts.
                        uploadDialog.setFinish();
                        uploadDialog.dismiss();
                        installApk(file);
                    }
                });

            }

            @Override
            public void onFiled() {
                // Failure only dismisses the progress dialog through message 2; no error message
                // is shown.
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Returns true only if the archive parses, carries at least one signature, declares this app's
     * package name, and has signatures equal in order to the installed app's. A missing installed
     * signature list or any exception gives false.
     */
    private boolean isSignedLikeThisApp(File file) {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || installedInfo.signatures == null) {
                return false;
            }
            return getPackageName().equals(archiveInfo.packageName)
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    public void installApk(File file) {
        // A missing file or a failed signature check makes this method do nothing, with no message
        // to the user.
        if (file.exists() && isSignedLikeThisApp(file)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(this, "com.fenrevex.zerodiners.fileProvider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                // Older versions accept a plain file URI, and the installer is started in a new
                // task.
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
            // The settings screen closes once the installer has been launched.
            finish();
        }
    }

}
