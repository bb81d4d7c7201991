/*
 * Category node from the classify API; each top-level category carries its second-level ones in
 * types.
 */
package com.fenrevex.zerodiners.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品分类（api/getClassify）：id 为 "-1" 是推荐页；types 是二级分类。
 * 作为 Fragment 参数传递，所以是 Serializable。
 */
public class GetClassesModel implements Serializable {

    private String id;
    private String name;
    private String icon;
    /**
     * The same type nested, so every child must stay Serializable too for the whole tree to pass
     * as a Fragment argument.
     */
    private List<GetClassesModel> types;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public List<GetClassesModel> getTypes() {
        return types;
    }
}
