/*
 * One selectable local image in the picker; path is mutable and equality is by object, so two
 * models with the same path are still separate selections.
 */
package com.fenrevex.zerodiners.bean;

import java.io.Serializable;

/**
 * 选图页的一张本地图片；path 为 "takephoto" 时是拍照格子。
 * 不重写 equals/hashCode：选中状态按对象本身区分。
 */
public class ShowPictureModel implements Serializable {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
