package com.zaldator.rnbase.share.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaldator.core.share.data.SqlTable;

import org.junit.jupiter.api.Test;

class RnbaseUtilTest {

    private static SqlTable row(String... fieldValues) {
        SqlTable table = new SqlTable();
        table.addRow();
        for (int i = 0; i < fieldValues.length; i += 2) {
            table.setString(1, fieldValues[i], fieldValues[i + 1]);
        }
        return table;
    }

    @Test
    void i18nValueLookupOrder() {
        // dept.desc is translated in the data dictionary
        SqlTable all = row("desc", "plain", "desc_en", "lang", "desc__lang", "dlang", "i18nField", "{\"desc_en\":\"json\"}");
        assertEquals("lang", RnbaseUtil.getI18nValueStr(all, "dept", 1, "", "desc", "en"));
        SqlTable noLang = row("desc", "plain", "desc__lang", "dlang", "i18nField", "{\"desc_en\":\"json\"}");
        assertEquals("dlang", RnbaseUtil.getI18nValueStr(noLang, "dept", 1, "", "desc", "en"));
        SqlTable json = row("desc", "plain", "i18nField", "{\"desc_en\":\"json\"}");
        assertEquals("json", RnbaseUtil.getI18nValueStr(json, "dept", 1, "", "desc", "en"));
        assertEquals("", RnbaseUtil.getI18nValueStr(json, "dept", 1, "", "desc", "tc"));
        assertEquals("plain", RnbaseUtil.getI18nValueStr(row("desc", "plain", "i18nField", ""), "dept", 1, "", "desc", "en"));
        assertEquals("", RnbaseUtil.getI18nValueStr(null, "dept", 1, "", "desc", "en"));
    }

    @Test
    void untranslatedFieldTakesPlainValueUnlessCheckSkipped() {
        SqlTable table = row("code", "plain", "code_en", "lang");
        assertEquals("plain", RnbaseUtil.getI18nValueStr(table, "dept", 1, "", "code", "en"));
        assertEquals("lang", RnbaseUtil.getI18nValueStr(table, "dept", 1, "", "code", "en", true));
    }
}
