/*
 * Payment data: data holds a money count, title and introduce text. The separate prePayData block
 * holds the fields of a WeChat prepay, all as strings.
 */
package com.fenrevex.zerodiners.bean;

public class PayResultModel extends BaseModel {

	public PayResult data;

	// 微信
	public WeiXinPay prePayData;

	public class WeiXinPay {
		public String prepayid;
		public String timestamp;
		public String sign;

		public String partnerid;
		public String packagevalue;
		public String noncestr;
		public String appid;
	}

	public class PayResult {
		public String moneyCount;
		public String orderTitle;
		public String introduce;
	}

}
