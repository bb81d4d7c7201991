/*
 * Pairs a commodity id with a sale type on top of the inherited code and message.
 */
package com.fenrevex.zerodiners.bean;

public class CommodityActivityModel extends BaseModel {

    public String commodityId;
    public String sale_type;

}
