/*
 * Serializable order summary: integer freight and total, id, time, status, number, memo and count.
 * Its lines are held as OrderItemModel entries.
 */
package com.fenrevex.zerodiners.bean;

import java.io.Serializable;
import java.util.List;

public class OrderListModel implements Serializable {

  public int freight;
  public int totalAmount;
  public String orderId;
  public String createOrderTime;
  public int orderStatus;
  public String orderNumber;
  public String memo;
  public int totalCount;
  public List<OrderItemModel> commodityData;

}
