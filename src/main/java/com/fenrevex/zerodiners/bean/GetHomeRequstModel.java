/*
 * Wraps a GetHomeModel under data beneath the inherited code and message.
 */
package com.fenrevex.zerodiners.bean;

public class GetHomeRequstModel extends BaseModel {

    public GetHomeModel data;
}
