// Stand-in for the ERP platform: an option of a button select.
package com.zaldator.ui.component.buttonselect;

public interface BtnSelectOption {

    Object getValue();
}
