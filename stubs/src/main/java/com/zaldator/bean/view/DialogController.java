// Stand-in for the ERP platform: an open dialog; closing it hands the dialog to its opener's dialogCallback.
package com.zaldator.bean.view;

import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.WebUtil;
import com.zaldator.web.config.CawDialog;
import com.zaldator.web.config.DialogObject;

public class DialogController extends ViewController {
    private final CawDialog dialog;
    private final ViewController opener;

    public DialogController(CawDialog dialog, ViewController opener) {
        this.dialog = dialog;
        this.opener = opener;
    }

    public CawDialog getCawDialog() {
        return dialog;
    }

    public Object getParam(String name) {
        return dialog.getParams().get(name);
    }

    public void closeDialog(DialogObject.DialogStatus status, Object result) {
        DialogObject returnObject = new DialogObject(status, result);
        if (getBean() instanceof DialogViewListener && !((DialogViewListener) getBean()).beforeClose(returnObject)) return;
        dialog.setReturn(returnObject);
        opener.setDialog(null);
        WebUtil.setViewController(opener);
        opener.getBean().dialogCallback(new ViewActionEvent(dialog, null, dialog.getDialogName()));
    }
}
