/*
 * Wraps a GetCommodityListModel under data, so the list sits one level below code and message.
 */
package com.fenrevex.zerodiners.bean;

public class GetCommodityListRequestModel extends BaseModel {

    public  GetCommodityListModel data;
}
