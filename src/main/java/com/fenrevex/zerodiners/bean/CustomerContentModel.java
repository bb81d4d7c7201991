/*
 * Adds a single customize string, reached through a getter and setter, to the inherited code and
 * message.
 */
package com.fenrevex.zerodiners.bean;

public class CustomerContentModel extends BaseModel{
    String customize;

    public String getCustomize() {
        return customize;
    }

    public void setCustomize(String customize) {
        this.customize = customize;
    }
}
