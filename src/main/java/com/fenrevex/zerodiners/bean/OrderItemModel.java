/*
 * Serializable order line: ware and sku ids, spec json, integer price and count, and
 * refund-related fields. Flags such as is_apply_refund, sale_type and isNeedJudge are ints.
 */
package com.fenrevex.zerodiners.bean;

import java.io.Serializable;

public class OrderItemModel implements Serializable {

  public String ware_name;
  public String ware_id;
  public String sku_id;
  public String attrJson;
  public int price;
  public int join_count;
  public String image;
  public String orderAttrId;
  public int is_apply_refund;
  public int sale_type;
  public String refundInfo;
  public int isNeedJudge;
  /**
   * A string, unlike the integer price field.
   */
  public String canRefundMoney;
}
