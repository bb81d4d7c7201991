/*
 * Serves one fragment page per top-level category, with the category name as the tab title.
 * refreshData swaps in copies of the fragment and category lists, and getItemPosition forces every
 * page to be rebuilt. Both lists must stay the same length and in the same order.
 */
package com.fenrevex.zerodiners.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fenrevex.zerodiners.bean.GetClassesModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页分类翻页: 每个一级分类一页, 标题为分类名; 页面的 arguments 里 "type" 放该分类
 */
public class MyViewpageAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();
    private List<GetClassesModel> titles = new ArrayList<>();

    public MyViewpageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * 分类请求后整体替换(调用方每次传入同一组列表, 这里保存副本)
     */
    public void refreshData(List<Fragment> fragments, List<GetClassesModel> titles) {
        this.fragments = new ArrayList<>(fragments);
        this.titles = new ArrayList<>(titles);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // The category is attached on first request only. A fragment that already has arguments
        // keeps them, even after the categories change.
        Fragment fragment = fragments.get(position);
        if (fragment.getArguments() == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("type", titles.get(position));
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    // 页面列表会整体换成新的 Fragment, 旧页面都要重建
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Reads the title from the category at the same index, so titles needs an entry for every
        // fragment.
        return titles.get(position).getName();
    }
}
