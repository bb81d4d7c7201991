/*
 * Serializable commodity category with an id, a name, an optional resource id and a selection
 * flag.
 */
package com.fenrevex.zerodiners.bean;

import java.io.Serializable;

public class CommodityType implements Serializable {

	public String id;
	public String name;
	/**
	 * Starts at -1 and stays there until a caller sets it.
	 */
	public int resId = -1;

	public boolean selected;

	@Override
	public String toString() {
		// The literal "icon=," is printed with no value after it.
		return CommodityType.class.getSimpleName() + " [id=" + id + ", name=" + name + ", icon=,"
				+ " resId=" + resId + ", selected=" + selected + "]";
	}

}
