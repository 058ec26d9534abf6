// Stand-in for the ERP platform: what a bean answers for a table component.
package com.zaldator.web.component.edittable.interfaces;

import com.zaldator.ui.component.OptionItem;
import com.zaldator.web.component.edittable.entity.TableAction;

import java.util.List;

public interface TableActionListener {

    default List<OptionItem> getComboOption(String tableName, int rowIndex, String columnName) {
        return null;
    }

    default void afterAction(TableAction action) {
    }

    default boolean isCellEditable(String tableName, int rowIndex, String columnName) {
        return true;
    }

    default boolean isCellVisible(String tableName, String fieldName) {
        return true;
    }

    default String getCellStyle(String tableName, int rowIndex, String columnName) {
        return "";
    }
}
