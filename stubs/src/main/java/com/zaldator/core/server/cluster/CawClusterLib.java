// Stand-in for the ERP platform: a one-node cluster, so a cache event applies its deletes here.
package com.zaldator.core.server.cluster;

import com.zaldator.core.server.CawCache;

public class CawClusterLib {

    public static void callCawCacheClusterEvent(CawClusterCacheDto dto) {
        for (String key : dto.getDeleteKeys()) {
            CawCache.removeObject(dto.getName(), key);
        }
    }
}
