// Stand-in for the ERP platform: an option of a combo box.
package com.zaldator.ui.component.form.inputcombo;

import com.zaldator.ui.component.OptionItem;

import java.io.Serializable;

public class ComboOption implements OptionItem, Serializable {
    private static final long serialVersionUID = 1L;

    private String label;
    private Object value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
