// Stand-in for the ERP platform: an option of a list.
package com.zaldator.ui.component;

public interface OptionItem {

    String getLabel();

    Object getValue();
}
