/*
 * Plain data holder that adds a cart count string to the inherited code and message.
 */
package com.fenrevex.zerodiners.bean;

public class AddToShoppingCarModel extends BaseModel {

	public String purchaseCartCount;

}
