// Stand-in for the ERP platform: a language, a row of mymesslang.
package com.zaldator.core.share.meta.mess;

public class MyMessLang {
    private final long id;
    private final String key;
    private final String desc;
    private final boolean defLang;
    private final boolean expired;

    public MyMessLang(long id, String key, String desc, boolean defLang, boolean expired) {
        this.id = id;
        this.key = key;
        this.desc = desc;
        this.defLang = defLang;
        this.expired = expired;
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isDefLang() {
        return defLang;
    }

    public boolean isExpired() {
        return expired;
    }
}
