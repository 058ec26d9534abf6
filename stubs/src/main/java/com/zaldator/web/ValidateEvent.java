// Stand-in for the ERP platform: a value to validate before it is taken.
package com.zaldator.web;

import javax.faces.component.UIComponent;

public class ValidateEvent {
    private final UIComponent component;
    private final Object value;

    public ValidateEvent(UIComponent component, Object value) {
        this.component = component;
        this.value = value;
    }

    public UIComponent getComponent() {
        return component;
    }

    public Object getValue() {
        return value;
    }
}
