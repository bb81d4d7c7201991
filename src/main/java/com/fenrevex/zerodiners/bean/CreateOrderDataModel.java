/*
 * Order-creation data: data holds one AddressInfo and a list of CommodityInfo groups. Each group
 * has its freight and the sku and ware ids of its items.
 */
package com.fenrevex.zerodiners.bean;

import java.util.List;

public class CreateOrderDataModel extends BaseModel {

  public CreateOrder data;

  public class AddressInfo {

    public String address;
    public String addressId;
    public String cellphone;
    public String city;
    public String country;
    public String district;
    /**
     * A string here, whereas AddressRequest.isDefault is an int, so values do not copy across
     * directly.
     */
    public String isDefault;
    public String province;
    public String receiverName;
  }

  public class CommodityInfo {

    public String freight;
    public List<CommodityData> commodityData;
  }

  public class CreateOrder {

    public AddressInfo addressInfo;
    public List<CommodityInfo> commodityInfo;
  }

  /**
   * Only ids are kept per item; quantity and price are not part of this shape.
   */
  public class CommodityData {

    public String sku_id;
    public String ware_id;
  }
}
