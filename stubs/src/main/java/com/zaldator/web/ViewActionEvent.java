// Stand-in for the ERP platform: an action fired on a view, or a dialog handed back.
package com.zaldator.web;

import javax.faces.component.UIComponent;

public class ViewActionEvent {
    private final Object source;
    private final UIComponent component;
    private final String actionCommand;

    public ViewActionEvent(Object source, UIComponent component, String actionCommand) {
        this.source = source;
        this.component = component;
        this.actionCommand = actionCommand;
    }

    public Object getSource() {
        return source;
    }

    public UIComponent getComponent() {
        return component;
    }

    public String getActionCommand() {
        return actionCommand;
    }
}
