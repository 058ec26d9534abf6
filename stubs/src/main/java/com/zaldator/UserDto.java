// Stand-in for the ERP platform: the user of the current call.
package com.zaldator;

import java.io.Serializable;

public class UserDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String code;
    private final String lang;

    public UserDto(String code, String lang) {
        this.code = code;
        this.lang = lang;
    }

    public String getCode() {
        return code;
    }

    public String getLang() {
        return lang;
    }
}
