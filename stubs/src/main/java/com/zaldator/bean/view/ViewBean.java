// Stand-in for the ERP platform: base of a view's bean.
package com.zaldator.bean.view;

import com.zaldator.web.ValueChangeEvent;
import com.zaldator.web.ViewActionEvent;

import java.io.Serializable;

public class ViewBean implements Serializable {
    private static final long serialVersionUID = 1L;

    protected ViewController controller;

    protected void initialized() {
    }

    public void actionPerformed(ViewActionEvent vae) {
    }

    public void dialogCallback(ViewActionEvent vae) {
    }

    public void valueChange(ValueChangeEvent vce) {
    }
}
