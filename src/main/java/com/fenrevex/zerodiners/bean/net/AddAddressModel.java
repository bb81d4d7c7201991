/*
 * Data holder that adds a single addressId string to BaseModel.
 */
package com.fenrevex.zerodiners.bean.net;

import com.fenrevex.zerodiners.bean.BaseModel;

public class AddAddressModel extends BaseModel {

    public String addressId;

}
