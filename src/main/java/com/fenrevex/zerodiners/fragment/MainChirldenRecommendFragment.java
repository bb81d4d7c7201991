/*
 * Builds the home recommendation page: an expandable list of modules below a header holding an
 * image pager and a category navigation pager. initView adds the header, sets up the adapters and
 * loads the page. It also registers a broadcast receiver that reloads the page, and onDestroyView
 * unregisters it, so the two must stay paired. getHomePage fetches the page, stores country data
 * in SpManager and sets a default country on the server when none is selected. It then reports
 * counts to the optional OnListener. The three lists list_image, list and moduleInfo are refilled
 * in place on refresh, and together they decide whether the loading view covers the page.
 */
package com.fenrevex.zerodiners.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.adapter.HomePageAdapter;
import com.fenrevex.zerodiners.adapter.MainFourTypeAdapter;
import com.fenrevex.zerodiners.adapter.MainImageAdapter;
import com.fenrevex.zerodiners.base.BaseFragment;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.GetHomeModel;
import com.fenrevex.zerodiners.bean.GetHomeRequstModel;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.HomeLoadingView;
import com.fenrevex.zerodiners.view.MyViewpager;
import com.fenrevex.zerodiners.view.pulltorefresh.PullToRefreshLayout;
import com.fenrevex.zerodiners.view.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class MainChirldenRecommendFragment extends BaseFragment {
    ExpandableListView elistview;
    PullToRefreshLayout pull_refresh;
    private HomeLoadingView loadingview;
    private RelativeLayout rl_view_pager;
    private RelativeLayout rl_class;
    private MyViewpager view_pager;
    private ViewPager view_pager_type_less;
    private MyViewpager view_pager_type;
    /**
     * Header images, navigation entries and list modules are each cleared and refilled in place on
     * refresh. When all three are empty, the loading view covers the page.
     */
    List<GetHomeModel.FirstModuleInfoModel> list_image = new ArrayList<>();
    List<GetHomeModel.NavigationInfosModel> list = new ArrayList<>();
    private HomePageAdapter adapter;
    private MainImageAdapter adapter_head;
    private MainFourTypeAdapter adapter_type;
    private CirclePageIndicator indicator2;
    private CirclePageIndicator indicator;
    ArrayList<GetHomeModel.ModuleInfosModel> moduleInfo = new ArrayList<>();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_main_page_childen, container, false);
    }

    @Override
    protected void initView(View view) {

        elistview = (ExpandableListView) view.findViewById(R.id.elistview);
        pull_refresh = (PullToRefreshLayout) view.findViewById(R.id.pull_refresh);
        loadingview = (HomeLoadingView) view.findViewById(R.id.loadingview);
        pull_refresh.setPullDownEnable(true);
        pull_refresh.setPullUpEnable(true);
        // The header is inflated without a parent and added as the expandable list's header view,
        // so it scrolls with the list.
        View headView = View.inflate(mContext, R.layout.item_main_page_group_head, null);
        view_pager = (MyViewpager) headView.findViewById(R.id.viewpager);
        view_pager_type = (MyViewpager) headView.findViewById(R.id.viewpager_type);
        view_pager_type_less = (ViewPager) headView.findViewById(R.id.viewpager_type_less);
        rl_view_pager = (RelativeLayout) headView.findViewById(R.id.rl_view_pager);
        rl_class = (RelativeLayout) headView.findViewById(R.id.rl_class);
        indicator = (CirclePageIndicator) headView.findViewById(R.id.indicator);
        indicator2 = (CirclePageIndicator) headView.findViewById(R.id.indicator2);
        view_pager.setOffscreenPageLimit(3);
        elistview.addHeaderView(headView);
        adapter = new HomePageAdapter(mContext);
        elistview.setAdapter(adapter);
        // This runs while the lists are still empty, so both header sections start hidden until
        // the first 200 answer arrives.
        initHeadView();
        getHomePage(0);

        pull_refresh.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                getHomePage(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                getHomePage(1);
            }
        });

        loadingview.setOnReloadListener(new HomeLoadingView.onReloadListener() {
            @Override
            public void reload() {
                getHomePage(0);
            }
        });

        // Any broadcast with this action reloads the page. The receiver is registered on the
        // activity, so onDestroyView has to remove it.
        IntentFilter filter = new IntentFilter("intent.action.BROADCAST_INTENT_FILTER");
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * Rebuilds the header from the current lists, creating new adapters each time. The image
     * section is hidden when there are no images. Navigation uses the plain ViewPager without an
     * indicator for fewer than five entries, and the MyViewpager with indicator2 otherwise: 4
     * entries go to view_pager_type_less, 5 go to view_pager_type.
     */
    public void initHeadView() {
        if (list_image.size() == 0) {
            rl_view_pager.setVisibility(View.GONE);
        } else {
            rl_view_pager.setVisibility(View.VISIBLE);
            adapter_head = new MainImageAdapter(list_image, mContext);
            view_pager.setAdapter(adapter_head);
            indicator.setViewPager(view_pager);
        }
        if (list.size() == 0) {
            rl_class.setVisibility(View.GONE);
        } else {
            view_pager_type.stopAutoScrollEnable();
            rl_class.setVisibility(View.VISIBLE);
            adapter_type = new MainFourTypeAdapter(list, mContext);
            if (list.size() < 5) {
                indicator2.setVisibility(View.GONE);
                view_pager_type.setVisibility(View.GONE);
                view_pager_type_less.setVisibility(View.VISIBLE);
                view_pager_type_less.setAdapter(adapter_type);
            } else {
                indicator2.setVisibility(View.VISIBLE);
                view_pager_type.setVisibility(View.VISIBLE);
                view_pager_type_less.setVisibility(View.GONE);
                view_pager_type.setAdapter(adapter_type);
                indicator2.setViewPager(view_pager_type);
            }
        }
    }

    @Override
    protected void initWidgetActions() {

    }


    /**
     * Reloads from the first page when the action matches. The LOGIN_STATE_CHANGE extra is only
     * logged, as 0 when it is absent.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "intent.action.BROADCAST_INTENT_FILTER".equals(intent.getAction())) {
                LogUtil.e("intent is BROADCAST_INTENT_FILTER, value:" + intent.getIntExtra("LOGIN_STATE_CHANGE", 0));
                //刷新
                getHomePage(0);
            } else {
                LogUtil.d("intent is not BROADCAST_INTENT_FILTER");
            }
        }
    };

    /**
     * refreshType 0 replaces the header and module lists with the answer. Any other value keeps
     * them and only ends the load-more gesture, since the request carries no paging cursor. On a
     * 200 answer, both paths still refresh the adapter and the cart count.
     */
    public void getHomePage(final int refreshType) {
        loadingview.setVisibility(View.GONE);
        // Loading state 0 shows only while nothing has been loaded; otherwise the existing page
        // stays visible.
        if (list_image.size() == 0 && list.size() == 0 && moduleInfo.size() == 0) {
            loadingview.setVisibility(View.VISIBLE);
            loadingview.setCurrenttype(0);
        } else
            loadingview.setVisibility(View.GONE);
        APIService.getHomePage(new Observer<GetHomeRequstModel>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (refreshType == 0) {
                    //刷新
                    pull_refresh.refreshFinish(1);
                } else {
                    pull_refresh.loadmoreFinish(1);
                }
                CodeUtil.getErrorCode(mContext, null);
                // After a transport error the lists keep their content, and state 1 shows only if
                // all three are empty.
                if (list_image.size() == 0 && list.size() == 0 && moduleInfo.size() == 0) {
                    loadingview.setVisibility(View.VISIBLE);
                    loadingview.setCurrenttype(1);
                } else
                    loadingview.setVisibility(View.GONE);
            }

            @Override
            public void onNext(final GetHomeRequstModel getHomeRequstModel) {
                if (getHomeRequstModel != null && getHomeRequstModel.code == 200) {
                    // The full country list is stored as JSON on every 200 answer, before the
                    // selected-country branch.
                    SpManager.getInstance().putString(SpManager.KEY_COUNTRY_LIST, new Gson().toJson(getHomeRequstModel.data.countrys));
                    GetHomeModel.Country country = getHomeRequstModel.data.selectedCountry;
                    // When a country is selected, its en and ch names are stored and the listener
                    // is told at once.
                    if (country != null) {
                        SpManager.getInstance().putString(SpManager.KEY_COUNTRY, country.en);
                        SpManager.getInstance().putString(SpManager.KEY_COUNTRY_CH, country.ch);
                        if (mOnListener != null) {
                            mOnListener.onLoad(getHomeRequstModel.data.countPaySuccess, getHomeRequstModel.data.countrys);
                        }
                    } else {
                        // no country selected yet: default to China on the server
                        APIService.setCountry(new Observer<BaseModel>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Even if setting the default fails in transport, the listener
                                // still receives the counts and the country list.
                                if (mOnListener != null) {
                                    mOnListener.onLoad(getHomeRequstModel.data.countPaySuccess, getHomeRequstModel.data.countrys);
                                }
                            }

                            @Override
                            public void onNext(BaseModel baseModel) {
                                // Only a 200 answer stores the default country names and notifies
                                // the listener; any other answer does neither.
                                if (baseModel != null && baseModel.code == 200) {
                                    SpManager.getInstance().putString(SpManager.KEY_COUNTRY, "China");
                                    SpManager.getInstance().putString(SpManager.KEY_COUNTRY_CH, "中国大陆");
                                    if (mOnListener != null) {
                                        mOnListener.onLoad(getHomeRequstModel.data.countPaySuccess, getHomeRequstModel.data.countrys);
                                    }
                                }
                            }
                        }, new Gson().toJson(new GetHomeModel.Country("China", "中国大陆")));
                    }

                    // The image and navigation lists are refilled before initHeadView so it sees
                    // the new entries. moduleInfo is refilled afterwards, ahead of the adapter
                    // refresh below.
                    if (refreshType == 0) {
                        //刷新
                        pull_refresh.refreshFinish(0);
                        list_image.clear();
                        list_image.addAll(getHomeRequstModel.data.firstModuleInfo);
                        list.clear();
                        list.addAll(getHomeRequstModel.data.navigationInfos);
                        initHeadView();
                        moduleInfo.clear();
                        moduleInfo.addAll(getHomeRequstModel.data.moduleInfos);
                    } else {
                        pull_refresh.loadmoreFinish(0);
                    }
                    // Also runs on load-more, with the unchanged modules.
                    adapter.refreshData(moduleInfo);
                    // A page that has left its activity while the request ran sets no cart count.
                    if (getHomeRequstModel.data != null && getActivity() != null)
                        ((MainActivity) getActivity()).setCartNumber(getHomeRequstModel.data.cartCount);
                } else {
                    CodeUtil.getErrorCode(mContext, getHomeRequstModel);
                    if (refreshType == 0) {
                        pull_refresh.refreshFinish(1);
                    } else {
                        pull_refresh.loadmoreFinish(1);
                    }
                    // These casts need the host activity to be a MainActivity. A non-200 answer
                    // resets the cart count to "0".
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).setCartNumber("0");

                }
                // This check runs after both branches, so an empty 200 answer also shows state 1.
                if (list_image.size() == 0 && list.size() == 0 && moduleInfo.size() == 0) {
                    loadingview.setVisibility(View.VISIBLE);
                    loadingview.setCurrenttype(1);
                } else
                    loadingview.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Read when each answer arrives, so a listener set after the request started still receives
     * onLoad.
     */
    private OnListener mOnListener;

    /**
     * onLoad receives the server's countPaySuccess value and country list, once a selected country
     * is known or setting the default has been tried.
     */
    public interface OnListener {
        void onLoad(String count, List<GetHomeModel.Country> countries);
    }


    public void setListener(OnListener l) {
        mOnListener = l;
    }

    /**
     * Unregisters the receiver added in initView, so the fragment must still be attached to its
     * activity here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mReceiver);
    }
}
