/*
 * Returns the raw city resource as text through the ResourceUtil singleton.
 */
package com.fenrevex.zerodiners.utils;

import com.fenrevex.zerodiners.R;

public class CityDataUtil {
    public static String getJson() {
        return ResourceUtil.getInstance().readTextFileFromRawResourceId(R.raw.city);
    }

}
