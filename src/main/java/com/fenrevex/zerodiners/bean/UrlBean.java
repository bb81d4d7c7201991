/*
 * Holds five url strings beside the inherited code and message.
 */
package com.fenrevex.zerodiners.bean;

public class UrlBean extends BaseModel {
    public String commodityUrl;
    public String customerUrl;
    public String coinRecordUrl;
    public String coinLeftUrl;
    public String orderUrl;
}
