// Stand-in for the ERP platform: base of a module screen's bean.
package com.zaldator.bean.view;

import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.web.LookupDecorateEvent;
import com.zaldator.web.ValidateEvent;
import com.zaldator.web.component.edittable.EditTableModel;

import java.util.Map;

public class ModuleBean extends ViewBean {
    private static final long serialVersionUID = 1L;

    public ModuleController getModuleController() {
        return (ModuleController) controller;
    }

    public SqlEntity getEntity() {
        return getModuleController().getEntity();
    }

    public SqlTable getMainData() {
        return getEntity().getMainData();
    }

    @SuppressWarnings("unchecked")
    public EditTableModel getTableModel(String tableName) {
        return ((Map<String, EditTableModel>) controller.getVariable("cawTableModel")).get(tableName);
    }

    public void afterCreated(ModuleAction action) {
    }

    public void afterRead(ModuleAction action) {
    }

    public void afterRefresh(ModuleAction action) {
    }

    public void beforeSave(ModuleAction action) {
    }

    public boolean validateValue(ValidateEvent ve) {
        return true;
    }

    public void lookupParameter(LookupDecorateEvent event) {
    }
}
