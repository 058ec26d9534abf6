// Stand-in for the ERP platform: runs scripts on the open view's page (recorded there).
package com.zaldator.ui.application;

import com.zaldator.bean.view.ViewController;
import com.zaldator.web.WebUtil;

public class FacesAssistant {
    private final ViewController controller;

    private FacesAssistant(ViewController controller) {
        this.controller = controller;
    }

    public static FacesAssistant getCurrentInstance() {
        return new FacesAssistant(WebUtil.getViewController());
    }

    public void execute(String script) {
        if (controller != null) controller.getScripts().add(script);
    }
}
