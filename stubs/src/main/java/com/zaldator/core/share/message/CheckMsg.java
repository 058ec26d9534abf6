// Stand-in for the ERP platform: a check message; it does not pass unless set so.
package com.zaldator.core.share.message;

import java.io.Serializable;

public class CheckMsg implements Serializable {
    private static final long serialVersionUID = 1L;

    private String code = "";
    private String info = "";
    private String info_desc = "";
    private String jsonStr = "";
    private boolean pass = false;
    private MsgType type = MsgType.Error;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo_desc() {
        return info_desc;
    }

    public void setInfo_desc(String info_desc) {
        this.info_desc = info_desc;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public MsgType getType() {
        return type;
    }

    public void setType(MsgType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type + " " + code + ": " + info + (info_desc.isEmpty() || info_desc.equals(info) ? "" : " (" + info_desc + ")");
    }
}
