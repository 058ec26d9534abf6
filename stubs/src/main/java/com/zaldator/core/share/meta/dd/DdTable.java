// Stand-in for the ERP platform: a table of the data dictionary.
package com.zaldator.core.share.meta.dd;

import java.util.LinkedHashMap;
import java.util.Map;

public class DdTable {
    private Map<String, DdColumn> column = new LinkedHashMap<>();

    public Map<String, DdColumn> getColumn() {
        return column;
    }

    public void setColumn(Map<String, DdColumn> column) {
        this.column = column;
    }
}
