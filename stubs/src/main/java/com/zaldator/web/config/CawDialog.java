// Stand-in for the ERP platform: a dialog a bean opens, its view path, name, parameters and return.
package com.zaldator.web.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class CawDialog {
    private final String path;
    private final String dialogName;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private DialogObject returnObject;

    public CawDialog(String path, String dialogName) {
        this.path = path;
        this.dialogName = dialogName;
    }

    public void addParam(String name, Object value) {
        params.put(name, value);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public String getPath() {
        return path;
    }

    public String getDialogName() {
        return dialogName;
    }

    public DialogObject getReturn() {
        return returnObject;
    }

    public void setReturn(DialogObject returnObject) {
        this.returnObject = returnObject;
    }

    public DialogObject.DialogStatus getCloseStatus() {
        return returnObject == null ? null : returnObject.getStatus();
    }
}
