/*
 * Shared helpers for rnbase text and settings. getMessLangJson gathers one message in every active
 * language, and getI18nValueStr picks the localized value of a field from a table row. The portal
 * URL getters read configuration through getConfig and fall back to fixed defaults when unset.
 */
package com.zaldator.rnbase.share.util;

import com.alibaba.fastjson.JSONObject;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.core.share.meta.mess.MessInfo;
import com.zaldator.core.share.meta.mess.MessLib;
import com.zaldator.core.share.meta.mess.MyMessLang;
import com.zaldator.fde.Ec;
import com.zaldator.logging.CawLog;

import java.util.Map;

public class RnbaseUtil {

    /**
     * Builds one entry per non-expired language, keyed by the language key, holding MessLib's text
     * for messcode. Expired languages are skipped, so the object can be empty.
     */
    public static JSONObject getMessLangJson(String messcode) {
        JSONObject messJson = new JSONObject();
        MessInfo info = MessLib.getMessInfo();
        Map<String, MyMessLang> langs = info.getLangs();
        for (MyMessLang lang : langs.values()) {
            if (lang.isExpired()) {
                continue;
            }
            String langKey = lang.getKey();
            messJson.put(langKey, MessLib.getMess(langKey, messcode));
        }
        return messJson;
    }

    public static String getI18nValueStr(SqlTable table, String tableName, int rowIndex, String fieldPrefix, String fieldName, String thisLang) {
        return getI18nValueStr(table, tableName, rowIndex, fieldPrefix, fieldName, thisLang, false);
    }

    /**
     * Candidates are tried in order. For fieldName "desc", thisLang "en" and prefix "p_", it
     * checks column "desc_en", then "desc__lang", then key "desc_en" inside the JSON of column
     * "p_i18nField", and last the plain column "p_desc". The first two names carry no prefix.
     * Passing true for isSkipI18nCheck runs these lookups even when MessLib does not mark the
     * field as i18n, and a null table gives "".
     */
    public static String getI18nValueStr(SqlTable table, String tableName, int rowIndex, String fieldPrefix, String fieldName, String thisLang, boolean isSkipI18nCheck) {
        if (table == null) return "";
        // 如完全沒有對該field做i18n，則直接取值
        if (MessLib.isUseI18n(tableName, fieldName) || isSkipI18nCheck) {
            // 設定filed所對應的key (如： xxx_en )
            String fieldKey = fieldName + "_" + thisLang;
            // 如果是 fde i18n的 field，有著特定的field name，可以直接取值
            if (table.isFieldExist(fieldKey)) {
                return table.getValueStr(rowIndex, fieldKey);
            } else if (table.isFieldExist(fieldName + "__lang")) {
                return table.getValueStr(rowIndex, fieldName + "__lang");
            }
            // 如果是非fde i18n的val，需要從(i18nField)內來讀取valStr
            else if (table.isFieldExist(fieldPrefix + "i18nField")) {
                //從 i18nField 內取值
                String i18nFieldStr = table.getString(rowIndex, fieldPrefix + "i18nField");
                if (StringLib.isNotEmpty(i18nFieldStr)) {
                    try {
                        JSONObject i18nJObj = JSONObject.parseObject(i18nFieldStr);
                        if (i18nJObj != null) {
                            // A parsed object without the key gives "" instead of the plain
                            // column. An empty i18nField, a null parse result or a parse error
                            // falls through to the plain column.
                            if (!i18nJObj.containsKey(fieldKey)) {
                                return "";
                            }
                            return i18nJObj.getString(fieldKey);
                        }
                    } catch (Exception e) {
                        CawLog.logException(e);
                    }

                }
            }
        }
        //如果本來就沒有i18n，或者是無法從i18nField上取值，就直接呼叫原始字串
        return table.getValueStr(rowIndex, fieldPrefix + fieldName);

    }

    /**
     * An unset or empty setting gives the built-in default address; the client URL getter below
     * works the same way with its own key.
     */
    public static String getPortalServerUrl() {
        String url = ConvertLib.toString(getConfig("caw.rnbase.portal.ServerUrl"));
        if (StringLib.isEmpty(url)) {
            url = "https://portal-api.example";
        }
        return url;
    }

    public static String getPortalClientUrl() {
        String url = ConvertLib.toString(getConfig("caw.rnbase.portal.ClientUrl"));
        if (StringLib.isEmpty(url)) {
            url = "https://portal.example";
        }
        return url;
    }

    /**
     * Turns a null from Ec.c into "", so callers only need an emptiness test.
     */
    public static String getConfig(String key) {
        String value = Ec.c(key);
        if (value == null) {
            return "";
        } else {
            return value;
        }
    }

}
