// Stand-in for the ERP platform: the parameters of a lookup.
package com.zaldator.core.share.meta.search;

import java.util.ArrayList;
import java.util.List;

public class StParameter {
    private final String stSearch;
    private final List<FormatCond> appendConds = new ArrayList<>();

    public StParameter(String stSearch) {
        this.stSearch = stSearch;
    }

    public String getStSearch() {
        return stSearch;
    }

    public List<FormatCond> getAppendConds() {
        return appendConds;
    }
}
