/*
 * BaseModel subclass whose data holds payment display strings: a moneyCount, an introduce text and
 * an orderTitle.
 */
package com.fenrevex.zerodiners.bean.net;

import com.fenrevex.zerodiners.bean.BaseModel;

import java.io.Serializable;

public class PayResponse extends BaseModel {

    public PayModel data;

    public class PayModel implements Serializable {

        public String moneyCount;
        public String introduce;
        public String orderTitle;

    }

}
