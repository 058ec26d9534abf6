// Stand-in for the ERP platform: an error code with its message key.
package com.zaldator.core.share.message;

public interface ICawMsg {

    String name();

    String getInfo();

    String getMsgKey();
}
