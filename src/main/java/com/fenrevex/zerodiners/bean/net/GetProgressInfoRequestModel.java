/*
 * BaseModel subclass whose data field holds a list of GetProgressInfoModel records.
 */
package com.fenrevex.zerodiners.bean.net;

import com.fenrevex.zerodiners.bean.BaseModel;

import java.util.List;

public class GetProgressInfoRequestModel extends BaseModel {

    public List<GetProgressInfoModel> data;

}
