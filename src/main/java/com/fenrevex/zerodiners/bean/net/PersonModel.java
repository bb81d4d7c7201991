/*
 * BaseModel subclass whose data holds four int counters named after order states: waiting to
 * receive, waiting for a judgement, waiting for delivery, and paid.
 */
package com.fenrevex.zerodiners.bean.net;

import com.fenrevex.zerodiners.bean.BaseModel;

import java.io.Serializable;

public class PersonModel extends BaseModel {

    public PersonResponse data;

    public class PersonResponse implements Serializable {
        public int countWaitReceive;
        public int countWaitJudge;
        public int countWaitDelivery;
        public int countPaySuccess;
    }
}
