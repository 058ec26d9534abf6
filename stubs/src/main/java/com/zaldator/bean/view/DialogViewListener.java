// Stand-in for the ERP platform: a dialog bean asked before its dialog closes.
package com.zaldator.bean.view;

import com.zaldator.web.config.DialogObject;

public interface DialogViewListener {

    boolean beforeClose(DialogObject returnObject);
}
