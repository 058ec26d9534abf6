/*
 * Module bean for the portal's basic settings, which form a single record. initialized points the
 * controller at the settings record id. After create, read or refresh, prepareData hides the
 * draft, old version and template toolbar buttons and remembers the loaded m18PassPhase.
 * beforeSave compares the current pass phrase with that value and stores the result as the
 * controller variable isChanged, which it also registers as a save action parameter.
 */
package com.zaldator.rnbase.bean.view.module;

import com.zaldator.bean.CawBeanUtil;
import com.zaldator.bean.dto.ToolbarStatus;
import com.zaldator.bean.view.ModuleAction;
import com.zaldator.bean.view.ModuleBean;
import com.zaldator.bean.view.ModuleController;
import com.zaldator.rnbase.share.dto.RnportalSetting;
import com.zaldator.rnbase.share.util.RnbasePortalUtil;
import com.zaldator.web.ValueChangeEvent;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

/**
 * <pre>
 * 基础配置
 * </pre>
 */
@ManagedBean(name = "rnportalSetting")
@ViewScoped
public class RnportalSettingBean extends ModuleBean {
    private static final long serialVersionUID = 1L;

    /**
     * Holds the pass phrase as loaded, the baseline that beforeSave compares against; it stays
     * empty until prepareData runs.
     */
    private String m18PassPhase = "";

    @Override
    public void initialized() {
        super.initialized();
        RnportalSetting rnportalSetting = RnbasePortalUtil.getRnportalSetting();
        ((ModuleController) controller).setId(rnportalSetting.getId());
    }

    @Override
    public void afterCreated(ModuleAction action) {
        super.afterCreated(action);
        prepareData(action);
    }

    @Override
    public void afterRead(ModuleAction action) {
        super.afterRead(action);
        prepareData(action);

    }

    @Override
    public void afterRefresh(ModuleAction action) {
        super.afterRead(action);
        prepareData(action);
    }

    public void prepareData(ModuleAction action) {
        // 隐藏草稿、旧版本及模板按钮
        ToolbarStatus ts = (ToolbarStatus) controller.getVariable("ToolbarStatus");
        // The ToolbarStatus variable may be absent, in which case only the pass phrase is
        // recorded.
        if (ts != null) {
            ts.getSaveAsDraft().setVisible(false);
            ts.getDraft().setVisible(false);
            ts.getOldVersion().setVisible(false);
            ts.getTemplate().setVisible(false);
        }
        m18PassPhase = getEntity().getMainData().getString(1, "m18PassPhase");
    }

    @Override
    public void valueChange(ValueChangeEvent vce) {
        super.valueChange(vce);
    }

    public void beforeSave(ModuleAction action) {
        // 如果配置修改，标记“isChanged”
        CawBeanUtil.addActionParamKey("isChanged", ModuleAction.ActionType.save);

        String passPhase = getEntity().getMainData().getString(1, "m18PassPhase");
        // For example, a loaded value "abc" and a current value "abd" give isChanged true, while
        // unchanged text gives false.
        controller.setVariable("isChanged", !passPhase.equals(m18PassPhase));
    }

}
