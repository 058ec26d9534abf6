// Stand-in for the ERP platform: entity CRUD of the descriptors' modules, running their checkers.
package com.zaldator.core.ejb.eao.curd.action;

import com.zaldator.core.ejb.checker.base.CheckRange;
import com.zaldator.core.ejb.checker.base.CheckType;
import com.zaldator.core.ejb.checker.base.EntityCheck;
import com.zaldator.core.ejb.ds.CawDs;
import com.zaldator.core.ejb.ds.MacQuery;
import com.zaldator.core.ejb.eao.curd.SeCreateParam;
import com.zaldator.core.ejb.eao.curd.SeDeleteParam;
import com.zaldator.core.ejb.eao.curd.SeParam;
import com.zaldator.core.ejb.eao.curd.SeReadParam;
import com.zaldator.core.ejb.eao.curd.SeSaveParam;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.data.SqlTableField;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.message.CheckMsg;
import com.zaldator.core.share.message.CheckResult;
import com.zaldator.core.share.message.EntityResult;
import com.zaldator.core.share.meta.module.Module;
import com.zaldator.core.share.server.CawGlobal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;

@Stateless(name = "CawEntityCurdAction")
public class CawEntityCurdAction {

    public EntityResult loadEntity(SeReadParam param) {
        Module module = module(param);
        SqlTable main = select(module.getMainTable(), "id", param.getEntityId());
        if (main.size() == 0) return new EntityResult(null);
        SqlEntity entity = new SqlEntity(module.getMainTable());
        entity.setMainData(main);
        for (String footer : module.getFooters()) {
            entity.getSubDatas().put(footer, select(footer, "hId", param.getEntityId()));
        }
        return new EntityResult(entity);
    }

    public EntityResult createEntity(SeCreateParam param) {
        Module module = module(param);
        SqlEntity entity = new SqlEntity(module.getMainTable());
        entity.setMainData(select(module.getMainTable(), "id", -1));
        entity.getMainData().addRow();
        for (String footer : module.getFooters()) {
            entity.getSubDatas().put(footer, select(footer, "hId", -1));
        }
        return new EntityResult(entity);
    }

    /**
     * Saves main row and footers; BEFORE checks that do not pass stop the write.
     */
    public CheckResult updateEntity(SeSaveParam param) {
        Module module = module(param);
        SqlEntity entity = param.getSqlEntity();
        if (param.getEntityId() == 0) param.setEntityId(entity.getMainData().getLong(1, "id"));
        CheckResult result = new CheckResult();
        if (!check(module, CheckType.SAVE, CheckRange.BEFORE, param, result)) return result;

        long id = write(module.getMainTable(), columns(module.getMainTable()), entity.getMainData(), 1, param.getEntityId(), 0);
        entity.getMainData().setLong(1, "id", id);
        for (String footer : module.getFooters()) {
            SqlTable table = entity.getData(footer);
            List<SqlTableField> columns = columns(footer);
            CawDs.getSqlResult("delete from " + footer + " where hId = " + id);
            for (int i = 1; table != null && i <= table.size(); i++) {
                table.setLong(i, "id", write(footer, columns, table, i, 0, id));
            }
        }
        param.setEntityId(id);
        result.setEntityId(id);
        check(module, CheckType.SAVE, CheckRange.AFTER, param, result);
        return result;
    }

    public CheckResult deleteEntity(SeDeleteParam param) {
        Module module = module(param);
        CheckResult result = new CheckResult();
        if (!check(module, CheckType.DELETE, CheckRange.BEFORE, param, result)) return result;
        CawDs.getSqlResult("delete from " + module.getMainTable() + " where id = " + param.getEntityId());
        for (String footer : module.getFooters()) {
            CawDs.getSqlResult("delete from " + footer + " where hId = " + param.getEntityId());
        }
        result.setEntityId(param.getEntityId());
        check(module, CheckType.DELETE, CheckRange.AFTER, param, result);
        return result;
    }

    private Module module(SeParam param) {
        Module module = CawGlobal.getModule(param.getModuleName());
        if (module == null) throw new IllegalArgumentException("no module " + param.getModuleName());
        return module;
    }

    private SqlTable select(String table, String keyField, long key) {
        MacQuery query = new MacQuery("select * from " + table + " where " + keyField + " = :key order by id");
        query.addParam("key", key);
        return CawDs.getSqlResult(query);
    }

    /**
     * Inserts (id 0) or updates one row with the columns the table has and the row sets; returns its id.
     */
    private List<SqlTableField> columns(String tableName) {
        return select(tableName, "id", -1).getFields();
    }

    private long write(String tableName, List<SqlTableField> columns, SqlTable data, int row, long id, long hId) {
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();
        Map<String, Object> params = new HashMap<>();
        for (SqlTableField field : columns) {
            String name = field.getName();
            if (name.equals("lastModifyDate")) {
                values.add("now()");
            } else if (name.equals("hId") || (!name.equals("id") && data.isFieldExist(name) && data.getValue(row, name) != null)) {
                values.add(":" + name);
                params.put(name, name.equals("hId") ? hId : data.getValue(row, name));
            } else {
                continue;
            }
            names.add("`" + name + "`");
        }
        String sql;
        if (id == 0) {
            sql = "insert into " + tableName + " (" + String.join(", ", names) + ") values ("
                    + String.join(", ", values) + "); select last_insert_id() as id";
        } else {
            List<String> sets = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) sets.add(names.get(i) + " = " + values.get(i));
            sql = "update " + tableName + " set " + String.join(", ", sets) + " where id = " + id + "; select " + id + " as id";
        }
        MacQuery query = new MacQuery(sql);
        params.forEach(query::addParam);
        return CawDs.getSqlResult(query).getLong(1, "id");
    }

    /**
     * Runs the module checker's checks of this type and range in checkOrder; false when a BEFORE check fails.
     */
    private boolean check(Module module, CheckType type, CheckRange range, SeParam param, CheckResult result) {
        if (module.getChecker() == null) return true;
        try {
            Class<?> checkerClass = Class.forName(module.getChecker(), true, CawEntityCurdAction.class.getClassLoader());
            Object checker = checkerClass.getDeclaredConstructor().newInstance();
            List<Method> methods = new ArrayList<>();
            for (Method m : checkerClass.getMethods()) {
                EntityCheck ec = m.getAnnotation(EntityCheck.class);
                if (ec != null && ec.type() == type && ec.range() == range) methods.add(m);
            }
            methods.sort(Comparator.comparingInt(m -> m.getAnnotation(EntityCheck.class).checkOrder()));
            for (Method m : methods) {
                CheckMsg msg = (CheckMsg) m.invoke(checker, param);
                if (msg != null) {
                    result.getMsgs().add(msg);
                    if (!msg.isPass() && range == CheckRange.BEFORE) return false;
                }
            }
            return true;
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
