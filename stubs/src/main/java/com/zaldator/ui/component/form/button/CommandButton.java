// Stand-in for the ERP platform: a button.
package com.zaldator.ui.component.form.button;

import com.zaldator.ui.component.CawComponent;

public class CommandButton extends CawComponent {
    private boolean readonly;
    private boolean disabled;

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
