/*
 * Picks one local image for an avatar, sends it to ClipActivity for cropping and returns the
 * cropped file path under "path". It shares the select_photo layout and the queryImages loader
 * with SelectPhotoActivity. It also follows the same read-permission flow: an empty grid and a
 * permission request, then a refill once granted. The adapter reports the selection into
 * selectList, and the complete button starts the crop. Only a RESULT_OK from the crop finishes
 * this screen.
 */
package com.fenrevex.zerodiners.activity.person;

import android.Manifest;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.GridView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.SelectPhotoActivity;
import com.fenrevex.zerodiners.adapter.person.SelectPhoneAsHeadAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.ShowPictureModel;
import com.fenrevex.zerodiners.utils.PermissionHelper;
import com.fenrevex.zerodiners.view.TopView;

import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选一张图片做头像, 经 ClipActivity 裁剪后返回: RESULT_OK, 裁剪后的文件路径在 "path"
 */
public class SelectPhotoAsHeadActivity extends BaseBusinessActivity {
    private static final int CODE_PERMISSION_READ = 101;
    /**
     * Request code for the crop screen, checked in onActivityResult.
     */
    private static final int CLIP = 13;
    TopView topView;
    GridView gridView;
    SelectPhoneAsHeadAdapter adapter;
    List<ShowPictureModel> selectList = new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_select_photo);
        topView = (TopView) findViewById(R.id.topView);
        topView.setLeftImage(1);
        topView.setTitle(getResources().getString(R.string.select_photo));
        topView.setRightOneText(getResources().getString(R.string.complete));
        gridView = (GridView) findViewById(R.id.gridView);
        // 1 is the selection limit handed to the adapter; only the first entry of selectList is
        // sent to cropping.
        adapter = new SelectPhoneAsHeadAdapter(this, 1);
        gridView.setAdapter(adapter);
        boolean canRead = PermissionHelper.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        adapter.refreshDate(canRead ? SelectPhotoActivity.queryImages(this) : new ArrayList<ShowPictureModel>(), true);
        if (!canRead) {
            PermissionHelper.requestPermission(this, CODE_PERMISSION_READ, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        adapter.setOnMyClickListener(new SelectPhoneAsHeadAdapter.onListViewItemClickListener() {
            @Override
            public void onclickTake() {
            }

            @Override
            public void onclickChange(List<ShowPictureModel> list) {
                selectList = list;
            }
        });
        topView.setTopBarTitleViewListener(new TopView.TopBarTitleViewListener() {
            @Override
            public void onClickRight(View v) {
                // With nothing selected, the complete button does nothing.
                if (selectList.size() > 0) {
                    Intent intent = new Intent(SelectPhotoAsHeadActivity.this, ClipActivity.class);
                    intent.putExtra("path", selectList.get(0).getPath());
                    startActivityForResult(intent, CLIP);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop leaves the user on this grid to choose again. On success, the path from
        // ClipActivity is passed through unchanged.
        if (requestCode == CLIP && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("path", data.getStringExtra("path"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request is handled. A denial leaves the grid without images and shows a
        // toast.
        if (requestCode == CODE_PERMISSION_READ) {
            if (PermissionHelper.verifyPermission(grantResults)) {
                adapter.refreshDate(SelectPhotoActivity.queryImages(this), true);
            } else {
                toast(R.string.for_use_chucun);
            }
        }
    }
}
