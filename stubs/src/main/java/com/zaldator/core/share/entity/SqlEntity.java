// Stand-in for the ERP platform: a module record, its main table and its footer tables.
package com.zaldator.core.share.entity;

import com.zaldator.core.share.data.SqlTable;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class SqlEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mainTableName;
    private SqlTable mainData = new SqlTable();
    private Map<String, SqlTable> subDatas = new LinkedHashMap<>();

    public SqlEntity(String mainTableName) {
        this.mainTableName = mainTableName;
    }

    public String getMainTableName() {
        return mainTableName;
    }

    public SqlTable getMainData() {
        return mainData;
    }

    public void setMainData(SqlTable mainData) {
        this.mainData = mainData;
    }

    public Map<String, SqlTable> getSubDatas() {
        return subDatas;
    }

    public SqlTable getData(String tableName) {
        return tableName.equals(mainTableName) ? mainData : subDatas.get(tableName);
    }
}
