// Stand-in for the ERP platform: a cache event sent to the cluster.
package com.zaldator.core.server.cluster;

import java.util.ArrayList;
import java.util.List;

public class CawClusterCacheDto {
    private String name;
    private final List<String> deleteKeys = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getDeleteKeys() {
        return deleteKeys;
    }
}
