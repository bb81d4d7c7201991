/*
 * BaseModel subclass with a refund description, a countDown string and the refundAddress as an
 * AddressRequest.
 */
package com.fenrevex.zerodiners.bean.net;

import com.fenrevex.zerodiners.bean.AddressRequest;
import com.fenrevex.zerodiners.bean.BaseModel;

public class GetRefundInfoModel extends BaseModel {

    public String businessDescription;

    public String countDown;

    public AddressRequest refundAddress;

}
