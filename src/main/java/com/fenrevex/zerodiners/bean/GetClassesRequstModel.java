/*
 * Wraps a list of GetClassesModel under data alongside code and message.
 */
package com.fenrevex.zerodiners.bean;

import java.util.List;

public class GetClassesRequstModel extends BaseModel {
    public List<GetClassesModel> data;
}
