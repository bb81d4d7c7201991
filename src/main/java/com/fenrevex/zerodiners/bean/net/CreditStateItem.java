/*
 * One entry of a credit statement. It holds a type and an id, plus an attributes object describing
 * a single transaction: balance, credit and debit, dates, account and type ids, order number and
 * flags.
 */
package com.fenrevex.zerodiners.bean.net;

import java.io.Serializable;

public class CreditStateItem implements Serializable {

    public String type;
    public String id;
    public CreditStateItemDetail attributes;

    /**
     * Every field is a String, even amounts, dates and flags such as is_locked, so callers must
     * parse values before doing arithmetic or comparisons.
     */
    public class CreditStateItemDetail implements Serializable {
        public String member_id;
        public String transaction_code;
        public String transaction_name;
        public String balance;
        public String transaction_date;
        public String credit;
        public String debit;
        public String done_by;
        public String transfer_account_id;
        public String description;
        public String remarks;
        public String expires_at;
        public String order_no;
        public String bank_account_id;
        public String bank_credit_type_id;
        public String has_receipt;
        public String bank_transaction_type_id;
        public String is_locked;
        public String created_at;
        public String updated_at;
        public String deleted_at;
    }

}
