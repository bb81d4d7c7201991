/*
 * BaseModel subclass whose data gathers what an order confirmation needs: commodity groups, rate
 * ids and values, credit figures, a ware tax and the address.
 */
package com.fenrevex.zerodiners.bean.net;

import com.fenrevex.zerodiners.bean.AddressRequest;
import com.fenrevex.zerodiners.bean.BaseModel;

import java.io.Serializable;
import java.util.List;

public class GetOrderDataModel extends BaseModel {

    public GetOrderDataData data;

    public class GetOrderDataData implements Serializable {
        public List<CommodityInfoConfrim> commodityInfo;
        /**
         * Rate ids and rate values are strings, while credits, useCredits2RMB and wareTax are
         * ints.
         */
        public String rateId;
        public String rateIdC2U;
        public String rateValue;
        public String rateValueC2U;
        public int credits;
        public int useCredits2RMB;
        public int wareTax;
        public AddressRequest addressInfo;
    }

}
