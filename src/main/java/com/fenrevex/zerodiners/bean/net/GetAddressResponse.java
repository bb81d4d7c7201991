/*
 * BaseModel subclass whose data field carries a list of AddressRequest objects.
 */
package com.fenrevex.zerodiners.bean.net;

import com.fenrevex.zerodiners.bean.AddressRequest;
import com.fenrevex.zerodiners.bean.BaseModel;

import java.util.List;

public class GetAddressResponse extends BaseModel {

    public List<AddressRequest> data;

}
