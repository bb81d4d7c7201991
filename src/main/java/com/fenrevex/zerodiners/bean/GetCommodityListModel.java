/*
 * One page of ware entries together with the offset string that came with it.
 */
package com.fenrevex.zerodiners.bean;

import java.util.List;

public class GetCommodityListModel extends BaseModel {

	public String offset;
	public List<WareListInfosModel> array;

}
