/*
 * Shows the signed-in person's profile (nickname, sex, birthday, avatar, and a point id for user
 * type 1) from values kept in SpManager, and lets each be changed. Sex and birthday come from
 * dialogs and the nickname from EditUserContentActivity; all of them go through updatePersonInfo,
 * which updates the screen and SpManager only after the server answers with code 200. An avatar
 * comes either from the camera (after the CAMERA permission, then cropped in ClipActivity) or from
 * SelectPhotoAsHeadActivity. Its file path goes to updateicon, which gets OSS credentials (cached,
 * or fetched by oss), and upload stores the file and sends its public URL back through
 * updatePersonInfo as type 3. cameraImagePath carries state from takePicture to the TAKEPHOTO
 * result, and aliOSSAuthModel carries it from updateicon or oss to upload.
 */
package com.fenrevex.zerodiners.activity.person;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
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
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.AliOSSAuthModel;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.dialog.ChooseItemDialog;
import com.fenrevex.zerodiners.dialog.SelectBirthdayDialog;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.LibIOUtils;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.LoginUtil;
import com.fenrevex.zerodiners.utils.OssUtils;
import com.fenrevex.zerodiners.utils.PermissionHelper;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.TopView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import rx.Observer;

public class PersonInfoSetActivity extends BaseBusinessActivity {

    RelativeLayout rl_select_icon;
    TopView topView;
    CircleImageView user_icon;
    /**
     * Shared by the avatar-source dialog and the sex dialog, since each tap builds a new one into
     * this field; onDestroy dismisses whichever one is still showing.
     */
    ChooseItemDialog userImgDialog;
    TextView tv_user_nick_name;
    RelativeLayout rl_select_name;
    RelativeLayout rl_select_sex;
    RelativeLayout rl_select_birthday;
    TextView tv_user_sex;
    TextView tv_birthday;
    SelectBirthdayDialog birDialog;

    RelativeLayout rl_id;
    TextView tv_user_id;
    /**
     * Set by takePicture before the camera starts and read again when TAKEPHOTO returns, because
     * the camera writes the picture to this path and returns no path of its own.
     */
    private String cameraImagePath;
    /**
     * Request codes for onActivityResult; the nickname editor uses the literal 1 and the camera
     * permission request uses 100 instead of constants.
     */
    public static final int PHOTO = 11; // 相册
    public static final int TAKEPHOTO = 12;//拍照
    public static final int CLIP = 13;//裁剪

