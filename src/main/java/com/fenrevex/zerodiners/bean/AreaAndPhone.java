/*
 * Immutable area-code picker entry: the constructor sets the code, the area name and its pinyin
 * initial, and the getters only read them back.
 */
package com.fenrevex.zerodiners.bean;

/**
 * 区号选择列表的一项：区号、地区名、地区名拼音首字母。
 */
public class AreaAndPhone {

    private String num;
    private String area;
    private String first;

    public AreaAndPhone(String num, String area, String first) {
        this.num = num;
        this.area = area;
        this.first = first;
    }

    public String getNum() {
        return num;
    }

    public String getArea() {
        return area;
    }

    public String getFirst() {
        return first;
    }
}
