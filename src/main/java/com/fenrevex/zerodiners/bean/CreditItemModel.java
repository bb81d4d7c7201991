/*
 * Serializable credit entry with name, English name, money, time and order id, all strings.
 */
package com.fenrevex.zerodiners.bean;

import java.io.Serializable;

public class CreditItemModel implements Serializable {
    public String name;
    public String name_en;
    public String money;
    public String time;
    public String orderId;
}
