// Stand-in for the ERP platform: what a bean asks of the open view; each is recorded on it.
package com.zaldator.web;

import com.zaldator.bean.view.ViewController;
import com.zaldator.web.config.CawDialog;

import javax.faces.component.UIComponent;

public class WebUtil {
    private static volatile ViewController current;

    public static ViewController getViewController() {
        return current;
    }

    public static void setViewController(ViewController controller) {
        current = controller;
    }

    public static UIComponent findComponent(String id) {
        return current == null ? null : current.findComponent(id);
    }

    public static void update(String id) {
        current.getUpdates().add(id);
    }

    public static void focusComponent(String id) {
        current.setFocus(id);
    }

    public static void askif(String actionName, Object source, String message, String detail) {
        current.setQuestion(new String[] {actionName, message});
    }

    public static void showDialog(CawDialog dialog) {
        CawUi.openDialog(dialog, current);
    }
}
