/*
 * Refund list: each RefundData carries refund id, number, apply time, progress type and
 * description. Its OrderInfo holds the ware name, cover, spec, price, count and refund total.
 */
package com.fenrevex.zerodiners.bean;

import java.util.List;

public class RefundListModel extends BaseModel {

    public List<RefundData> data;

    /**
     * Inner classes, tied to an enclosing RefundListModel.
     */
    public class RefundData {

        public OrderInfo orderInfo;
        public String refundId;
        public String refundNumber;
        public String applyTime;
        public String progressType;
        public String progressTypeDescription;

    }

    public class OrderInfo {

        public String ware_name;
        public String cover;
        public String attrJson;
        public String price;
        public String join_count;
        public String ware_id;
        /**
         * All OrderInfo values, refund total included, are strings.
         */
        public String refundTotal;
    }

}