    private boolean isClip;

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_person_info_set);
        topView = (TopView) findViewById(R.id.topView);
        topView.setLeftImage(1);
        topView.setTitle(getResources().getString(R.string.my_person_info));
        rl_select_icon = (RelativeLayout) findViewById(R.id.rl_select_icon);
        rl_select_name = (RelativeLayout) findViewById(R.id.rl_select_name);
        rl_select_sex = (RelativeLayout) findViewById(R.id.rl_select_sex);
        rl_select_birthday = (RelativeLayout) findViewById(R.id.rl_select_birthday);
        rl_id = (RelativeLayout) findViewById(R.id.rl_id);
        tv_user_id = (TextView) findViewById(R.id.tv_user_id);
        // Only user type 1 sees the id row, filled from USERPOINTID; every other type, including
        // the default 0 when nothing is stored, has the row removed from layout.
        if (SpManager.getInstance().getInt(SpManager.USERTYPE, 0) == 1) {//商家
            rl_id.setVisibility(View.VISIBLE);
            tv_user_id.setText(SpManager.getInstance().getString(SpManager.USERPOINTID, ""));
        } else {//用户
            rl_id.setVisibility(View.GONE);
        }
        user_icon = (CircleImageView) findViewById(R.id.user_icon);
        tv_user_nick_name = (TextView) findViewById(R.id.tv_user_nick_name);
        tv_user_sex = (TextView) findViewById(R.id.tv_user_sex);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_user_nick_name.setText(SpManager.getInstance().getString(SpManager.PERSONNICKNAME, ""));
        tv_birthday.setText(SpManager.getInstance().getString(SpManager.PERSONBIRTHDAY, ""));
        // Stored sex codes "1", "2" and "3" map to the three labels; an empty or unknown value
        // leaves the label as the layout sets it. onNext repeats the same mapping after a change.
        String sex = SpManager.getInstance().getString(SpManager.PERSONSEX, "");
        if ("1".equals(sex)) {
            tv_user_sex.setText(getResources().getString(R.string.man));
        } else if ("2".equals(sex)) {
            tv_user_sex.setText(getResources().getString(R.string.woman));
        } else if ("3".equals(sex)) {
            tv_user_sex.setText(getResources().getString(R.string.bao_mi));
        }
        String icon = SpManager.getInstance().getString(SpManager.PERSONICON, "");
        // With no stored icon URL Glide is not called, so the layout's own image stays.
        if (!TextUtils.isEmpty(icon)) {
            Glide.with(this).load(icon).asBitmap().placeholder(R.drawable.person_default_icon).into(user_icon);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 matches the code passed to requestPermission in the avatar dialog; the camera starts
        // only if the grant check passes, and a denial does nothing.
        switch (requestCode) {
            case 100:
                if (PermissionHelper.verifyPermission(grantResults)) {
                    takePicture();
                }
                break;
        }
    }

    private void takePicture() {
        // The file name comes from the current time in milliseconds, e.g. 1700000000000.png, so
        // each capture gets a new path.
        cameraImagePath = LibIOUtils.getUploadCameraAvatarPath1(this, System.currentTimeMillis() + ".png");
        isClip = true;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri;
            String state = Environment.getExternalStorageState();
            // With external storage mounted the camera writes to cameraImagePath through a file
            // Uri; otherwise a fixed content Uri is used and the later crop still reads
            // cameraImagePath.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(new File(cameraImagePath));
            } else {
                mImageCaptureUri = Uri.parse("content://eu.janmuller.android.simplecropimage.example/");
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, TAKEPHOTO);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        rl_select_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third option is empty for the avatar choice, which is why text3_click below
                // does nothing.
                userImgDialog = new ChooseItemDialog(PersonInfoSetActivity.this, R.style.my_dialog, getResources().getString(R.string.take_photo), getResources().getString(R.string.select_photo), "");
                userImgDialog.setOnClickEventListener(new ChooseItemDialog.OnClickEventListener() {
                    @Override
                    public void text1_click() {

                        // Without the permission, the request result arrives in
                        // onRequestPermissionsResult under code 100, which then calls takePicture;
                        // in both branches the dialog is closed at once.
                        boolean isPermission = PermissionHelper.checkPermission(PersonInfoSetActivity.this, Manifest.permission.CAMERA);
                        if (!isPermission) {
                            PermissionHelper.requestPermission(PersonInfoSetActivity.this, 100, Manifest.permission.CAMERA);
                            userImgDialog.dismiss();
                        } else {
                            takePicture();
                            userImgDialog.dismiss();
                        }
                    }

                    @Override
                    public void text2_click() {
                        // The album screen replies under PHOTO with the chosen file in the "path"
                        // extra.
                        startActivityForResult(new Intent(PersonInfoSetActivity.this, SelectPhotoAsHeadActivity.class),PHOTO);//自定义相册
                        userImgDialog.dismiss();
                    }

                    @Override
                    public void text3_click() {

                    }
                });
            }
        });
        rl_select_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonInfoSetActivity.this, EditUserContentActivity.class);
                // The editor gets the current trimmed nickname as "name" and answers under request
                // code 1 with the new name in "data".
                intent.putExtra("name", tv_user_nick_name.getText().toString().trim());
                startActivityForResult(intent, 1);
            }
        });
        rl_select_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Options 1, 2 and 3 send sex codes "1", "2" and "3" with type 0; the label
                // changes only once the server accepts.
                userImgDialog = new ChooseItemDialog(PersonInfoSetActivity.this, R.style.my_dialog, getResources().getString(R.string.man), getResources().getString(R.string.woman), getResources().getString(R.string.bao_mi));
                userImgDialog.setOnClickEventListener(new ChooseItemDialog.OnClickEventListener() {
                    @Override
                    public void text1_click() {
                        userImgDialog.dismiss();
                        updatePersonInfo(0, "", "1", "", "");
                    }

                    @Override
                    public void text2_click() {
                        userImgDialog.dismiss();
                        updatePersonInfo(0, "", "2", "", "");
                    }

                    @Override
                    public void text3_click() {
                        userImgDialog.dismiss();
                        updatePersonInfo(0, "", "3", "", "");
                    }
                });
            }
        });
        rl_select_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birDialog = new SelectBirthdayDialog(PersonInfoSetActivity.this, R.style.my_dialog);
                // A non-empty birthday is split on "/" to preset the dialog, e.g. "1990/5/20"
                // gives {"1990", "5", "20"}; an empty one skips this.
                if (!"".equals(tv_birthday.getText().toString())) {
                    String[] arr = tv_birthday.getText().toString().split("/");
                    birDialog.SelectBirthdayDay(arr);
                }
                birDialog.setTimeSelectListener(new SelectBirthdayDialog.TimeSelectListener() {
                    @Override
                    public void onChange(String time) {
                        birDialog.dismiss();
                        // The time string from the dialog is sent as type 2 and, after success,
                        // shown and stored exactly as received.
                        updatePersonInfo(2, "", "", time, "");
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancel, is ignored for every request.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // A result with requestCode 1 comes from the nickname editor; the new name goes
                // out as type 1.
                String name = data.getStringExtra("data");
                updatePersonInfo(1, name, "", "", "");
            } else if (requestCode == PHOTO) {//相册
                String path = data.getStringExtra("path");
                LogUtil.e("------->" + path);
                updateicon(path);
            } else if(requestCode == TAKEPHOTO){
                // The camera's data Intent is not read; the file at cameraImagePath is handed to
                // ClipActivity, whose cropped file path comes back under CLIP.
                Intent intent = new Intent(this, ClipActivity.class);
                intent.putExtra("path", cameraImagePath);
                startActivityForResult(intent, CLIP);
            } else if(requestCode == CLIP){
                String path = data.getStringExtra("path");
                LogUtil.e("------->" + path);
                updateicon(path);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog left open when the activity closes; dismissDialog does the same for
        // the progress dialog shown by updatePersonInfo.
        if (userImgDialog != null && userImgDialog.isShowing()) {
            userImgDialog.dismiss();
        }
        dismissDialog();
    }

    /**
     * type picks which local field is applied on success: 0 sex, 1 name, 2 birthday, 3 icon. The
     * other arguments are passed as empty strings, and all four are sent to modifyPersonData, e.g.
     * a sex change sends ("", "2", "", "").
     */
    private void updatePersonInfo(final int type, final String nickName, final String sex, final String birthday, final String icon) {
        showDialog();
        APIService.modifyPersonData(new rx.Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                Toast.makeText(PersonInfoSetActivity.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(BaseModel baseModel) {
                dismissDialog();
                if (baseModel != null) {
                    // Only code 200 touches the views and SpManager; other codes go to
                    // CodeUtil.getErrorCode, and a null body gets the network toast.
                    if (baseModel.code == 200) {
                        if (type == 0) {//sex
                            if ("1".equals(sex)) {
                                tv_user_sex.setText(getResources().getString(R.string.man));
                            } else if ("2".equals(sex)) {
                                tv_user_sex.setText(getResources().getString(R.string.woman));
                            } else if ("3".equals(sex)) {
                                tv_user_sex.setText(getResources().getString(R.string.bao_mi));
                            }
                            SpManager.getInstance().putString(SpManager.PERSONSEX, sex);
                        } else if (type == 1) {//Name
                            tv_user_nick_name.setText(nickName);
                            SpManager.getInstance().putString(SpManager.PERSONNICKNAME, nickName);
                        } else if (type == 2) {//Birthday
                            tv_birthday.setText(birthday);
                            SpManager.getInstance().putString(SpManager.PERSONBIRTHDAY, birthday);
                        } else if (type == 3) {//icon
                            // The URL is stored before Glide loads it, with no placeholder, so a
                            // load error does not roll back the stored value.
                            SpManager.getInstance().putString(SpManager.PERSONICON, icon);
                            LogUtil.e("icon >>>>>>" + icon);
                            Glide.with(PersonInfoSetActivity.this).load(icon).asBitmap().into(user_icon);
                        }
                    } else {
                        CodeUtil.getErrorCode(PersonInfoSetActivity.this,baseModel);
                    }
                } else {
                    Toast.makeText(PersonInfoSetActivity.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show();
                }
            }
        }, nickName, sex, birthday, icon);
    }

    /**
     * Credentials used by upload; set by updateicon from the OssUtils cache or by oss after a
     * fresh fetch, and upload must not run before one of these sets it.
     */
    AliOSSAuthModel aliOSSAuthModel;

    public void updateicon(final String path) {
        // The loading dialog is shown only when it exists and is not already showing, so repeated
        // calls do not show it twice.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        AliOSSAuthModel preModel = OssUtils.getLiOSSAuthModel();

        // A null cached model means credentials have to be fetched first, and oss starts the
        // upload once they arrive.
        if (preModel == null) {
            oss(path);
        } else {
            aliOSSAuthModel = preModel;
            upload(path);
        }
    }

    public void upload(final String path) {
        File f = new File(path);
        // The object key is the SNFAvatar folder, then a string LoginUtil builds from the file's
        // bytes, then ".jpg", so the same bytes give the same key; camera files named .png still
        // get ".jpg" here.
        final String objectKey = OssUtils.SNFAvatar + "/" + LoginUtil.fileMd5ToString(OssUtils.getByte(f)) + ".jpg";
        OssUtils.getInstance(aliOSSAuthModel, PersonInfoSetActivity.this).uploadFile(objectKey, f.getPath(), new OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest ossRequest, OSSResult ossResult) {
                // The public URL is built from the static OssUtils client and bucket, and
                // updatePersonInfo is posted to the UI thread because it touches views and
                // dialogs.
                final String url = OssUtils.oss.presignPublicObjectURL(OssUtils.bucket, objectKey);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatePersonInfo(3, "", "", "", url);
                    }
                });

            }

            @Override
            public void onFailure(OSSRequest ossRequest, ClientException clientExcepion, ServiceException serviceException) {
                // On failure the loading dialog is closed and a short toast reports that the
                // avatar upload failed; the profile is not changed.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                toast("上传头像失败");
            }
        }, new OSSProgressCallback() {
            @Override
            public void onProgress(Object o, long l, long l1) {

            }
        });
    }

    public void oss(final String path) {
        APIService.aliOSSAuth(new rx.Observer<AliOSSAuthModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(PersonInfoSetActivity.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onNext(AliOSSAuthModel model) {
                // Only a non-null model with code 200 is kept and used for the upload; any other
                // reply closes the loading dialog and goes to CodeUtil.getErrorCode.
                if (model != null && model.code == 200) {
                    aliOSSAuthModel = model;
                    upload(path);
                } else {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    CodeUtil.getErrorCode(PersonInfoSetActivity.this,model);
                }
            }
        });
    }
}
