/*
 * Backs a confirmation dialog that shows a translated message and a random number the user must
 * enter before confirming. initialized stores the message, the number under "keyword" and a
 * cleared error flag in the dialog controller's variables. actionPerformed later compares
 * "securcode" against "keyword" and either closes the dialog with YES or sets the flag, which
 * getInputStyle turns into a red border.
 */
package com.zaldator.rnbase.bean.view.dialog;

import com.zaldator.CawContext;
import com.zaldator.bean.view.DialogController;
import com.zaldator.bean.view.ViewBean;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.meta.mess.MessLib;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.WebUtil;
import com.zaldator.web.config.DialogObject;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

/**
 * <pre>
 * 消息弹窗
 * </pre>
 */
@ManagedBean(name = "rnbaseActionMsgBean")
@ViewScoped
public class RnbaseActionMsgBean extends ViewBean {
    private static final long serialVersionUID = 1L;

    public DialogController getController() {
        return (DialogController) controller;
    }

    @Override
    public void initialized() {

        getController().setVariable("isInputInvalid", Boolean.FALSE);

        // The "message" parameter is a message code, resolved in the current user's language.
        String messvalue = MessLib.getMess(CawContext.getUser().getLang(), ConvertLib.toString(getController().getParam("message")));
        getController().setVariable("message", messvalue);

        // Math.random() gives 0 up to just under 1, so the value handed to ConvertLib lies between
        // 1000 and just under 10000; for example, 0.5 gives 5500.
        int randInt = ConvertLib.toInteger((Math.random() * 9000) + 1000);
        getController().setVariable("keyword", randInt);

        WebUtil.focusComponent("btn_ok");

    }

    @Override
    public void actionPerformed(ViewActionEvent vae) {
        super.actionPerformed(vae);
        if (vae.getComponent().getId().equals("btn_ok")) {
            int securcode = ConvertLib.toInteger(getController().getVariable("securcode"));
            int keyword = ConvertLib.toInteger(getController().getVariable("keyword"));

            // A wrong entry keeps the dialog open, and re-rendering rnbaseActionMsg makes
            // getInputStyle run again with the flag now true.
            if (securcode == keyword) {
                getController().closeDialog(DialogObject.DialogStatus.YES, null);
            } else {
                getController().setVariable("isInputInvalid", Boolean.TRUE);
                WebUtil.update("rnbaseActionMsg");
            }

        } else if (vae.getComponent().getId().equals("btn_quit")) {
            getController().closeDialog(DialogObject.DialogStatus.NO, null);
        }
    }

    public String getInputStyle() {
        Boolean cond = (Boolean) getController().getVariable("isInputInvalid");
        if (cond) {
            return "width:120px; border-color: red;";
        } else {
            return "width:120px;";
        }
    }

}
