/*
 * Version-check data: a new-version flag, a url, a version string and an integer force flag, on
 * top of code and message.
 */
package com.fenrevex.zerodiners.bean;

public class CheckUpdateModel extends BaseModel {

	public boolean has_new_version;
	public String url;
	public String version;
	public int force_update;

}
