// Stand-in for the ERP platform: an action on a module's record.
package com.zaldator.bean.view;

import java.util.EnumMap;
import java.util.Map;

public class ModuleAction {

    public enum ActionType {
        create, read, refresh, save, delete
    }

    public enum ActionParam {
        id
    }

    private final ActionType actionType;
    private final Object source;
    private final Map<ActionParam, Object> data = new EnumMap<>(ActionParam.class);

    private ModuleAction(ActionType actionType, Object source) {
        this.actionType = actionType;
        this.source = source;
    }

    public static ModuleAction getAction(ActionType actionType, Object source) {
        return new ModuleAction(actionType, source);
    }

    public ActionType getActionType() {
        return actionType;
    }

    public Object getSource() {
        return source;
    }

    public Object getData(ActionParam param) {
        return data.get(param);
    }

    public void setData(ActionParam param, Object value) {
        data.put(param, value);
    }
}
