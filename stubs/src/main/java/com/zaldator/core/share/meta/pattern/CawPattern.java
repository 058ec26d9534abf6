// Stand-in for the ERP platform: a display pattern of the data dictionary.
package com.zaldator.core.share.meta.pattern;

public class CawPattern {
    private String code;
    private String type;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
