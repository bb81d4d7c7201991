/*
 * Image-cropping screen: it reads a file path from the "path" extra, shows the decoded bitmap in a
 * ClipImageView and, on save, writes the cropped image to a file and returns that file's path.
 * initData must run before initView, because initView decodes from path; if decoding gives null,
 * the view stays empty and only a log line is written. Discard closes the screen without setting a
 * result, so the caller receives the default cancelled result.
 */
package com.fenrevex.zerodiners.activity.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.utils.BitmapUtil;
import com.fenrevex.zerodiners.utils.ImageHandler;
import com.fenrevex.zerodiners.utils.LibIOUtils;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.view.clip.ClipImageView;

public class ClipActivity extends BaseBusinessActivity {
    /**
     * Its clip() produces the bitmap that the save button scales, writes and returns.
     */
    private ClipImageView clipView;

    private Button saveBtn;

    String path;
    private Handler handler = new Handler();

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            path = bundle.getString("path");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_clip);
        clipView = (ClipImageView) findViewById(R.id.src_pic);
        saveBtn = (Button) findViewById(R.id.save);
        Bitmap mbitmap = ImageHandler.readBitmapFormPath(path);
        if (mbitmap != null) {
            clipView.setImageBitmap(mbitmap);
        } else {
            LogUtil.e("=====null--->");
        }
    }

    @Override
    protected void initWidgetActions() {
        findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bitmap clipped = clipView.clip();
                // side length of the square result
                final int DIMEN = Math.min(clipped.getWidth(), clipped.getHeight());

                // Asks for a DIMEN-by-DIMEN bitmap; for example, a 600x480 clip gives DIMEN 480
                // and a 480x480 result.
                Bitmap mClippedBitmap = BitmapUtil.getInstance(ClipActivity.this).zoomBitmap(clipped, DIMEN, DIMEN);

                // The current time in milliseconds plus ".png" gives each save its own file name.
                String name = System.currentTimeMillis() + ".png";
                String profile_path1 = LibIOUtils.getUploadCameraAvatarPath1(ClipActivity.this, name);
                // Saves at quality 100 to the path built from that name; the same path is returned
                // to the caller.
                BitmapUtil.getInstance(ClipActivity.this).saveBitmap(ClipActivity.this, mClippedBitmap, profile_path1, 100);


                Intent intent = new Intent();
                // The caller reads the saved file's location from the "path" extra.
                intent.putExtra("path", profile_path1);
                setResult(RESULT_OK, intent);
                finish();

                if (null != mClippedBitmap)
                    mClippedBitmap.recycle();
            }
        });
        super.initWidgetActions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
