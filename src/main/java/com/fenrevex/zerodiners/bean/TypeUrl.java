/*
 * Pairs a type string with a url; used for the image lists in the commodity detail.
 */
package com.fenrevex.zerodiners.bean;

public class TypeUrl {

    public String type;
    public String url;
    /**
     * An instance field rather than a static constant, so each object carries its own copy set to
     * "image".
     */
    public String TYPE_IMAGE = "image";

}
