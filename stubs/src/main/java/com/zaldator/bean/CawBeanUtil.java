// Stand-in for the ERP platform: bean helpers.
package com.zaldator.bean;

import com.zaldator.bean.view.ModuleAction;
import com.zaldator.bean.view.ModuleController;
import com.zaldator.web.WebUtil;

public class CawBeanUtil {

    /**
     * The module's action of this type passes the view variable of this name as a parameter.
     */
    public static void addActionParamKey(String key, ModuleAction.ActionType type) {
        ((ModuleController) WebUtil.getViewController()).addActionParamKey(key, type);
    }
}
