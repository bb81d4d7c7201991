/*
 * Drives the "Me" tab. refresh() reads the login flag, user type, nickname, phone or points id and
 * avatar from SpManager, then fetches order counts through APIService and, for points users, the
 * balance over OkHttp. Both onResume and onHiddenChanged call refresh, because a tab shown with
 * show/hide does not get onResume. Network results land in mCountPaySuccess and userPoint, which
 * onClick later passes to the message and points pages. Each entry click first goes through
 * SpManager.checkLoginState and only then maps the view id to an Intent.
 */
package com.fenrevex.zerodiners.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.AssetManagerActivity;
import com.fenrevex.zerodiners.activity.BuyTogetherActivity;
import com.fenrevex.zerodiners.activity.PersonMsgActivity;
import com.fenrevex.zerodiners.activity.RefundListActivity;
import com.fenrevex.zerodiners.activity.WebViewJsActivity;
import com.fenrevex.zerodiners.activity.order.MyOrderActivity;
import com.fenrevex.zerodiners.activity.person.FeedBackActivity;
import com.fenrevex.zerodiners.activity.person.MyAddressActivity;
import com.fenrevex.zerodiners.activity.person.MyCollectActivity;
import com.fenrevex.zerodiners.activity.person.MyZuJiActivity;
import com.fenrevex.zerodiners.activity.person.PersonAccountSetActivity;
import com.fenrevex.zerodiners.activity.person.PersonInfoSetActivity;
import com.fenrevex.zerodiners.activity.person.PersonShopPointActivity;
import com.fenrevex.zerodiners.base.BaseActivity;
import com.fenrevex.zerodiners.base.BaseFragment;
import com.fenrevex.zerodiners.bean.net.CreditModel;
import com.fenrevex.zerodiners.bean.net.PersonModel;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.TopView;

import java.io.IOException;

import de.hdodenhof.circleimageview.CircleImageView;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observer;

/**
 * 我的: 已登录时显示登录页保存的头像昵称、各状态订单数, 以及个人页面的入口; 未登录时显示登录入口,
 * 点任何入口都先去登录。显示或回到本页时刷新。
 */
