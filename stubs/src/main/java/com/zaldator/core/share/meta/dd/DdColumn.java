// Stand-in for the ERP platform: a column of the data dictionary.
package com.zaldator.core.share.meta.dd;

public class DdColumn {
    private String name;
    private String type;
    private String defPattern;
    private String mess;
    private boolean sys;
    private boolean buildin;
    private boolean skipLookup;
    private boolean i18n;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDefPattern() {
        return defPattern;
    }

    public void setDefPattern(String defPattern) {
        this.defPattern = defPattern;
    }

    public String getMess() {
        return mess;
    }

    public void setMess(String mess) {
        this.mess = mess;
    }

    public boolean isSys() {
        return sys;
    }

    public void setSys(boolean sys) {
        this.sys = sys;
    }

    public boolean isBuildin() {
        return buildin;
    }

    public void setBuildin(boolean buildin) {
        this.buildin = buildin;
    }

    public boolean isSkipLookup() {
        return skipLookup;
    }

    public void setSkipLookup(boolean skipLookup) {
        this.skipLookup = skipLookup;
    }

    public boolean isI18n() {
        return i18n;
    }

    public void setI18n(boolean i18n) {
        this.i18n = i18n;
    }
}
