/*
 * Ware list entry reused by the home, list and search models; it extends BaseModel, so each entry
 * also carries code and message.
 */
package com.fenrevex.zerodiners.bean;

public class WareListInfosModel extends BaseModel {

	public String ware_id;
	public String title;
	public String sale_type;
	public String price;
	public String before_price;
	public String banner;
	public String purchased_uses;
	/**
	 * A long, while the detail model keeps time_to_end as a string.
	 */
	public long time_to_end;
    public String joined_users;

}
