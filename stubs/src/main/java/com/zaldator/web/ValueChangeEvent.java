// Stand-in for the ERP platform: a value changed on a component.
package com.zaldator.web;

import javax.faces.component.UIComponent;

public class ValueChangeEvent {
    private final UIComponent component;
    private final Object oldValue;
    private final Object newValue;

    public ValueChangeEvent(UIComponent component, Object oldValue, Object newValue) {
        this.component = component;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public UIComponent getComponent() {
        return component;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
