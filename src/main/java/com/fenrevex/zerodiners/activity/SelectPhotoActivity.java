/*
 * Lets the user pick up to maxselect local images from a grid, or take a new photo from the first
 * cell, and returns the choice as a serializable list under "photolist". initView fills the
 * adapter from queryImages only when read permission for storage is held. Otherwise it shows an
 * empty list and asks for permission, and onRequestPermissionsResult refills the grid once it is
 * granted. The adapter reports selection changes into selectList and camera taps into onclickTake,
 * which checks or requests camera permission before takePicture. Both the complete button and a
 * successful capture end in finishWithPhotos, and a captured photo is returned alone, without any
 * grid selection.
 */
package com.fenrevex.zerodiners.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.adapter.SelectPhoneAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.ShowPictureModel;
import com.fenrevex.zerodiners.utils.LibIOUtils;
import com.fenrevex.zerodiners.utils.PermissionHelper;
import com.fenrevex.zerodiners.view.TopView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 多选本地图片(最多 "maxselect" 张), 第一格拍照。
 * 结果: RESULT_OK, extras 里 "photolist" 为所选图片(ArrayList<ShowPictureModel>, path 为本地文件路径)
 */
public class SelectPhotoActivity extends BaseBusinessActivity {
    private static final int CODE_PERMISSION_READ = 101;
    private static final int CODE_PERMISSION_CAMERA = 102;
    private static final int CODE_TAKE_PHOTO = 103;
    TopView topView;
    GridView gridView;
    SelectPhoneAdapter adapter;
    /**
     * Limit handed to the adapter; it defaults to 3 when the caller sends no "maxselect" extra.
     */
    int maxselect;
    /**
     * Replaced wholesale by the adapter's onclickChange callback. It stays empty until the first
     * change, so pressing complete straight away returns an empty list.
     */
    List<ShowPictureModel> selectList = new ArrayList<>();
    /**
     * Set by takePicture and read back in onActivityResult to find the captured file.
     */
    String cameraImagePath;

    @Override
    protected void initData() {
        super.initData();
        maxselect = getIntent().getIntExtra("maxselect", 3);
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_select_photo);
        topView = (TopView) findViewById(R.id.topView);
        topView.setLeftImage(1);
        topView.setTitle(getResources().getString(R.string.select_photo));
        topView.setRightOneText(getResources().getString(R.string.complete));
        gridView = (GridView) findViewById(R.id.gridView);
        // maxselect already holds the caller's value here because BaseActivity calls initData
        // before initView.
        adapter = new SelectPhoneAdapter(this, maxselect);
        gridView.setAdapter(adapter);
        // 没有读存储权限时先只显示拍照格子, 授权后再列出图片
        boolean canRead = PermissionHelper.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        adapter.refreshDate(canRead ? queryImages(this) : new ArrayList<ShowPictureModel>(), true);
        if (!canRead) {
            PermissionHelper.requestPermission(this, CODE_PERMISSION_READ, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        adapter.setOnMyClickListener(new SelectPhoneAdapter.onListViewItemClickListener() {
            @Override
            public void onclickChange(List<ShowPictureModel> list) {
                // Keeps the adapter's list reference; finishWithPhotos copies it before returning
                // it.
                selectList = list;
            }

            @Override
            public void onclickTake() {
                if (PermissionHelper.checkPermission(SelectPhotoActivity.this, Manifest.permission.CAMERA)) {
                    takePicture();
                } else {
                    PermissionHelper.requestPermission(SelectPhotoActivity.this, CODE_PERMISSION_CAMERA, Manifest.permission.CAMERA);
                }
            }
        });
        topView.setTopBarTitleViewListener(new TopView.TopBarTitleViewListener() {
            @Override
            public void onClickRight(View v) {
                finishWithPhotos(selectList);
            }
        });
    }

    private void takePicture() {
        // A file name built from the current time in milliseconds keeps successive captures from
        // sharing a file.
        cameraImagePath = LibIOUtils.getUploadCameraAvatarPath1(this, System.currentTimeMillis() + ".jpg");
        // The camera app writes through a content URI from FileProvider, so this authority string
        // must match the provider registered for the app.
        Uri uri = FileProvider.getUriForFile(this, "com.fenrevex.zerodiners.fileProvider", new File(cameraImagePath));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Gives the camera app write access to that URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // If no app handles the capture intent, the exception is caught and the screen stays
            // as it is.
            startActivityForResult(intent, CODE_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
        }
    }

    private void finishWithPhotos(List<ShowPictureModel> photos) {
        Bundle bundle = new Bundle();
        // Copies into an ArrayList, which is Serializable, so the result no longer shares the list
        // handed over by the adapter.
        bundle.putSerializable("photolist", new ArrayList<>(photos));
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍好的照片直接作为选择结果返回
        if (requestCode == CODE_TAKE_PHOTO && resultCode == RESULT_OK && new File(cameraImagePath).exists()) {
            ShowPictureModel model = new ShowPictureModel();
            model.setPath(cameraImagePath);
            List<ShowPictureModel> photos = new ArrayList<>();
            photos.add(model);
            finishWithPhotos(photos);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CODE_PERMISSION_READ) {
            // If granted, the grid is reloaded with the device images. If denied, it stays without
            // images and a toast is shown.
            if (PermissionHelper.verifyPermission(grantResults)) {
                adapter.refreshDate(queryImages(this), true);
            } else {
                toast(R.string.for_use_chucun);
            }
        } else if (requestCode == CODE_PERMISSION_CAMERA && PermissionHelper.verifyPermission(grantResults)) {
            takePicture();
        }
    }

    /**
     * 设备上的全部图片, 最新的在前
     */
    public static List<ShowPictureModel> queryImages(Context context) {
        List<ShowPictureModel> list = new ArrayList<>();
        // Asks only for the file path column, sorted newest first by the date the image was added.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with a null path or a file no longer on disk are skipped, so the result can
                // be shorter than the cursor.
                if (path != null && new File(path).exists()) {
                    ShowPictureModel model = new ShowPictureModel();
                    model.setPath(path);
                    list.add(model);
                }
            }
            // Closed only when the query returned a cursor; a null cursor gives an empty list.
            cursor.close();
        }
        return list;
    }
}
