/*
 * Wraps a list of GetHotKeyModel entries under data.
 */
package com.fenrevex.zerodiners.bean;

import java.util.List;

public class GetHotKeyRequestModel extends BaseModel {
    public List<GetHotKeyModel> data;
}
