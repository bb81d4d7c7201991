/*
 * Receives the WeChat SDK's callback intent and lets the SDK pass it on to onResp, which
 * broadcasts a pay response's result code inside the app through LocalBroadcastManager. The
 * activity closes right away if the SDK cannot handle an intent, and it also closes after every
 * response.
 */
package com.fenrevex.zerodiners.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.fenrevex.zerodiners.utils.BroadCastConstant;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页: 把结果码(0 成功)广播给收银台(ShouYinTaiActivity), 然后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 与收银台发起支付时用的 appId 相同
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // false means the SDK could not handle the intent, so onResp will not be called and the
        // activity closes itself.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent keeps getIntent in step with the latest callback when the
        // activity is reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.e("WXPayEntryActivity onResp, type:" + resp.getType() + ", errCode:" + resp.errCode);
        // Other response types are only logged, and the activity still closes below.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(BroadCastConstant.BROADCAST_INTENT_FILTER);
            intent.putExtra(BroadCastConstant.PAY_WECHAT_RESULT, resp.errCode);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
