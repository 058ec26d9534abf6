/*
 * Portal debug screen bean that adds nothing of its own: every override just forwards to
 * RnbasePortalBean. Its behaviour is therefore that of the parent, under the managed-bean name
 * rnportalDebugBean.
 */
package com.zaldator.rnbase.bean.view.module;

import com.zaldator.bean.view.ModuleAction;
import com.zaldator.rnbase.bean.view.RnbasePortalBean;
import com.zaldator.web.LookupDecorateEvent;
import com.zaldator.web.ValidateEvent;
import com.zaldator.web.ValueChangeEvent;
import com.zaldator.web.ViewActionEvent;

import java.io.Serializable;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

/**
 * <pre>
 * 门户调试
 * </pre>
 */
@ManagedBean(name = "rnportalDebugBean")
@ViewScoped
public class RnPortalDebugBean extends RnbasePortalBean implements Serializable {
  private static final long serialVersionUID = 2562642923804563866L;

  @Override
  protected void initialized() {
    super.initialized();
  }

  /**
   * Each override keeps the parent's call unchanged, so code added before or after a super call
   * runs around the inherited portal handling at that hook.
   */
  @Override
  public void afterCreated(ModuleAction action) {
    super.afterCreated(action);
  }

  @Override
  public void afterRead(ModuleAction action) {
    super.afterRead(action);
  }

  @Override
  public boolean validateValue(ValidateEvent ve) {
    return super.validateValue(ve);
  }

  @Override
  public void valueChange(ValueChangeEvent vce) {
    super.valueChange(vce);
  }

  @Override
  public void actionPerformed(ViewActionEvent vae) {
    super.actionPerformed(vae);
  }

  @Override
  public void lookupParameter(LookupDecorateEvent event) {
    super.lookupParameter(event);
  }

  @Override
  public void dialogCallback(ViewActionEvent vae) {
    super.dialogCallback(vae);
  }

  @Override
  public void footerDefault(String tableName, int rowIndex) {
    super.footerDefault(tableName, rowIndex);
  }
}
