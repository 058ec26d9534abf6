// Stand-in for the ERP platform: faces helpers for the open view.
package com.zaldator.ui.util;

import com.zaldator.bean.view.ViewController;
import com.zaldator.ui.application.FacesAssistant;
import com.zaldator.web.WebUtil;

public class FacesUtil {

    public static FacesAssistant getAssistant() {
        return FacesAssistant.getCurrentInstance();
    }

    public static ViewController getContext() {
        return WebUtil.getViewController();
    }
}
