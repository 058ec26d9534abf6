// Stand-in for the ERP platform: the languages in use.
package com.zaldator.core.share.meta.mess;

import java.util.Map;

public class MessInfo {
    private final Map<String, MyMessLang> langs;

    public MessInfo(Map<String, MyMessLang> langs) {
        this.langs = langs;
    }

    public Map<String, MyMessLang> getLangs() {
        return langs;
    }
}
