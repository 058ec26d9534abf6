/*
 * Copies the value of the misspelled m18PulicKey column into m18PublicKey in rnportalsetting, as a
 * data fix in the After_Db_StruFix range. run() takes three guarded steps: it checks that both
 * columns exist in the current schema, checks that there is a row with an id other than 0, then
 * runs the UPDATE and reads back the affected-row count.
 */
package com.zaldator.rnbase.ejb.datafix;

import com.zaldator.core.ejb.ds.CawDs;
import com.zaldator.core.ejb.ds.CawDsInfo;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.handler.DataFix;
import com.zaldator.core.share.handler.DataFixAdapter;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.logging.CawLog;

public class RnbaseGlobalSettingDataFix extends DataFixAdapter {

    public RnbaseGlobalSettingDataFix() {
        super();
    }

    @Override
    public DataFix.RangeType getRange() {
        return DataFix.RangeType.After_Db_StruFix;
    }

    @SuppressWarnings("Duplicates")
    @Override
    public int run() {
        int count = 0;
        try {
            /* Copy the misspelled m18PulicKey column into m18PublicKey */
            String sql = new StringBuilder()
                    .append("select a.TABLE_NAME, a.COLUMN_NAME ")
                    .append("from information_schema.COLUMNS a ")
                    .append("where a.TABLE_SCHEMA = '").append(CawDsInfo.dbName).append("' ")
                    .append("and a.COLUMN_NAME in ('m18PulicKey', 'm18PublicKey') ")
                    .append("and a.TABLE_NAME in ('rnportalsetting');")
                    .toString();
            // Returns 0 unless both spellings of the key column exist in rnportalsetting of this
            // schema.
            SqlTable data = CawDs.getSqlResult(sql);
            // Each result row is one matching column, so a schema that has only m18PublicKey
            // yields 1 row and the method returns 0.
            if (data == null || data.size() < 2) {
                return count;
            }

            // This only decides whether to go on; the UPDATE below has no WHERE clause, so it
            // touches every row, id 0 included.
            sql = "SELECT * FROM rnportalsetting WHERE id != 0";
            data = CawDs.getSqlResult(sql);
            if (data == null || data.size() <= 0) {
                return count;
            }

            StringBuilder sb = new StringBuilder();
            sb.append(" UPDATE rnportalsetting SET m18PublicKey = m18PulicKey;");
            // row_count() is sent in the same batch as the UPDATE so that it reports on that
            // statement.
            sb.append(" select row_count() as ctn;");
            SqlTable chkTable = CawDs.getSqlResult(sb.toString());
            if (chkTable == null || chkTable.size() <= 0) {
                return count;
            }
            return ConvertLib.toInteger(chkTable.getValue(1, "ctn"));
        } catch (Exception e) {
            CawLog.error(e);
            // -1 keeps a failure apart from the 0 returned when nothing was copied.
            count = -1;
        }
        return count;
    }
}
