// Stand-in for the ERP platform: a styled option of a button select.
package com.zaldator.ui.config;

import com.zaldator.ui.component.buttonselect.BtnSelectOption;

public class BtnSelectItem implements BtnSelectOption {
    private final Object value;
    private final String label;
    private String style = "";

    public BtnSelectItem(Object value, String label) {
        this.value = value;
        this.label = label;
    }

    public Object getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}
