/*
 * Pages through a list of image addresses, one center-cropped ImageView per page, loaded by Glide.
 * Each page view is also its page key: instantiateItem adds and returns the view, isViewFromObject
 * compares by identity, and destroyItem removes it. No view is reused across pages.
 */
package com.fenrevex.zerodiners.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenrevex.zerodiners.R;

import java.util.List;

/**
 * 商品详情顶部的封面图翻页: 每个地址一页, 页数与地址数相同(调用方按它画指示点)
 */
public class ImageSwitcherAdapter extends PagerAdapter {
    private Context context;
    private List<String> imageUrls;

    public ImageSwitcherAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        // The count follows the list passed in, which is kept by reference.
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(imageUrls.get(position)).placeholder(R.drawable.icon_default_image).into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
