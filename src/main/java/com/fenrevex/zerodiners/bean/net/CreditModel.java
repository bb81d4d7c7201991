/*
 * Serializable holder for a credit reply: a data list of CreditItem entries, each holding
 * sc_credit as a string, plus string lists for meta and errors.
 */
package com.fenrevex.zerodiners.bean.net;

import java.io.Serializable;
import java.util.List;

public class CreditModel implements Serializable {

    public List<CreditItem> data;
    public List<String>     meta;
    public List<String> errors;

    public class CreditItem implements Serializable {
        public String sc_credit;
    }

}
