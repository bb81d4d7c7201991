/*
 * Wraps a GetCommoditySearchListModel under data beneath code and message.
 */
package com.fenrevex.zerodiners.bean;

public class GetSearchListRequestModel extends BaseModel {

    //搜索列表
    public GetCommoditySearchListModel data;
}
