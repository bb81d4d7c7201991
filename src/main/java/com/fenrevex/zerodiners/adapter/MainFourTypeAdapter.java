/*
 * Pages navigation entries four to a page in a ViewPager. Each page inflates a layout with four
 * image and label slots, and initView maps slot `which` on page `position` to list index
 * position*4+which. Slots beyond the end of the list are hidden, and tapping a filled image opens
 * WebViewJsActivity with that entry's name as title and its url. The list given to the constructor
 * is kept by reference.
 */
package com.fenrevex.zerodiners.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.WebViewJsActivity;
import com.fenrevex.zerodiners.bean.GetHomeModel;

import java.util.ArrayList;
import java.util.List;

public class MainFourTypeAdapter extends PagerAdapter {

    /**
     * Slots per page; instantiateItem wires exactly four slots, so this must stay in step with
     * that layout.
     */
    int maxVisibleCount = 4;
    List<GetHomeModel.NavigationInfosModel> list = new ArrayList<GetHomeModel.NavigationInfosModel>();
    Context context;

    public MainFourTypeAdapter(List<GetHomeModel.NavigationInfosModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Ceiling division: 9 entries give 9/4 = 2 with remainder 1, so 3 pages; 8 entries give
        // exactly 2; an empty list gives 0 pages.
        int pageCount = list.size() % maxVisibleCount == 0 ? list.size() / maxVisibleCount : list.size() / maxVisibleCount + 1;
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = View.inflate(context, R.layout.item_main_type_four, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        // The page must be added to the container before it is returned; destroyItem removes that
        // same view when the pager drops the page.
        container.addView(view);
        ImageView iv_1 = (ImageView) view.findViewById(R.id.iv_1);
        ImageView iv_2 = (ImageView) view.findViewById(R.id.iv_2);
        ImageView iv_3 = (ImageView) view.findViewById(R.id.iv_3);
        ImageView iv_4 = (ImageView) view.findViewById(R.id.iv_4);
        TextView tv_type1 = (TextView) view.findViewById(R.id.tv_type1);
        TextView tv_type2 = (TextView) view.findViewById(R.id.tv_type2);
        TextView tv_type3 = (TextView) view.findViewById(R.id.tv_type3);
        TextView tv_type4 = (TextView) view.findViewById(R.id.tv_type4);
        initView(iv_1, tv_type1, position, 0);
        initView(iv_2, tv_type2, position, 1);
        initView(iv_3, tv_type3, position, 2);
        initView(iv_4, tv_type4, position, 3);
        return view;
    }

    public void initView(ImageView image, TextView textView, final int position, final int which) {
        // Example: page 2, slot 1 maps to index 9, shown with 10 entries and hidden with 9.
        if (maxVisibleCount * position + which < list.size()) {
            GetHomeModel.NavigationInfosModel model = list.get(maxVisibleCount * position + which);
            // Loads through the application context, so Glide ties the request to the
            // application's lifecycle rather than an activity's.
            Glide.with(context.getApplicationContext()).load(model.banner).asBitmap().into(image);
            textView.setText(model.name);
        } else {
            image.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }
        // The listener is attached to every slot, including hidden ones, and the bounds check is
        // repeated at click time against whatever the list holds then.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position * maxVisibleCount + which < list.size()) {
                    GetHomeModel.NavigationInfosModel model = list.get(position * maxVisibleCount + which);
                    Intent intent = new Intent(context,WebViewJsActivity.class);
                    intent.putExtra("title",model.name);
                    intent.putExtra("url",model.url);
                    context.startActivity(intent);
                }
            }
        });
    }

}
