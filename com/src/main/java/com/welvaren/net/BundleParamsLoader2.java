/*
 * Builds common parameters from Welvaren.getInstance().loadAllCommonParams(). Each key maps to its
 * value as a String, so a null value becomes "null", and a null Bundle returns null.
 */
package com.welvaren.net;

import android.os.Bundle;

import com.ssjj.common.bgp.HostEntry;

import java.util.HashMap;
import java.util.Map;

class BundleParamsLoader2 implements HostEntry.CommonParamsLoader {

    @Override
    public Map load() {
        Bundle loadAllCommonParams = Welvaren.getInstance().loadAllCommonParams();
        if (loadAllCommonParams == null) {
            return null;
        }

        Map hashMap = new HashMap();
        for (String str : loadAllCommonParams.keySet()) {
            hashMap.put(str, "" + loadAllCommonParams.get(str));
        }
        return hashMap;
    }
}
