/*
 * Hot-key entry holding a name and a special string.
 */
package com.fenrevex.zerodiners.bean;

public class GetHotKeyModel extends BaseModel {
    /**
     * The only constructor needs both values, so there is no no-argument way to create one.
     */
    public GetHotKeyModel(String name, String special) {
        this.name = name;
        this.special = special;
    }


    public String name;
    public String special;
}
