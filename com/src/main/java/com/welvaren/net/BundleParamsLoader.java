/*
 * Supplies common request parameters by copying the Bundle from
 * Welvaren.getInstance().loadAllCommonParams() into a map of text values. A null Bundle gives a
 * null map.
 */
package com.welvaren.net;

import android.os.Bundle;

import com.ssjj.common.bgp.HostEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * 从Ssjjsy加载公共参数
 */
class BundleParamsLoader implements HostEntry.CommonParamsLoader {

    @Override
    public Map load() {
        Bundle loadAllCommonParams = Welvaren.getInstance().loadAllCommonParams();
        if (loadAllCommonParams == null) {
            return null;
        }

        Map hashMap = new HashMap();
        for (String str : loadAllCommonParams.keySet()) {
            // String concatenation turns every value into text, so a null value becomes "null".
            hashMap.put(str, "" + loadAllCommonParams.get(str));
        }
        return hashMap;
    }
}
