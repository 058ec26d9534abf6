// Stand-in for the ERP platform: how a dialog closed, and what it returns.
package com.zaldator.web.config;

public class DialogObject {

    public enum DialogStatus {
        YES, NO, OK, CANCEL
    }

    private final DialogStatus status;
    private final Object result;

    public DialogObject(DialogStatus status, Object result) {
        this.status = status;
        this.result = result;
    }

    public DialogStatus getStatus() {
        return status;
    }

    public Object getResult() {
        return result;
    }
}
