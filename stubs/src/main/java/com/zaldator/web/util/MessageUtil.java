// Stand-in for the ERP platform: messages posted on the open view.
package com.zaldator.web.util;

import com.zaldator.bean.view.ViewController;
import com.zaldator.core.share.message.CheckMsg;
import com.zaldator.web.WebUtil;

public class MessageUtil {

    public static String createMessage(CheckMsg msg) {
        return msg.toString();
    }

    public static void postMessage(String message) {
        ViewController vc = WebUtil.getViewController();
        if (vc != null) vc.getMessages().add(message);
    }

    public static void postHtmlMessage(String message, boolean isSticky, boolean isEscape) {
        postMessage(message);
    }
}
