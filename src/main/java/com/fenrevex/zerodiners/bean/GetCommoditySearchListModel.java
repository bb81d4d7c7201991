/*
 * Search page: an offset plus the wareListInfos array of ware entries.
 */
package com.fenrevex.zerodiners.bean;

import java.util.List;

public class GetCommoditySearchListModel extends BaseModel {

    public String offset;
    public List<WareListInfosModel> wareListInfos;

}
