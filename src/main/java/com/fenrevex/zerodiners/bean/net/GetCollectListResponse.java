/*
 * BaseModel subclass whose data holds a time string and a list of CollectModel wares.
 */
package com.fenrevex.zerodiners.bean.net;

import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.CollectModel;

import java.util.List;

public class GetCollectListResponse extends BaseModel {

    public GetCollectListModel data;

    public class GetCollectListModel {
        public String        time;
        public List<CollectModel> wares;
    }
}
