// Stand-in for the ERP platform: SqlTable helpers.
package com.zaldator.core.share.lib;

import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.data.SqlTableField;

public class SqlTableLib {

    /**
     * Appends every row of src to dest, copying the values of the fields dest has.
     */
    public static void append(SqlTable dest, SqlTable src) {
        if (dest == null || src == null) return;
        for (int i = 1; i <= src.size(); i++) {
            int row = dest.addRow();
            for (SqlTableField field : dest.getFields()) {
                if (src.isFieldExist(field.getName())) {
                    dest.setValue(row, field.getName(), src.getValue(i, field.getName()));
                }
            }
        }
    }
}
