/*
 * BaseModel subclass holding six int flags: three named after login methods and three named after
 * payment methods.
 */
package com.fenrevex.zerodiners.bean.net;

import com.fenrevex.zerodiners.bean.BaseModel;

public class OnlineConfigResponse extends BaseModel {

    public int coin_login_hiden;
    public int facebook_login_hiden;
    public int wechat_login_hiden;

    public int wechat_pay_hiden;
    public int alipay_pay_hiden;
    public int paypal_pay_hiden;
}
