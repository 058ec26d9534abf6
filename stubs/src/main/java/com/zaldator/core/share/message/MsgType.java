// Stand-in for the ERP platform: message types.
package com.zaldator.core.share.message;

public enum MsgType {
    Info, Warning, Error
}
