// Stand-in for the ERP platform: builds check messages.
package com.zaldator.core.share.message;

public class CheckMsgLib {

    public static CheckMsg createMsg(ICawMsg error, String info) {
        CheckMsg msg = new CheckMsg();
        msg.setCode(error.name());
        msg.setInfo(info == null || info.isEmpty() ? error.getInfo() : info);
        return msg;
    }
}