public class PersonCenterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Every id here must exist in the layout, because initWidgetActions calls setOnClickListener
     * on each findViewById result; adding an entry means adding its id here and a case in onClick.
     */
    private static final int[] CLICK_IDS = {R.id.rl_person_info, R.id.rl_all_order, R.id.rl_dai_fa_huo, R.id.rl_dai_shou_huo,
            R.id.rl_dai_ping_jia, R.id.rl_refund, R.id.rl_point, R.id.rl_my_collect, R.id.rl_zu_ji, R.id.rl_address, R.id.rl_msg,
            R.id.rl_asset, R.id.rl_buy_together, R.id.rl_coupon, R.id.rl_mall, R.id.rl_feed_back};
    private TopView topView;
    private View mRootView;
    private CircleImageView user_icon;
    private TextView tv_nick_name, tv_phone, tv_login, tv_point;
    private TextView tv_dai_fa_huo_num, tv_dai_shou_huo_num, tv_dai_ping_jia_num;
    /**
     * Its visibility doubles as the flag refresh uses to decide whether to fetch the points
     * balance.
     */
    private View rl_point;
    // 已支付过订单才有客服入口(消息页的 havePayOrder)
    private int mCountPaySuccess = 0;
    /**
     * The last fetched balance with commas removed; it stays "" until getPoint succeeds and is
     * passed as-is to the points page.
     */
    private String userPoint = "";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_person_center, container, false);
    }

    @Override
    protected void initView(View view) {
        // Kept so initWidgetActions can look up the click targets after this method returns.
        mRootView = view;
        topView = (TopView) view.findViewById(R.id.topView);
        topView.setLeftImage(0);
        topView.setTitle(getString(R.string.tab_me));
        topView.setRightOneText(getString(R.string.setting));
        user_icon = (CircleImageView) view.findViewById(R.id.user_icon);
        tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        tv_login = (TextView) view.findViewById(R.id.tv_login);
        tv_point = (TextView) view.findViewById(R.id.tv_point);
        rl_point = view.findViewById(R.id.rl_point);
        tv_dai_fa_huo_num = (TextView) view.findViewById(R.id.tv_dai_fa_huo_num);
        tv_dai_shou_huo_num = (TextView) view.findViewById(R.id.tv_dai_shou_huo_num);
        tv_dai_ping_jia_num = (TextView) view.findViewById(R.id.tv_dai_ping_jia_num);
    }

    @Override
    protected void initWidgetActions() {
        for (int id : CLICK_IDS) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
        topView.setTopBarTitleViewListener(new TopView.TopBarTitleViewListener() {
            @Override
            public void onClickRight(View v) {
                // The same login gate as onClick, so the settings button also needs a logged-in
                // user.
                if (SpManager.checkLoginState((BaseActivity) getActivity())) {
                    startActivity(new Intent(mContext, PersonAccountSetActivity.class));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also fires while the tab is hidden behind another one, so the refresh is
        // skipped then and onHiddenChanged covers the moment the tab is shown.
        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Switching back to this tab through show/hide does not call onResume, so this is where a
        // returning user gets fresh data.
        if (!hidden) {
            refresh();
        }
    }

    private void refresh() {
        boolean isLogin = SpManager.getInstance().getBoolean(SpManager.ISLOGIN, false);
        // Login state toggles the login prompt against the nickname and phone rows; the two sets
        // are always shown oppositely.
        tv_login.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        tv_nick_name.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        tv_phone.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        // 积分入口只给积分账号(USERTYPE 1)
        boolean pointUser = SpManager.getInstance().getInt(SpManager.USERTYPE, 0) == 1;
        // Hidden for logged-out users even if USERTYPE is 1.
        rl_point.setVisibility(isLogin && pointUser ? View.VISIBLE : View.GONE);
        // When logged out, the avatar is reset and the badges are cleared, then the method returns
        // before any network request so no old counts or balance reappear.
        if (!isLogin) {
            user_icon.setImageResource(R.drawable.person_default_icon);
            setCounts(0, 0, 0);
            return;
        }
        tv_nick_name.setText(SpManager.getInstance().getString(SpManager.PERSONNICKNAME, ""));
        // 积分账号显示账号名(积分登录页存在 USERPOINTID)
        tv_phone.setText(SpManager.getInstance().getString(pointUser ? SpManager.USERPOINTID : SpManager.LOGINPHONE, ""));
        String icon = SpManager.getInstance().getString(SpManager.PERSONICON, "");
        // An empty icon path skips Glide and sets the default image directly; otherwise the
        // default image stays as the placeholder until the image loads.
        if (TextUtils.isEmpty(icon)) {
            user_icon.setImageResource(R.drawable.person_default_icon);
        } else {
            Glide.with(this).load(icon).asBitmap().placeholder(R.drawable.person_default_icon).into(user_icon);
        }
        getPersonData();
        // Reuses the visibility set above, so the balance is fetched only for logged-in points
        // users.
        if (rl_point.getVisibility() == View.VISIBLE) {
            getPoint();
        }
    }

    private void setCounts(int waitDelivery, int waitReceive, int waitJudge) {
        // The argument order matches the three badges: waiting for delivery, waiting for receipt,
        // waiting for review.
        setCount(tv_dai_fa_huo_num, waitDelivery);
        setCount(tv_dai_shou_huo_num, waitReceive);
        setCount(tv_dai_ping_jia_num, waitJudge);
    }

    private void setCount(TextView textView, int count) {
        // Zero or a negative count hides the badge, so the logged-out state shows none; the text
        // is still set so it is current when the badge is shown again.
        textView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        textView.setText(String.valueOf(count));
    }

    /**
     * 各状态订单数
     */
    private void getPersonData() {
        // onNext fills both the counts and mCountPaySuccess; onError only writes a log line, so
        // the badges keep their previous values.
        APIService.getPersonData(new Observer<PersonModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtil.e("getPersonData: " + e);
            }

            @Override
            public void onNext(PersonModel model) {
                // A response counts only with code 200 and non-null data; anything else goes to
                // CodeUtil for the error message.
                if (model != null && model.code == 200 && model.data != null) {
                    mCountPaySuccess = model.data.countPaySuccess;
                    setCounts(model.data.countWaitDelivery, model.data.countWaitReceive, model.data.countWaitJudge);
                } else if (isAdded()) {
                    CodeUtil.getErrorCode(mContext, model);
                }
            }
        });
    }

    /**
     * 积分余额(积分服务, 与确认订单页相同的请求)
     */
    private void getPoint() {
        // The balance URL comes from SpManager with a built-in default, and the saved TOKEN is
        // sent as a Bearer Authorization header.
        Request request = new Request.Builder()
                .url(SpManager.getInstance().getString(SpManager.COINLEFTURL, "https://api.credits.example/v1/credits/balance"))
                .addHeader("Authorization", "Bearer " + SpManager.getInstance().getString(SpManager.TOKEN, ""))
                .addHeader("Accept", "application/json")
                .build();
        // A new client is created for each call; OkHttp runs the callback on a background thread,
        // which is why the UI update below is posted.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("getPoint: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx responses are dropped without a log, leaving the previous balance on
                // screen.
                if (response.isSuccessful()) {
                    try {
                        CreditModel model = new Gson().fromJson(response.body().string(), CreditModel.class);
                        // Takes the first credit entry and strips thousands separators, so "1,250"
                        // becomes "1250"; an empty list or a missing field throws and is caught
                        // below.
                        final String point = model.data.get(0).sc_credit.replaceAll(",", "");
                        // Posting to the view runs the update on the main thread, so userPoint is
                        // only written there, and onClick reads it on that same thread.
                        tv_point.post(new Runnable() {
                            @Override
                            public void run() {
                                userPoint = point;
                                tv_point.setText(point);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every entry is gated on login; when the check fails, nothing opens from here.
        if (!SpManager.checkLoginState((BaseActivity) getActivity())) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_person_info:
                intent = new Intent(mContext, PersonInfoSetActivity.class);
                break;
            case R.id.rl_all_order:
                intent = orderIntent(0);
                break;
            case R.id.rl_dai_fa_huo:
                intent = orderIntent(1);
                break;
            case R.id.rl_dai_shou_huo:
                intent = orderIntent(2);
                break;
            case R.id.rl_dai_ping_jia:
                intent = orderIntent(3);
                break;
            case R.id.rl_refund:
                intent = new Intent(mContext, RefundListActivity.class);
                break;
            case R.id.rl_point:
                intent = new Intent(mContext, PersonShopPointActivity.class);
                intent.putExtra("userPoint", userPoint);
                break;
            case R.id.rl_my_collect:
                intent = new Intent(mContext, MyCollectActivity.class);
                break;
            case R.id.rl_zu_ji:
                intent = new Intent(mContext, MyZuJiActivity.class);
                break;
            case R.id.rl_address:
                intent = new Intent(mContext, MyAddressActivity.class);
                break;
            case R.id.rl_msg:
                intent = new Intent(mContext, PersonMsgActivity.class);
                // Only a boolean is passed: any paid-order count above 0 enables customer service
                // on the message page.
                intent.putExtra("havePayOrder", mCountPaySuccess > 0);
                break;
            case R.id.rl_asset:
                intent = new Intent(mContext, AssetManagerActivity.class);
                break;
            case R.id.rl_buy_together:
                intent = new Intent(mContext, BuyTogetherActivity.class);
                break;
            case R.id.rl_coupon:
                // The coupon and mall entries are web pages whose URLs are read from SpManager at
                // click time.
                intent = webIntent(R.string.my_coupon, SpManager.CUSTOMERURL);
                break;
            case R.id.rl_mall:
                intent = webIntent(R.string.coin_mall, SpManager.COMMODITYURL);
                break;
            case R.id.rl_feed_back:
                intent = new Intent(mContext, FeedBackActivity.class);
                break;
            // Ids not listed in the switch return without starting anything.
            default:
                return;
        }
        startActivity(intent);
    }

    /**
     * 我的订单, index 为标签: 0 全部, 1 待发货, 2 待收货, 3 待评价
     */
    private Intent orderIntent(int index) {
        // The tab index goes in the "index" extra; this class only produces the values 0 to 3.
        Intent intent = new Intent(mContext, MyOrderActivity.class);
        intent.putExtra("index", index);
        return intent;
    }

    /**
     * 启动时取到的网页地址(我的优惠券、刀能量商城)
     */
    private Intent webIntent(int title, String urlKey) {
        // A missing URL key yields an empty "url" extra; the title is resolved from its resource
        // id here.
        Intent intent = new Intent(mContext, WebViewJsActivity.class);
        intent.putExtra("title", getString(title));
        intent.putExtra("url", SpManager.getInstance().getString(urlKey, ""));
        return intent;
    }
}
