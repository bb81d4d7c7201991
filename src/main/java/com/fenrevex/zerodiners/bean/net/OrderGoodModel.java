/*
 * Serializable line item of an order, with ware and sku ids, name, stock, limit, price, icon and
 * related fields. All of them are stored as strings, including the numeric ones.
 */
package com.fenrevex.zerodiners.bean.net;

import java.io.Serializable;

public class OrderGoodModel implements Serializable {

    public String ware_id;
    public String change_sku_id;
    public String sku_id;
    public String wareName;
    public String stock;
    public String limit;
    public String   price;
    public String   activity;
    public String norms;
    public String icon;
    public String   useCreditsAttr2RMB;
    public String   status;
    public String   joinCount;
    public String   attrJson;
}
