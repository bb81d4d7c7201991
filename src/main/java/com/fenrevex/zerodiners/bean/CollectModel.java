/*
 * Serializable collection entry with a ware id, a title, an integer price, a banner and a status.
 */
package com.fenrevex.zerodiners.bean;

import java.io.Serializable;

public class CollectModel implements Serializable {

    public String ware_id;
    public String title;
    public String sale_type;
    public int price;
    public String banner;
    public String status;

	/**
	 * Selection flag that starts unchecked and is held only on the instance.
	 */
	public boolean isChecked = false;


}
