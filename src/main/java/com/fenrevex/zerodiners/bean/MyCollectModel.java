/*
 * Adds a name and a selection flag, false by default, to code and message.
 */
package com.fenrevex.zerodiners.bean;

public class MyCollectModel extends BaseModel {

    public boolean isChecked = false;
    public String name;


}
