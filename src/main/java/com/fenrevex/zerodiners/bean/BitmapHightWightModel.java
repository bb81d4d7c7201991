/*
 * Mutable width and height pair that the image-message code fills with the scaled size before
 * sending; both start at 0 until set.
 */
package com.fenrevex.zerodiners.bean;

/**
 * 发送图片消息时缩放后的宽高。
 */
public class BitmapHightWightModel {

    private int wigth;
    private int hight;

    public int getWigth() {
        return wigth;
    }

    public void setWigth(int wigth) {
        this.wigth = wigth;
    }

    public int getHight() {
        return hight;
    }

    public void setHight(int hight) {
        this.hight = hight;
    }
}
