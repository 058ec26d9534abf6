// Stand-in for the ERP platform: a combo box.
package com.zaldator.ui.component.form.inputcombo;

import com.zaldator.ui.component.CawComponent;

public class InputCombo extends CawComponent {
}
