/*
 * BaseModel subclass whose data field wraps one OrderDetailModel.
 */
package com.fenrevex.zerodiners.bean.net;

import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.OrderDetailModel;

public class OrderDetailResponse extends BaseModel {

    public OrderDetailModel data;
}
