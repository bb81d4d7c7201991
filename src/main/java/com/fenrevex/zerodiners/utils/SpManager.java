/*
 * Wraps one private SharedPreferences file behind a singleton that is created on first use, with a
 * set of static key names. Getters return the given default and putters print the stack trace when
 * the preference call throws. Writes use commit, which saves to disk before returning. The country
 * keys end with the stored login phone and are rebuilt whenever putString stores that phone.
 * checkLoginState reads the login flag and opens the login screen when the flag is not set.
 */
package com.fenrevex.zerodiners.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fenrevex.zerodiners.ZeroDinersApplication;
import com.fenrevex.zerodiners.activity.login.LoginActivity;
import com.fenrevex.zerodiners.base.BaseActivity;

/**
 * SharedPreferences 封装
 */
public class SpManager {

    /**
     * Created during class initialisation, by the getInstance call that builds KEY_COUNTRY below;
     * later calls reuse it.
     */
    private static SpManager instance;

    public static final String COINLEFTURL = "coinlefturl";
    public static final String COINRECORDURL = "COINRECORDURL";

    // 第一次安装使用
    public static String FIRST_TIME_USE = "FIRST_TIME_USE";
    // 选中的tab
    public static String MAINCURRENTINDEXL = "MAINCURRENTINDEXL";
    // 是否切换了set
    public static String ISCHANGESETFRAGMENT = "isChangeSetFragment";
    //账号密码再次登录时
    public static String SHOWLOGIN = "SHOWLOGIN";
    // 登录状态
    public static String ISLOGIN = "islogin";
    // 用户token
    public static String TOKEN = "TOKEN";
    // 用户Id
    public static String SHOPFRIENDUSERID = "SHOPFRIENDUSERID";
    // 历史搜索
    public static String SearchHistory = "SearchHistory";
    // 热点搜索
    public static String SearchHot = "SearchHot";
    // 用户信息 性别 1 男 2 女
    public static String PERSONSEX = "personSex";
    // 用户信息 头像 连接
    public static String PERSONICON = "personIcon";
    // 用户信息 生日
    public static String PERSONBIRTHDAY = "personBirthday";
    // 用户信息 昵称
    public static String PERSONNICKNAME = "personName";
    // 用户信息 我的购物车
    public static String PERSONSHOPCAR = "personSHopCar";
    // 我的优惠券
    public static String CUSTOMERURL = "CUSTOMERURL";
    // 刀能量商城
    public static String COMMODITYURL = "COMMODITYURL";
    // 我的订单
    public static String ORDERURL = "ORDERURL";
    // 反馈页面
    public static String weburl = "weburl";
    // 登录手机号
    public static String LOGINPHONE = "cellphone";
    // 国家代码
    public static String COUNTRYCODE = "COUNTRYCODE";
    // 微信ID
    public static String WEIXINID = "WEIXINID";
    // facebook ID
    public static String FACEBOOKID = "FACEBOOKID";
    // 用户积分id
    public static String USERPOINTID = "userpointid";

    // 支付宝支付隐藏
    public static String ALIPAY_PAY_HIDEN = "alipay_pay_hiden";
    // facebook登录隐藏
    public static String FACEBOOK_LOGIN_HIDEN = "facebook_login_hiden";
    // payPal支付隐藏
    public static String PAYPAL_PAY_HIDEN = "paypal_pay_hiden";
    // 微信登录隐藏
    public static String WECHAT_LOGIN_HIDEN = "wechat_login_hiden";
    // 微信支付隐藏
    public static String WECHAT_PAY_HIDEN = "wechat_pay_hiden";
    // 刀能量支付隐藏
    public static String COIN_LOGIN_HIDEN = "coin_login_hiden";

    //用户类型
    public static String USERTYPE = "userType";
    //密码
    public static String psw = "psw";
    public static final String DEFAULT_VALUE_COUNTRY = "China";
    public static final String DEFAULT_VALUE_COUNTRY_CH = "中国大陆";

    /**
     * The package name plus _SP; e.g. package a.b stores its values in a.b_SP.
     */
    private static final String FILE_NAME = ZeroDinersApplication.getInstance().getPackageName() +
            "_SP";

    /**
     * The country keys carry the login phone as a suffix, so each number keeps its own country.
     * The phone is read when the class loads and again whenever putString stores a new one.
     * LOGINPHONE and FILE_NAME must stay declared above these lines because static fields
     * initialise in textual order.
     */
    public static String KEY_COUNTRY = "COUNTRY" + SpManager.getInstance().getString(SpManager.LOGINPHONE, "");
    /**
     * With stored phone 123 these keys are COUNTRY123, COUNTRY_CH123 and COUNTRY_LIST123; with no
     * phone they are plain COUNTRY, COUNTRY_CH and COUNTRY_LIST.
     */
    public static String KEY_COUNTRY_CH = "COUNTRY_CH" + SpManager.getInstance().getString(SpManager.LOGINPHONE, "");
    public static String KEY_COUNTRY_LIST = "COUNTRY_LIST" + SpManager.getInstance().getString(SpManager.LOGINPHONE, "");

    /**
     * Private-mode preferences; every get, put and remove below goes through this one object.
     */
    private final SharedPreferences sp;

    private SpManager() {
        sp = ZeroDinersApplication.getInstance().getSharedPreferences(FILE_NAME,
                Activity.MODE_PRIVATE);
    }

    public static SpManager getInstance() {
        if (instance == null) {
            instance = new SpManager();
        }
        return instance;
    }

    public int getInt(String key, int defValue) {
        try {
            // getInt throws ClassCastException when the key holds a value of another type; the
            // catch turns that into defValue.
            return sp.getInt(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defValue;
    }

    public void putInt(String key, int value) {
        try {
            SharedPreferences.Editor editor = sp.edit();
            // commit writes synchronously; its boolean result is ignored, so a failed write goes
            // unreported.
            editor.putInt(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getString(String key, String defValue) {
        try {
            return sp.getString(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defValue;
    }

    public void putString(String key, String value) {
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Storing a new login phone rebuilds the three country keys from the value read back, so
        // later country reads and writes use that phone's keys.
        if (LOGINPHONE.equals(key)) {
            KEY_COUNTRY = "COUNTRY" + getString(LOGINPHONE, "");
            KEY_COUNTRY_CH = "COUNTRY_CH" + getString(LOGINPHONE, "");
            KEY_COUNTRY_LIST = "COUNTRY_LIST" + getString(LOGINPHONE, "");
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        try {
            return sp.getBoolean(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defValue;
    }

    public void putBoolean(String key, boolean value) {
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(String key) {
        try {
            SharedPreferences.Editor editor = sp.edit();
            // After removal, later getters return their default for this key.
            editor.remove(key).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断登录状态
     *
     * @return true 已登录, false 未登录 到登录页面
     */
    public static boolean checkLoginState(BaseActivity mActivity) {
        // The login flag defaults to false, so a missing flag counts as logged out: the login
        // screen opens and false is returned. True means the user is logged in and nothing is
        // opened.
        if (!SpManager.getInstance().getBoolean(SpManager.ISLOGIN, false)) {
            // 跳转登录页
            mActivity.startActivityUpDown(new Intent(mActivity, LoginActivity.class));
        } else {
            return true;
        }
        return false;
    }

}
