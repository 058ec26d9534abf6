// Stand-in for the ERP platform: a button that selects one of its options.
package com.zaldator.ui.component.buttonselect;

import com.zaldator.ui.component.CawComponent;

import java.util.ArrayList;
import java.util.List;

public class ButtonSelect extends CawComponent {
    private final List<BtnSelectOption> allOptions = new ArrayList<>();

    public List<BtnSelectOption> getAllOptions() {
        return allOptions;
    }
}
