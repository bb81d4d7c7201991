/*
 * BaseModel subclass whose data holds an offset and a list of FootPrintModel wares in a
 * Serializable inner holder.
 */
package com.fenrevex.zerodiners.bean.net;

import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.FootPrintModel;

import java.io.Serializable;
import java.util.List;

public class GetFootProintResponse extends BaseModel {

    public GetFootProintModel data;

    public class GetFootProintModel implements Serializable {
        /**
         * offset is kept as a String, not a number.
         */
        public String                offset;
        public List<FootPrintModel> wares;
    }

}
