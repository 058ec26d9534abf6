// Stand-in for the ERP platform: the platform's own error codes.
package com.zaldator.core.share.message;

public enum CawError implements ICawMsg {
    FAILED_DELETE("delete failed"),
    FILE_NOT_EXISTS("file not exists"),
    FAILED_IO("io failed"),
    FAILED_CONNECT("connection failed");

    private final String info;

    CawError(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }

    public String getMsgKey() {
        return "core." + name();
    }
}
