package com.fenrevex.zerodiners.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.PersonMsgActivity;
import com.fenrevex.zerodiners.activity.SearchCommodityActivity;
import com.fenrevex.zerodiners.activity.SelectLocationActivity;
import com.fenrevex.zerodiners.activity.login.LoginActivity;
import com.fenrevex.zerodiners.adapter.MyViewpageAdapter;
import com.fenrevex.zerodiners.base.BaseFragment;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.GetClassesModel;
import com.fenrevex.zerodiners.bean.GetClassesRequstModel;
import com.fenrevex.zerodiners.bean.GetHomeModel;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.LanguageUtil;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.im.AliKeyUtilHelper;
import com.fenrevex.zerodiners.utils.im.UdeskUtils;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.HomeLoadingView;
import com.fenrevex.zerodiners.view.MainTypesPopupWindow;
import com.fenrevex.zerodiners.view.PagerSlidingTabStrip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;

/**
 * 首页
 */

public class MainPageFragment extends BaseFragment {

    private PagerSlidingTabStrip tab_layout;
    private View mOpenMenu;
    private ViewPager viewPager;
    private ImageView iv_search, iv_message;
    private MyViewpageAdapter fAdapter;
    private ArrayList<GetClassesModel> list_title = new ArrayList<>();
    private ArrayList<Fragment> list_fragment = new ArrayList<>();
    private HomeLoadingView loadingview;
    private List<GetClassesModel> mTypes;
    private String mCountPaySuccess = "";
    private ImageView iv_red;
    private Handler mHandler;
    private TextView mLocation;
    private static final int CODE_TO_LOGIN = 1001;
    private static final int CODE_SELECT_LOCATION = 1002;
    private List<GetHomeModel.Country> mCountries;
    private boolean mHasFirstSetCountry = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_main_page, container, false);
    }

    @Override
    protected void initView(View view) {
        if (mHandler == null) {
            mHandler = new MyHandler(this);
        }
        tab_layout = (PagerSlidingTabStrip) view.findViewById(R.id.tab_layout);
        mOpenMenu = view.findViewById(R.id.menu_open);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        iv_search = (ImageView) view.findViewById(R.id.iv_search);
        iv_message = (ImageView) view.findViewById(R.id.iv_message);
        iv_red = (ImageView) view.findViewById(R.id.iv_red);
        loadingview = (HomeLoadingView) view.findViewById(R.id.loadingview);
        viewPager.setOffscreenPageLimit(5);
        fAdapter = new MyViewpageAdapter(getChildFragmentManager());
        fAdapter.refreshData(list_fragment, list_title);
        viewPager.setAdapter(fAdapter);
        tab_layout.setViewPager(viewPager);

        mLocation = (TextView) view.findViewById(R.id.location);


        if (SpManager.getInstance().getBoolean(SpManager.ISLOGIN, false) && mCountries != null) {
            mLocation.setVisibility(View.VISIBLE);
            mLocation.setEnabled(mCountries != null);
            String country = SpManager.getInstance().getString(SpManager.KEY_COUNTRY_CH, "中国大陆");
            mLocation.setText(country);
        } else {
            mLocation.setVisibility(View.GONE);
        }


        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 500);

        loadingview.setOnReloadListener(new HomeLoadingView.onReloadListener() {
            @Override
            public void reload() {
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 500);
            }
        });





        IntentFilter filter = new IntentFilter("intent.action.BROADCAST_INTENT_FILTER");
        getActivity().registerReceiver(mReceiver, filter);

        firstSetCountry();
    }

    private void firstSetCountry() {
        if (mHasFirstSetCountry) {
            // 已经问过国家了
            return;
        }

        if (getActivity().getIntent().getBooleanExtra("KEY_REQUEST_SET_COUNTRY", false) && mCountries != null) {
            Intent intent = new Intent(mContext, SelectLocationActivity.class);
            intent.putExtra("COUNTRIES", (ArrayList) mCountries);
            startActivityForResult(intent, CODE_SELECT_LOCATION);
            mHasFirstSetCountry = true;
        }

    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !"intent.action.BROADCAST_INTENT_FILTER".equals(intent.getAction())) {
                LogUtil.d("intent is not BROADCAST_INTENT_FILTER");
                mLocation.setVisibility(View.GONE);
                return;
            }

            LogUtil.e("intent is BROADCAST_INTENT_FILTER, value:" + intent.getIntExtra("LOGIN_STATE_CHANGE", 0));
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 500);

            if (intent.getIntExtra("LOGIN_STATE_CHANGE", 0) == 1) {
                firstSetCountry();
            } else {
                mLocation.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 初始化消息小红点
     */
    public void initRedPoint() {
        // 需要判断 IM 与客服的未读信息数目
        try {
            int numberTotal = AliKeyUtilHelper.getImcore().getConversationService().getAllUnreadCount();
            iv_red.setVisibility(numberTotal > 0 || UdeskUtils.onUnreadMesgCount() > 0 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            if (iv_red != null)
                iv_red.setVisibility(UdeskUtils.onUnreadMesgCount() > 0 ? View.VISIBLE : View.GONE);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        initRedPoint();//小红点在onResume方法调用哦
    }

    @Override
    protected void initWidgetActions() {
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchCommodityActivity.class);
                startActivity(intent);
            }
        });
        iv_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SpManager.getInstance().getBoolean(SpManager.ISLOGIN, false)) {
                    Intent intent = new Intent(mContext, PersonMsgActivity.class);
                    intent.putExtra("havePayOrder", !TextUtils.equals("0", mCountPaySuccess));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivityUpDownForResult(intent, CODE_TO_LOGIN);
                }

            }
        });

        mLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SpManager.getInstance().getBoolean(SpManager.ISLOGIN, false)) {
                    Intent intent = new Intent(mContext, SelectLocationActivity.class);
                    intent.putExtra("COUNTRIES", (ArrayList) mCountries);
                    startActivityForResult(intent, CODE_SELECT_LOCATION);
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivityUpDownForResult(intent, CODE_TO_LOGIN);
                }
            }
        });

        mOpenMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTypes == null) {
                    return;
                }
                final MainTypesPopupWindow dialog = new MainTypesPopupWindow(getActivity());
                dialog.refreshDate(mTypes);
                dialog.show(tab_layout);
                mOpenMenu.setVisibility(View.GONE);
                tab_layout.setVisibility(View.GONE);
                dialog.setMainPopupWindowInterface(new MainTypesPopupWindow.OnItemClickListener() {
                    @Override
                    public void onClick(int position, String firstName) {
                        viewPager.setCurrentItem(position);
                        dialog.dismiss();
                    }
                });
                dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mOpenMenu.setVisibility(View.VISIBLE);
                        tab_layout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    Handler handler = new Handler();

    /**
     * 获取首页的类别
     */
    public void getClasses() {
        //还没有类别时显示加载中
        if (list_title.size() == 0) {
            loadingview.setVisibility(View.VISIBLE);
            loadingview.setCurrenttype(0);
        } else {
            loadingview.setVisibility(View.GONE);
        }
        APIService.getClassify(new Observer<GetClassesRequstModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (list_title.size() == 0) {
                    loadingview.setVisibility(View.VISIBLE);
                    loadingview.setCurrenttype(1);
                } else {
                    loadingview.setVisibility(View.GONE);
                }
                CodeUtil.getErrorCode(mContext, null);
            }

            @Override
            public void onNext(final GetClassesRequstModel getClassesRequstModel) {
                if (getClassesRequstModel != null && getClassesRequstModel.code == 200) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mTypes = getClassesRequstModel.data;
                            if (list_title == null) {
                                list_title = new ArrayList<>();
                            } else {
                                list_title.clear();
                            }
                            list_title.addAll(getClassesRequstModel.data);
                            if (list_fragment == null) {
                                list_fragment = new ArrayList<>();
                            } else {
                                list_fragment.clear();
                            }
                            for (int i = 0; i < list_title.size(); i++) {
                                if ("-1".equals(list_title.get(i).getId())) {
                                    MainChirldenRecommendFragment fragment = new MainChirldenRecommendFragment();
                                    fragment.setListener(new MainChirldenRecommendFragment.OnListener() {
                                        @Override
                                        public void onLoad(String countPaySuccess, List<GetHomeModel.Country> countries) {
                                            mCountPaySuccess = countPaySuccess;
                                            mCountries = countries;
                                            mLocation.setEnabled(mCountries != null);
                                            if (SpManager.getInstance().getBoolean(SpManager.ISLOGIN, false) && mCountries != null) {
                                                mLocation.setVisibility(View.VISIBLE);
                                                mLocation.setEnabled(mCountries != null);
                                                String country;
                                                if (LanguageUtil.MachineLanguageIsCH()) {
                                                    country = SpManager.getInstance().getString(SpManager.KEY_COUNTRY_CH, "中国大陆");
                                                } else {
                                                    country = SpManager.getInstance().getString(SpManager.KEY_COUNTRY, "China");
                                                }
                                                mLocation.setText(country);
                                            } else {
                                                mLocation.setVisibility(View.GONE);
                                            }

                                            firstSetCountry();
                                        }
                                    });
                                    list_fragment.add(fragment);
                                } else {
                                    list_fragment.add(new MainChirldenFragment());
                                }
                            }
                            fAdapter.refreshData(list_fragment, list_title);
                            if (list_title.size() == 0) {
                                loadingview.setVisibility(View.VISIBLE);
                                loadingview.setCurrenttype(1);
                            } else {
                                loadingview.setVisibility(View.GONE);
                            }
                        }
                    });

                } else {
                    CodeUtil.getErrorCode(mContext, getClassesRequstModel);
                    if (list_title.size() == 0) {
                        loadingview.setVisibility(View.VISIBLE);
                        loadingview.setCurrenttype(1);
                    } else {
                        loadingview.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CODE_TO_LOGIN && resultCode == Activity.RESULT_OK) {
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 500);
        } else if (requestCode == CODE_SELECT_LOCATION && resultCode == Activity.RESULT_OK) {
            setLocationFromIntent(data);
        }
    }

    private void setLocationFromIntent(Intent data) {
        if (SpManager.getInstance().getBoolean(SpManager.ISLOGIN, false) && mCountries != null) {
            mLocation.setVisibility(View.VISIBLE);
            mLocation.setEnabled(mCountries != null);

            String country = data.getStringExtra(SpManager.KEY_COUNTRY);
            String countryCh = data.getStringExtra(SpManager.KEY_COUNTRY_CH);

            setCountry(country, countryCh);
        } else {
            mLocation.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mReceiver);
    }

    public void setCountry(final String country, final String countryCh) {
        APIService.setCountry(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(BaseModel baseModel) {
                if (baseModel != null && baseModel.code == 200) {
                    SpManager.getInstance().putString(SpManager.KEY_COUNTRY, country);
                    SpManager.getInstance().putString(SpManager.KEY_COUNTRY_CH, countryCh);

                    String name;
                    if (LanguageUtil.MachineLanguageIsCH()) {
                        name = countryCh;
                    } else {
                        name = country;
                    }
                    mLocation.setText(name);
                }
            }
        }, new Gson().toJson(new GetHomeModel.Country(country, countryCh)));

    }

    private static class MyHandler extends Handler {

        WeakReference<MainPageFragment> mFragment;

        MyHandler(MainPageFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MainPageFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    fragment.getClasses();
                    break;
                default:
                    break;
            }
        }
    }
}
