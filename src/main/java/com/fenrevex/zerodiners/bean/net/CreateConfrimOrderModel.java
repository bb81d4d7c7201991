/*
 * Result of creating an order: BaseModel plus one CreateOrderItem, holding an int remainPayTime
 * and an snfId, and a list of ExcepItem entries, each holding id, code and attr strings.
 */
package com.fenrevex.zerodiners.bean.net;

import com.fenrevex.zerodiners.bean.BaseModel;

import java.io.Serializable;
import java.util.List;

public class CreateConfrimOrderModel extends BaseModel {

    public CreateOrderItem result;
    public List<ExcepItem> data;

    public class CreateOrderItem implements Serializable {
        public int remainPayTime;
        public String snfId;
    }

    public class ExcepItem implements Serializable {
        public String attr;
        public String code;
        public String id;
    }
}
