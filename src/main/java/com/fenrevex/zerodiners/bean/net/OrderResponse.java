/*
 * BaseModel subclass whose data field carries a list of OrderListModel entries.
 */
package com.fenrevex.zerodiners.bean.net;

import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.OrderListModel;

import java.util.List;

public class OrderResponse extends BaseModel {

    public List<OrderListModel> data;

}
