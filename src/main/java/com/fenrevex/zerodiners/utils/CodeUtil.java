/*
 * Turns a server response code into a user-facing message and shows it as a short toast in the
 * given context. Codes map to string resources in groups: 201–208 for validation, 301–304 for
 * business, 401–402 for payment, and 9000–9500 for local or session cases. Code 9999 passes the
 * server's own msg through, and any unlisted code or a null model falls back to the network error
 * text. Code 9500 also logs the user out: it resets the login-related SpManager values, then
 * either returns to MainActivity or tells the running MainActivity to log out.
 */
package com.fenrevex.zerodiners.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.bean.BaseModel;

/**
 * 错误码的返回
 * 1.检测数据错误 201-300
 * 2.业务数据错误 301-400
 * 3.支付数据错误 401-500
 * 4.本地原因 9000-9500
 * 5.接口原因 9500-10000
 */
public class CodeUtil {
    /**
     * Precondition: context must be non-null, and for code 9500 it must also be an Activity, since
     * it is cast to one. For example, model.code 208 shows the password_is_error text and changes
     * no stored state.
     */
    public static void getErrorCode(Context context, BaseModel model) {
        String errorMsg = "";
        if (model != null) {
            switch (model.code) {
                case 9100:
                case 9000:
                    errorMsg = context.getResources().getString(R.string.net_not_work);
                    break;
                case 9200://9200未找到账号
                    errorMsg = context.getResources().getString(R.string.user_does_not_exists);
                    break;
                case 9500:
                    errorMsg = context.getResources().getString(R.string.account_is_error);
                    // Clears the session before navigating, so MainActivity reads logged-out
                    // values when it starts or refreshes: current index 1, show-login set, and an
                    // empty token and friend id.
                    SpManager.getInstance().putInt(SpManager.MAINCURRENTINDEXL, 1);
                    SpManager.getInstance().putBoolean(SpManager.ISCHANGESETFRAGMENT, true);
                    SpManager.getInstance().putBoolean(SpManager.ISLOGIN, false);
                    SpManager.getInstance().putString(SpManager.TOKEN, "");
                    SpManager.getInstance().putString(SpManager.SHOPFRIENDUSERID, "");
                    SpManager.getInstance().putBoolean(SpManager.SHOWLOGIN, true);
                    LogUtil.e("==111======1======>");
                    // Outside MainActivity, it brings MainActivity forward with NEW_TASK and
                    // CLEAR_TOP and finishes the current screen. Inside it, setLoginOut handles
                    // the logout in place.
                    if (!(context instanceof MainActivity)) {
                        Intent intent = new Intent(context, MainActivity.class);
                        //清除Activity栈，单独开启此Activity
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        LogUtil.e("==111=====2======>");

                        ((Activity) context).finish();
                    } else {
                        ((MainActivity) context).setLoginOut();
                    }
                    LogUtil.e("==111=====4======>");

                    break;
                case 9999:
                    // Code 9999 carries its own text, so the message comes from the model and not
                    // from resources.
                    errorMsg = model.msg;
                    break;

                case 201:
                    errorMsg = context.getResources().getString(R.string.verification_code_is_error);
                    break;
                case 202:
                    errorMsg = context.getResources().getString(R.string.verification_code_is_expired);
                    break;
                case 204:
                    errorMsg = context.getResources().getString(R.string.cellphone_is_exists);
                    break;
                case 206:
                    errorMsg = context.getResources().getString(R.string.nickname_has_already_exist);
                    break;
                case 207:
                    errorMsg = context.getResources().getString(R.string.password_set_error);
                    break;
                case 208:
                    errorMsg = context.getResources().getString(R.string.password_is_error);
                    break;
                case 301:
                    errorMsg = context.getResources().getString(R.string.commodity_was_already_collect);
                    break;
                case 302:
                    errorMsg = context.getResources().getString(R.string.you_have_commented_before);
                    break;

                case 303:
                    errorMsg = context.getResources().getString(R.string.commodity_norms_was_error);
                    break;
                case 304:
                    errorMsg = context.getResources().getString(R.string.ware_cart_have_not_nvalid_wares);
                    break;
                case 401:
                    errorMsg = context.getResources().getString(R.string.china_is_can_buy);
                    break;
                case 402:
                    errorMsg = context.getResources().getString(R.string.purchase_is_error);
                    break;
                default:
                    errorMsg = context.getString(R.string.net_not_work);
                    break;
            }
        } else {
            errorMsg = context.getString(R.string.net_not_work);
        }
        // Runs on every path, so each call produces one toast, including the null-model case.
        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
    }


}
