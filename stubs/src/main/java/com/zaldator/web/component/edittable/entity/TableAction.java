// Stand-in for the ERP platform: an action done on a table component.
package com.zaldator.web.component.edittable.entity;

import com.zaldator.web.component.edittable.EditTable;

public class TableAction {

    public enum ActionType {
        addRow, addBeforeRow, deleteRow
    }

    private final ActionType actionType;
    private final EditTable editTable;

    public TableAction(ActionType actionType, EditTable editTable) {
        this.actionType = actionType;
        this.editTable = editTable;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public EditTable getEditTable() {
        return editTable;
    }
}
