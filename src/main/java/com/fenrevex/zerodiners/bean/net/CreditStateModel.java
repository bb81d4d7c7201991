/*
 * Serializable wrapper holding the list of CreditStateItem entries under data.
 */
package com.fenrevex.zerodiners.bean.net;

import java.io.Serializable;
import java.util.List;

public class CreditStateModel implements Serializable {

    public List<CreditStateItem> data;
}
