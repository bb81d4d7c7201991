/*
 * Keeps at most one fragment per category id in a static map and builds each fragment lazily on
 * its first request, so later requests for the same id return the same instance. createFragment is
 * the only method that fills the map. getFragment and getFragments only read it, so they return
 * null until createFragment has been called for the ids they need.
 */
package com.fenrevex.zerodiners.utils;

import com.fenrevex.zerodiners.base.BaseFragment;
import com.fenrevex.zerodiners.fragment.AllBuyFragment;
import com.fenrevex.zerodiners.fragment.MainPageFragment;
import com.fenrevex.zerodiners.fragment.PersonCenterFragment;
import com.fenrevex.zerodiners.fragment.ShopCarFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本类用于：
 *   采用对fragment进行生成、存储、管理的方式，避免重复创建fragment
 */
public class FragmentFactory {
    // 1.创建Map集合
    private static Map<Integer,BaseFragment> mFragmentMap=new HashMap<>();
    // 2.创建唯一的入口
    public static BaseFragment createFragment(Integer currentCategoryId) {
        // A null id passes this map lookup, but the switch below unboxes it and throws
        // NullPointerException.
        BaseFragment fragment=mFragmentMap.get(currentCategoryId);
        if(null==fragment){
            switch (currentCategoryId){
                case 1://主页
                    fragment = new MainPageFragment();
                    mFragmentMap.put(currentCategoryId,fragment);
                    break;
                case 2://全部购买
                    fragment = new AllBuyFragment();
                    mFragmentMap.put(currentCategoryId,fragment);
                    break;
                case 3://购物车
                    fragment = new ShopCarFragment();
                    mFragmentMap.put(currentCategoryId,fragment);
                    break;
                case 4://我
                    fragment = new PersonCenterFragment();
                    mFragmentMap.put(currentCategoryId,fragment);
                    break;
                // Ids other than 1 to 4 store nothing and return null, so every such call repeats
                // the lookup and the switch.
                default:
                    break;
            }
        }
        return fragment;
    }

    public static BaseFragment getFragment(Integer currentCategoryId) {
        return mFragmentMap.get(currentCategoryId);
    }
    /**
     * Returns null rather than an empty list when no fragment has been created yet. The list
     * follows HashMap iteration order, which the code does not set by id.
     */
    public static List<BaseFragment> getFragments() {
        if (mFragmentMap!=null&&mFragmentMap.size()>0){
            List<BaseFragment> list=new ArrayList<>();
            for (BaseFragment fragment:mFragmentMap.values()
            ) {
                list.add(fragment);
            }
            return list;
        }
        return null;
    }
}
