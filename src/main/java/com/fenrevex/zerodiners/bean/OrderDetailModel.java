/*
 * Serializable order detail: integer freight, totals, ware amount and tax, and a receiver address.
 * It also holds the order's id, number, status, credits, memo, count and its stage times as
 * strings.
 */
package com.fenrevex.zerodiners.bean;

import java.io.Serializable;

public class OrderDetailModel implements Serializable {

  public int freight;
  public int totalAmount;
  public int wareAmount;
  public int wareTax;

  /**
   * Reuses AddressRequest, so getAddress on it yields the joined country-to-address string.
   */
  public AddressRequest receiveAddress;
  public String orderId;
  public String createOrderTime;
  public String orderCloseTime;
  public String orderPaymentTime;
  public String orderSucceedTime;
  public String orderDeliveryTime;
  public int orderStatus;
  public String orderNumber;
  public int creditsRMB;
  public String memo;
  public int totalCount;

}
