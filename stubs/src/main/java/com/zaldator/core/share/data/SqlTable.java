// Stand-in for the ERP platform: a table of rows; rows are 1-based, getters give "" / 0 for null.
package com.zaldator.core.share.data;

import com.zaldator.core.share.lib.ConvertLib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SqlTable implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<SqlTableField> fields = new ArrayList<>();
    private List<Map<String, Object>> rows = new ArrayList<>();

    public List<SqlTableField> getFields() {
        return fields;
    }

    public void setFields(List<SqlTableField> fields) {
        this.fields = fields;
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }

    public void setRows(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    public int size() {
        return rows.size();
    }

    public boolean isFieldExist(String name) {
        for (SqlTableField field : fields) {
            if (field.getName().equals(name)) return true;
        }
        return false;
    }

    public void addField(SqlTableField field) {
        if (!isFieldExist(field.getName())) fields.add(field);
    }

    /**
     * Adds an empty row and returns its index.
     */
    public int addRow() {
        rows.add(new LinkedHashMap<>());
        return rows.size();
    }

    public void clear() {
        rows.clear();
    }

    public Object getValue(int row, String name) {
        return rows.get(row - 1).get(name);
    }

    public void setValue(int row, String name, Object value) {
        if (!isFieldExist(name)) addField(new SqlTableField(name, value == null ? Object.class : value.getClass()));
        rows.get(row - 1).put(name, value);
    }

    public String getString(int row, String name) {
        return ConvertLib.toString(getValue(row, name));
    }

    public String getValueStr(int row, String name) {
        return getString(row, name);
    }

    public long getLong(int row, String name) {
        return ConvertLib.toLong(getValue(row, name));
    }

    public int getInteger(int row, String name) {
        return ConvertLib.toInteger(getValue(row, name));
    }

    public void setString(int row, String name, String value) {
        setValue(row, name, value);
    }

    public void setLong(int row, String name, long value) {
        setValue(row, name, value);
    }

    public void setInteger(int row, String name, int value) {
        setValue(row, name, value);
    }
}
