// Stand-in for the ERP platform: languages from mymesslang, texts from the message files.
package com.zaldator.core.share.meta.mess;

import com.zaldator.core.ejb.ds.CawDs;
import com.zaldator.core.share.app.App;
import com.zaldator.core.share.app.AppManager;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.meta.dd.DdColumn;
import com.zaldator.core.share.meta.dd.DdTable;
import com.zaldator.core.share.server.CawGlobal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class MessLib {
    private static final Map<String, Properties> texts = new ConcurrentHashMap<>();

    public static MessInfo getMessInfo() {
        Map<String, MyMessLang> langs = new LinkedHashMap<>();
        SqlTable table = CawDs.getSqlResult("select * from mymesslang order by id");
        for (int i = 1; i <= table.size(); i++) {
            String key = table.getString(i, "code");
            langs.put(key, new MyMessLang(table.getLong(i, "id"), key, table.getString(i, "desc"),
                    table.getInteger(i, "isDefault") == 1, table.getInteger(i, "expired") == 1));
        }
        return new MessInfo(langs);
    }

    /**
     * The text of code in lang; a missing text gives the code.
     */
    public static String getMess(String lang, String code) {
        if (code == null) return "";
        return texts.computeIfAbsent(lang, MessLib::load).getProperty(code, code);
    }

    private static Properties load(String lang) {
        Properties props = new Properties();
        read(props, "caw/mess_" + lang + ".properties");
        for (App app : AppManager.getApps()) {
            read(props, app.getMess() + "_" + lang + ".properties");
        }
        return props;
    }

    private static void read(Properties props, String resource) {
        try (InputStream in = MessLib.class.getClassLoader().getResourceAsStream(resource)) {
            if (in != null) props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether the data dictionary marks the field as translated.
     */
    public static boolean isUseI18n(String tableName, String fieldName) {
        DdTable dd = CawGlobal.getDDTable(tableName);
        DdColumn col = dd == null ? null : dd.getColumn().get(fieldName);
        return col != null && col.isI18n();
    }
}
