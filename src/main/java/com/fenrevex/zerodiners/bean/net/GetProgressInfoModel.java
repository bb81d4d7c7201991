/*
 * BaseModel subclass holding one refund progress record in string fields: refund type and amounts,
 * credits, receiver contact and address, time, type, title, money type and descriptions.
 */
package com.fenrevex.zerodiners.bean.net;

import com.fenrevex.zerodiners.bean.BaseModel;

public class GetProgressInfoModel extends BaseModel {

    public String businessDescription;
    public String refundType;
    public String refundTotal;
    public String refundReal;
    public String receiverName;
    public String refundCredits;
    public String cellphone;
    public String refundNum;
    public String refundAddress;
    public String progressTime;
    public String progressType;
    public String title;
    public String moneyType;
    public String description;

}
