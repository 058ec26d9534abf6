// Stand-in for the ERP platform: a condition a lookup adds.
package com.zaldator.core.share.meta.search;

public class FormatCond {
    private String condString;

    public String getCondString() {
        return condString;
    }

    public void setCondString(String condString) {
        this.condString = condString;
    }
}
