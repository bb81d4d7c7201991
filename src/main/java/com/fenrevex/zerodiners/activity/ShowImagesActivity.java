/*
 * Shows a swipeable full-screen gallery of image URLs handed over in the launching intent, with a
 * title-bar counter of the form current/total. initData reads the list and the start index from
 * the extras. initView needs both, so it runs after initData and builds the pager around a
 * PhotoViewAdapter. The adapter's change listener keeps the position field and the counter in step
 * as the user swipes.
 */
package com.fenrevex.zerodiners.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.view.TopView;
import com.fenrevex.zerodiners.view.photoview.PhotoViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShowImagesActivity extends BaseBusinessActivity {
    private ViewPager mViewPager;
    /**
     * 数据
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Zero-based index of the page on screen. It starts from the "position" extra and is updated
     * on every page change, so the long-press toast names the image actually shown.
     */
    private int position = 0;
    TopView topView;
    String type;
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The sender puts the URL list under "imagelist" and the zero-based start page under
            // "position". A missing "position" falls back to 0.
            imageList = (List) bundle.getSerializable("imagelist");
            position = bundle.getInt("position", 0);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.a_test_activity);

        topView = (TopView) findViewById(R.id.topView);
        // The counter is one-based: starting at position 2 of a 5-image list shows "3/5", and with
        // no extras at all it shows "1/0".
        topView.setTitle((position + 1) + "/" + imageList.size());
        topView.setLeftImage(1);

        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        final PhotoViewAdapter pagerAdapter = new PhotoViewAdapter(this, imageList);
        pagerAdapter.setOnItemChangeListener(new PhotoViewAdapter.OnItemChangeListener() {
            // The size is read once, when the listener is built, and every later counter update
            // reuses it.
            int len = imageList.size();

            @Override
            public boolean onLongClick(View v) {
                showToast("url==>" + imageList.get(position));
                return false;
            }

            @Override
            public void onItemChange(int currentPosition) {
                position = currentPosition;
                topView.setTitle((currentPosition + 1) + "/" + len);
            }
        });
        // Keeps up to three pages on each side of the current one alive, so nearby images are not
        // rebuilt when swiping back.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);
        // Runs after setAdapter, because before that the pager has no items to select.
        mViewPager.setCurrentItem(position);
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //////////////////////////////////////////////////////////////////////
    ////////////////////////////--Toast提示--/////////////////////////////
    //////////////////////////////////////////////////////////////////////
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
