/*
 * Serializable browse-history entry with a ware type, id, title, integer price, banner and status.
 */
package com.fenrevex.zerodiners.bean;

import java.io.Serializable;

public class FootPrintModel implements Serializable {
    public String ware_type;

    public String ware_id;
    public String title;
    public int price;
    public String banner;
    public String status;
}
