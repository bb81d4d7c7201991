/*
 * Address record with public fields, plus a getter that joins the location parts into a single
 * string.
 */
package com.fenrevex.zerodiners.bean;

public class AddressRequest extends BaseModel {

  public String address;
  public String addressId;
  public String cellphone;
  public String city;
  public String country;
  public String district;
  public int isDefault;
  public String province;
  public String receiverName;

  /**
   * The getter does not return the address field alone: it prepends country, province, city and
   * district with no separators. For example "A","B","C","D","E" gives "ABCDE", and any null part
   * appears as the text "null".
   */
  public String getAddress() {
    return country
        + province
        + city
        + district
        + address;
  }
}
