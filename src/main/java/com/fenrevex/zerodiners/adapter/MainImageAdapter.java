/*
 * Builds the home banner pager, where each entry becomes a center-cropped ImageView with its
 * banner loaded by Glide. A tap opens the product detail when ware_id is non-empty, or else a web
 * page titled with the entry's name when url is non-empty. Nothing happens when both are empty. As
 * in the image pager, the ImageView is the page key and is added and removed by the pager
 * callbacks.
 */
package com.fenrevex.zerodiners.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.CommodityDetailActivity;
import com.fenrevex.zerodiners.activity.WebViewJsActivity;
import com.fenrevex.zerodiners.bean.GetHomeModel;

import java.util.List;

/**
 * 首页轮播图: 有商品 id 的打开商品详情, 否则打开 url 网页
 */
public class MainImageAdapter extends PagerAdapter {
    private List<GetHomeModel.FirstModuleInfoModel> list;
    private Context context;

    public MainImageAdapter(List<GetHomeModel.FirstModuleInfoModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final GetHomeModel.FirstModuleInfoModel model = list.get(position);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Loading through the application context means the requests are not bound to the
        // lifecycle of the context given to the constructor.
        Glide.with(context.getApplicationContext()).load(model.banner).placeholder(R.drawable.icon_default_image).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ware_id is checked first, so an entry with both an id and a url opens the
                // product. Example: with an empty ware_id and a set url, the web page opens.
                if (!TextUtils.isEmpty(model.ware_id)) {
                    Intent intent = new Intent(context, CommodityDetailActivity.class);
                    intent.putExtra("ware_id", model.ware_id);
                    context.startActivity(intent);
                } else if (!TextUtils.isEmpty(model.url)) {
                    Intent intent = new Intent(context, WebViewJsActivity.class);
                    intent.putExtra("title", model.name);
                    intent.putExtra("url", model.url);
                    context.startActivity(intent);
                }
            }
        });
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
