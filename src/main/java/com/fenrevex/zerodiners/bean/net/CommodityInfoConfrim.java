/*
 * Serializable holder grouping an int freight, a memo string and a list of OrderGoodModel items.
 */
package com.fenrevex.zerodiners.bean.net;

import java.io.Serializable;
import java.util.List;

public class CommodityInfoConfrim implements Serializable {

    public int    freight;
    public String memo;
    public List<OrderGoodModel> commodityData;

}
