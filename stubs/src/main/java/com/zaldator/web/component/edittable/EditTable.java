// Stand-in for the ERP platform: a table component showing a footer table; the cell fields name the cell of the current event.
package com.zaldator.web.component.edittable;

import com.zaldator.ui.component.CawComponent;
import com.zaldator.ui.config.Option;

import java.util.LinkedHashMap;
import java.util.Map;

public class EditTable extends CawComponent {
    private String tableName;
    private final Map<String, Option> columns = new LinkedHashMap<>();
    private int cellRow;
    private String cellColumnName;
    private int newIndex;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Option getColumn(String columnName) {
        return columns.get(columnName);
    }

    public Map<String, Option> getColumns() {
        return columns;
    }

    public void addOption(Option option) {
        columns.put((String) option.getAttributes().get("columnName"), option);
    }

    public int getCellRow() {
        return cellRow;
    }

    /**
     * Rows keep their index as row id.
     */
    public int getCellRowid() {
        return cellRow;
    }

    public void setCellRow(int cellRow) {
        this.cellRow = cellRow;
    }

    public String getCellColumnName() {
        return cellColumnName;
    }

    public void setCellColumnName(String cellColumnName) {
        this.cellColumnName = cellColumnName;
    }

    public int getNewIndex() {
        return newIndex;
    }

    public void setNewIndex(int newIndex) {
        this.newIndex = newIndex;
    }
}
