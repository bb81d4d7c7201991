/*
 * Shows a bottom bar of four tabs, numbered 1 to 4, each with a fragment from FragmentFactory
 * placed in R.id.mainFragment. setFragmentset is the one path for a tab switch: it records the
 * index, hides the current fragment and shows the new one, then sets each tab's enabled and
 * selected state through setStyle. Tabs 3 and 4 need the ISLOGIN flag. Without it, the wanted
 * index is saved under MAINCURRENTINDEXL and the login screen opens; onResume later switches to
 * that index when ISCHANGESETFRAGMENT is set. A broadcast receiver keeps the cart badge in step
 * with cart changes, and permission and activity results are passed on to the fragments.
 */
package com.fenrevex.zerodiners.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.udesk.model.MsgNotice;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.ZeroDinersApplication;
import com.fenrevex.zerodiners.activity.login.LoginActivity;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.base.BaseFragment;
import com.fenrevex.zerodiners.utils.FragmentFactory;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.NotificationUtils;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.im.AliKeyUtilHelper;
import com.fenrevex.zerodiners.utils.im.UdeskUtils;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainActivity extends BaseBusinessActivity {
    public static final String KEY_REQUEST_SET_COUNTRY = "KEY_REQUEST_SET_COUNTRY";    //设置国家切换
    RelativeLayout rl_shop, rl_collect, rl_car, rl_person;
    TextView tv_car_num, tv_shop, tv_collect, tv_car, tv_person;
    ImageView iv_shop, iv_red_point, iv_collect, iv_car, iv_person;
    /**
     * Static, so it holds the cart tab of whichever MainActivity last ran initView; it is null
     * before that.
     */
    public static View endView = null;
    /**
     * Tab index asked for by the launching intent under "type"; it stays 1 when there are no
     * extras or no such key.
     */
    int type = 1;
    String content;
    public Fragment currentFragment;
    /**
     * Index last passed to setFragmentset, returned by getFragmentIndex.
     */
    private int mIndex;
    int ad_type = 0;
    String activityname = "";
    /**
     * 当前购物车数量变更广播
     * extraIntent: 商品数量增减
     */
    public static final String KEY_SHOPPING_CAR_COUNT = "KEY_SHOPPING_CAR_COUNT";
    /**
     * The badge text is the only record of the cart count here, so each change is applied as a
     * signed delta on top of it. For example, badge "3" and a delta of -1 gives "2", and badge "1"
     * with -1 gives "0", which hides the badge.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("intent.action.ACTION_SHOPPING_CAR_CHANGE".equals(intent.getAction())) {
                //购物车有变化
                int countAdd = intent.getIntExtra(KEY_SHOPPING_CAR_COUNT, 0);
                // A blank or non-numeric badge text counts as 0.
                final String count = tv_car_num.getText().toString();
                int countNumber = 0;
                try {
                    if (!TextUtils.isEmpty(count)) {
                        countNumber = Integer.parseInt(count);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    countNumber = 0;
                }
                // A missing extra gives a delta of 0, so the badge is only redrawn with its
                // current value.
                countNumber += countAdd;

                setCartNumber(Integer.toString(countNumber));
            }
        }
    };

    /**
     * Hides the badge for null, empty or the literal text "0", and otherwise shows the text as
     * given. Only "0" counts as zero, so "00" would still be shown.
     */
    public void setCartNumber(String count) {
        if (!TextUtils.isEmpty(count)) {
            if ("0".equals(count)) {
                tv_car_num.setVisibility(View.GONE);
            } else {
                tv_car_num.setVisibility(View.VISIBLE);
                tv_car_num.setText(count);
            }
        } else {
            tv_car_num.setVisibility(View.GONE);
        }
    }


    public void initRedPoint() {
    }

    @Override
    protected void initData() {
        super.initData();
        // getExtras is null when the activity starts with no extras; type then keeps its default
        // of 1.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getInt("type", 1);
        }
        if (getIntent().getStringExtra("content") != null) {
            content = getIntent().getStringExtra("content");
        }
        if (getIntent().getStringExtra("name") != null) {
            activityname = getIntent().getStringExtra("name");
        }
        ad_type = getIntent().getIntExtra("ad_type", 0);

    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_main);
        // Starts the pending-tab index at 1, the same value onResume and setLoginOut write back
        // after they apply a saved index.
        SpManager.getInstance().putInt(SpManager.MAINCURRENTINDEXL, 1);

        rl_shop = (RelativeLayout) findViewById(R.id.rl_shop);
        rl_collect = (RelativeLayout) findViewById(R.id.rl_collect);
        rl_car = (RelativeLayout) findViewById(R.id.rl_car);
        rl_person = (RelativeLayout) findViewById(R.id.rl_person);
        tv_car_num = (TextView) findViewById(R.id.tv_car_num);

        tv_shop = (TextView) findViewById(R.id.tv_shop);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_car = (TextView) findViewById(R.id.tv_car);
        tv_person = (TextView) findViewById(R.id.tv_person);

        iv_shop = (ImageView) findViewById(R.id.iv_shop);
        iv_red_point = (ImageView) findViewById(R.id.iv_red_point);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        iv_car = (ImageView) findViewById(R.id.iv_car);
        iv_person = (ImageView) findViewById(R.id.iv_person);
        // endView is bound to the cart tab.
        endView = rl_car;

        // Must come after all findViewById calls, because setStyle changes all four tab layouts.
        setFragmentset(type);

        //初始化
        if (SpManager.getInstance().getBoolean(SpManager.ISLOGIN, false)) {
            // IM login runs only when a login is stored. The stored user ID and password are
            // copied into static fields of AliKeyUtilHelper before init and LoginIM read them.
            String userid = SpManager.getInstance().getString(SpManager.SHOPFRIENDUSERID, "");
            AliKeyUtilHelper.userID = userid;
            AliKeyUtilHelper.password = SpManager.getInstance().getString(SpManager.psw,
                    "");

            String nickName = SpManager.getInstance().getString(SpManager.PERSONNICKNAME, "");
            String phone = SpManager.getInstance().getString(SpManager.LOGINPHONE, "");

            //客服系统
            AliKeyUtilHelper.init(ZeroDinersApplication.getInstance());
            AliKeyUtilHelper.LoginIM();

            //初始化用户信息
            UdeskUtils.initUdeskInfo(this, userid, nickName, "", phone, "");

        }

        //订阅购物车变更广播
        IntentFilter intentFilter = new IntentFilter("intent.action.ACTION_SHOPPING_CAR_CHANGE");
        // Unregistered in onDestroy, so the receiver lives as long as this activity instance.
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Posts a notification that shows the notice's content. A null notice is ignored.
     */
    public void OnNewMsgNotice(MsgNotice msg) {
        if (msg != null) {
            NotificationUtils.getInstance().notifyMsg(this.getApplicationContext(), msg.getContent());
        }

    }

    /**
     * 初始化界面
     */
    public void setFragmentset(int type) {
        // mIndex is set first, so getFragmentIndex already reports the new tab while the fragment
        // switch and setStyle run.
        mIndex = type;
        setFragment(FragmentFactory.createFragment(type));
        setStyle(type);
    }

    /**
     * Makes the same two checks as onResume. Each flag is cleared before it is acted on, so one
     * request is handled only once even if both methods run.
     */
    public void setLoginOut() {
        if (SpManager.getInstance().getBoolean(SpManager.ISCHANGESETFRAGMENT, false)) {
            SpManager.getInstance().putBoolean(SpManager.ISCHANGESETFRAGMENT, false);
            setFragmentset(SpManager.getInstance().getInt(SpManager.MAINCURRENTINDEXL, 1));
            // Writing 1 back means a later switch request with no saved index falls back to the
            // first tab.
            SpManager.getInstance().putInt(SpManager.MAINCURRENTINDEXL, 1);
        }
        //是否打开登录界面
        if (SpManager.getInstance().getBoolean(SpManager.SHOWLOGIN, false)) {
            SpManager.getInstance().putBoolean(SpManager.SHOWLOGIN, false);
            final Handler handler = new Handler();
            // Posted with a 200 ms delay on a Handler made on the calling thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    startActivityUpDown(i);
                }
            }, 200);
        }
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        // Tabs 1 and 2 switch with no login check.
        rl_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFragmentset(1);
            }
        });

        rl_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFragmentset(2);
            }
        });

        rl_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SpManager.getInstance().getBoolean(SpManager.ISLOGIN, false)) {
                    setFragmentset(3);
                } else {
                    // The wanted tab is saved, so it can be applied through ISCHANGESETFRAGMENT
                    // when this activity resumes after login.
                    SpManager.getInstance().putInt(SpManager.MAINCURRENTINDEXL, 3);
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    startActivityUpDown(i);
                }
            }
        });
        rl_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SpManager.getInstance().getBoolean(SpManager.ISLOGIN, false)) {
                    setFragmentset(4);
                } else {
                    SpManager.getInstance().putInt(SpManager.MAINCURRENTINDEXL, 4);
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    startActivityUpDown(i);
                }
            }
        });
    }

    public void goToShopFragment() {
        setFragmentset(1);
    }

    public void goToShopCartFragment() {
        setFragmentset(3);
    }

    private void setFragment(BaseFragment baseFragment) {
        showFragment(baseFragment);
    }

    /**
     * Fragments are hidden and shown rather than replaced, so each tab keeps its state. Each is
     * added under its class name as tag.
     */
    private void showFragment(Fragment fg) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // If fg is also currentFragment, the hide and show in the same transaction leave it
        // visible.
        if (!fg.isAdded()) {
            //先判断是否被add过   判断当前正在运行的Fragment是否被null   如果不为null就隐藏当前添加新的Fragment
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.mainFragment, fg, fg.getClass().getName());
        } else {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.show(fg);
        }
        // currentFragment is updated before commit, so the next switch hides this fragment even if
        // the transaction has not run yet.
        currentFragment = fg;
        // commitAllowingStateLoss lets a switch go through after the state has been saved, for
        // example from the receiver or a delayed runnable. The change is then lost if the activity
        // is rebuilt.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so the saved tab fragments are dropped before they are
        // restored, and only the tabs that setFragmentset adds show. Any failure is logged and
        // ignored.
        if (savedInstanceState != null) {
            try {
                savedInstanceState.remove("android:support:fragments");
            } catch (Exception e) {
                LogUtil.e("====onCreate===exception===>" + e.toString());
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * The chosen tab is disabled, so tapping it again does nothing, and is marked selected; the
     * other three are enabled and unselected. Values other than 1 to 4 change no tab.
     */
    private void setStyle(int type) {
        switch (type) {
            case 1:
                rl_shop.setEnabled(false);
                rl_collect.setEnabled(true);
                rl_car.setEnabled(true);
                rl_person.setEnabled(true);

                rl_shop.setSelected(true);
                rl_collect.setSelected(false);
                rl_car.setSelected(false);
                rl_person.setSelected(false);

                break;
            case 2:
                rl_shop.setEnabled(true);
                rl_collect.setEnabled(false);
                rl_car.setEnabled(true);
                rl_person.setEnabled(true);

                rl_shop.setSelected(false);
                rl_collect.setSelected(true);
                rl_car.setSelected(false);
                rl_person.setSelected(false);
                break;
            case 3:
                rl_shop.setEnabled(true);
                rl_collect.setEnabled(true);
                rl_car.setEnabled(false);
                rl_person.setEnabled(true);

                rl_shop.setSelected(false);
                rl_collect.setSelected(false);
                rl_car.setSelected(true);
                rl_person.setSelected(false);
                break;
            case 4:
                rl_shop.setEnabled(true);
                rl_collect.setEnabled(true);
                rl_car.setEnabled(true);
                rl_person.setEnabled(false);

                rl_shop.setSelected(false);
                rl_collect.setSelected(false);
                rl_car.setSelected(false);
                rl_person.setSelected(true);

                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //back 键  不关闭程序  保存该程序到后台   并且回到桌面
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            // Passing 0 and 0 removes the transition animation. Returning true consumes the key,
            // so super never handles Back and the activity is not finished.
            overridePendingTransition(0, 0);
        } else {
            isDown = super.onKeyDown(keyCode, event);
        }
        return isDown;
    }

    /**
     * 解决动态权限，fragment 回调不执行问题
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every fragment the manager lists gets the result, not only the visible tab, so each must
        // check requestCode itself. getFragments lists only fragments added directly to this
        // activity, so child fragments are not reached.
        try {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            if (fragmentManager != null) {
                List<Fragment> fragmentArrayList = fragmentManager.getFragments();
                if (fragmentArrayList != null) {
                    for (Fragment fragment : fragmentArrayList) {
                        if (fragment != null) {
                            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initView.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies a tab switch saved while the login screen was open. After use, the index is set
        // back to 1.
        if (SpManager.getInstance().getBoolean(SpManager.ISCHANGESETFRAGMENT, false)) {
            SpManager.getInstance().putBoolean(SpManager.ISCHANGESETFRAGMENT, false);
            setFragmentset(SpManager.getInstance().getInt(SpManager.MAINCURRENTINDEXL, 1));
            SpManager.getInstance().putInt(SpManager.MAINCURRENTINDEXL, 1);
        }
        //是否打开登录界面
        if (SpManager.getInstance().getBoolean(SpManager.SHOWLOGIN, false)) {
            SpManager.getInstance().putBoolean(SpManager.SHOWLOGIN, false);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    startActivityUpDown(i);
                }
            }, 200);
        }

        //取消应用角标
        ShortcutBadger.removeCount(getApplicationContext());
    }


    /**
     * Holds at most one listener; setting another replaces it, and null turns it off.
     */
    private MotionEventListener mMotionEventListener;

    public void setMotionEventListener(MotionEventListener motionEventListener) {
        mMotionEventListener = motionEventListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees every touch first, but its return value is ignored, and dispatch
        // always goes on to super.
        if (mMotionEventListener != null) {
            mMotionEventListener.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getFragmentIndex() {
        return mIndex;
    }

    public interface MotionEventListener {
        boolean dispatchTouchEvent(MotionEvent event);
    }


    /**
     * fragment 调用 startActivityForResult 不执行回调。
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to each fragment FragmentFactory lists, which can differ from the
        // ones the FragmentManager holds. Each of them gets every result, whatever its
        // requestCode.
        List<BaseFragment> mfraList = FragmentFactory.getFragments();
        if (mfraList != null && mfraList.size() > 0) {
            for (BaseFragment b : mfraList) {
                b.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
