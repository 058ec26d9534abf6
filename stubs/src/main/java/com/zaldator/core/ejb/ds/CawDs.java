// Stand-in for the ERP platform: runs SQL on MariaDB over JDBC.
package com.zaldator.core.ejb.ds;

import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.data.SqlTableField;
import com.zaldator.core.share.lib.CawLib;
import com.zaldator.logging.CawLog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class CawDs {

    public static Connection getConnection() throws SQLException {
        String url = CawLib.getConfig("caw.db.url");
        url += (url.contains("?") ? "&" : "?") + "allowMultiQueries=true";
        return DriverManager.getConnection(url, CawLib.getConfig("caw.db.user"), CawLib.getConfig("caw.db.password"));
    }

    /**
     * Runs the statements and returns the last result set, or an empty table when none gives one.
     */
    public static SqlTable getSqlResult(String sql) {
        List<SqlTable> tables = getSqlResults(sql);
        return tables.isEmpty() ? new SqlTable() : tables.get(tables.size() - 1);
    }

    public static SqlTable getSqlResult(MacQuery query) {
        List<SqlTable> tables = run(query, false);
        return tables.isEmpty() ? new SqlTable() : tables.get(tables.size() - 1);
    }

    /**
     * Every result set of the statements, e.g. those of a {CALL ...}.
     */
    public static List<SqlTable> getSqlResults(String sql) {
        return run(new MacQuery(sql), true);
    }

    private static List<SqlTable> run(MacQuery query, boolean plain) {
        List<Object> values = new ArrayList<>();
        String jdbcSql = (plain ? query.getSql() : query.toJdbc(values)).trim();
        if (jdbcSql.startsWith("{") && jdbcSql.endsWith("}")) jdbcSql = jdbcSql.substring(1, jdbcSql.length() - 1);
        try (Connection conn = getConnection()) {
            Statement stmt;
            boolean isResult;
            if (plain) {
                stmt = conn.createStatement();
                isResult = stmt.execute(jdbcSql);
            } else {
                PreparedStatement ps = conn.prepareStatement(jdbcSql);
                for (int i = 0; i < values.size(); i++) ps.setObject(i + 1, values.get(i));
                stmt = ps;
                isResult = ps.execute();
            }
            List<SqlTable> tables = new ArrayList<>();
            while (isResult || stmt.getUpdateCount() != -1) {
                if (isResult) {
                    try (ResultSet rs = stmt.getResultSet()) {
                        tables.add(toTable(rs));
                    }
                }
                isResult = stmt.getMoreResults();
            }
            stmt.close();
            return tables;
        } catch (SQLException e) {
            CawLog.error(e);
            throw new IllegalStateException(e.getMessage() + " in: " + jdbcSql, e);
        }
    }

    private static SqlTable toTable(ResultSet rs) throws SQLException {
        SqlTable table = new SqlTable();
        ResultSetMetaData meta = rs.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            Class<?> type;
            try {
                type = Class.forName(meta.getColumnClassName(i));
            } catch (ClassNotFoundException e) {
                type = Object.class;
            }
            table.addField(new SqlTableField(meta.getColumnLabel(i), type));
        }
        while (rs.next()) {
            int row = table.addRow();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                table.setValue(row, meta.getColumnLabel(i), rs.getObject(i));
            }
        }
        return table;
    }
}
