/*
 * BaseModel subclass whose data field wraps one GetRefundInfoModel.
 */
package com.fenrevex.zerodiners.bean.net;

import com.fenrevex.zerodiners.bean.BaseModel;

public class GetRefundInfoRequestModel extends BaseModel {

    public GetRefundInfoModel data;

}
