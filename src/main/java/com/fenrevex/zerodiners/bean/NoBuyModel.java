/*
 * Serializable record of an item with a canBuy flag, count, spec text, icon and ids. Its code
 * field is a string and is independent of BaseModel.
 */
package com.fenrevex.zerodiners.bean;

import java.io.Serializable;

public class NoBuyModel implements Serializable {

    public boolean canBuy;
    public String code;
    public int count;
    public String guiGe;
    public String icon;
    public String sku_id;
    public String ware_id;
    public String title;

}
