// Stand-in for the ERP platform: global lookups (messages, modules, data dictionary, patterns, setting records).
package com.zaldator.core.share.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.zaldator.CawContext;
import com.zaldator.UserDto;
import com.zaldator.core.ejb.checker.BaseSettingChecker;
import com.zaldator.core.ejb.ds.CawDs;
import com.zaldator.core.ejb.eao.curd.SeReadParam;
import com.zaldator.core.ejb.eao.curd.action.CawEntityCurdAction;
import com.zaldator.core.share.app.App;
import com.zaldator.core.share.app.AppManager;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.meta.dd.DdColumn;
import com.zaldator.core.share.meta.dd.DdTable;
import com.zaldator.core.share.meta.mess.MessLib;
import com.zaldator.core.share.meta.module.Module;
import com.zaldator.core.share.meta.pattern.CawPattern;
import com.zaldator.core.share.util.JNDILocator;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class CawGlobal {
    private static JSONObject dd;

    public static String getMess(String key) {
        return MessLib.getMess(CawContext.getUser().getLang(), key);
    }

    public static Module getModule(String name) {
        for (App app : AppManager.getApps()) {
            for (Module module : app.getModules()) {
                if (module.getName().equals(name)) return module;
            }
        }
        return null;
    }

    public static UserDto getSysUser() {
        return new UserDto("admin", "en");
    }

    private static synchronized JSONObject dd() {
        if (dd == null) {
            try (InputStream in = CawGlobal.class.getResourceAsStream("/caw/dd.json")) {
                dd = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return dd;
    }

    public static DdTable getDDTable(String tableName) {
        JSONObject table = dd().getJSONObject("tables").getJSONObject(tableName);
        if (table == null) return null;
        DdTable ddTable = new DdTable();
        table.getJSONObject("column").forEach((name, col) -> ddTable.getColumn().put(name, ((JSONObject) col).toJavaObject(DdColumn.class)));
        return ddTable;
    }

    /**
     * The pattern of that name, of the class its "kind" names, or null for an unknown name.
     */
    public static CawPattern getPattern(String name) {
        JSONObject pattern = name == null ? null : dd().getJSONObject("patterns").getJSONObject(name);
        if (pattern == null) return null;
        try {
            Class<?> c = Class.forName(CawPattern.class.getPackage().getName() + "." + pattern.getString("kind"));
            return (CawPattern) pattern.toJavaObject(c);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Loads the module's one record and hands it to its checker's init.
     */
    public static void initEntity(String moduleName) {
        Module module = getModule(moduleName);
        SqlTable ids = CawDs.getSqlResult("select id from " + module.getMainTable() + " order by id limit 1");
        if (ids.size() == 0) return;
        try {
            CawEntityCurdAction curd = (CawEntityCurdAction) JNDILocator.getInstance().lookupEJB("CawEntityCurdAction", CawEntityCurdAction.class);
            SeReadParam param = new SeReadParam(moduleName);
            param.setEntityId(ids.getLong(1, "id"));
            BaseSettingChecker checker = (BaseSettingChecker) Class.forName(module.getChecker()).getDeclaredConstructor().newInstance();
            checker.init(curd.loadEntity(param).getEntity());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
