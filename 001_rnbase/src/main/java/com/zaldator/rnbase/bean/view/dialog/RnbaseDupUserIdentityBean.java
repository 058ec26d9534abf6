/*
 * Fills an EditTable with one column per field of a duplicate-user result that arrives as a JSON
 * string. initialized takes the CheckMsg from the EL lambda argument "message" and parses its JSON
 * into the table field. Then, for each field other than beId and id, it looks up the label code
 * and pattern in the data dictionary for "user" and calls newColumn. newColumn either reuses an
 * existing grid column, marking it as a non-system option field, or adds a new cached text column,
 * and in both cases it appends a Long field of that name to the table.
 */
package com.zaldator.rnbase.bean.view.dialog;

import com.alibaba.fastjson.JSON;
import com.zaldator.bean.view.ViewBean;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.data.SqlTableField;
import com.zaldator.core.share.message.CheckMsg;
import com.zaldator.core.share.meta.dd.DdColumn;
import com.zaldator.core.share.meta.dd.DdTable;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.logging.CawLog;
import com.zaldator.ui.config.Option;
import com.zaldator.ui.util.FacesUtil;
import com.zaldator.web.WebUtil;
import com.zaldator.web.component.edittable.EditTable;

import java.util.Map;

import javax.el.ELContext;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

/**
 * <pre>
 *  重复用户窗口
 * </pre>
 */
@ManagedBean(name = "rnbaseDupUserIdentity")
@ViewScoped
public class RnbaseDupUserIdentityBean extends ViewBean {
    private static final long serialVersionUID = 1L;

    private SqlTable table;

    @Override
    protected void initialized() {
        ELContext elc = FacesUtil.getContext().getELContext();
        // Anything other than a CheckMsg, including null, leaves the table and the grid untouched.
        Object message = elc.getLambdaArgument("message");

        if (message instanceof CheckMsg) {
            CheckMsg msg = (CheckMsg) message;
            try {
                SqlTable chkData = JSON.parseObject(msg.getJsonStr(), SqlTable.class);
                // If parsing yields null, table keeps its earlier value, which a setTable call may
                // have supplied.
                if (chkData != null) {
                    table = chkData;
                }

                EditTable eTable = (EditTable) WebUtil.findComponent("rnbaseDupUserIdentity");
                // 不显示 beId id 字段
                DdTable dd = CawGlobal.getDDTable("user");
                Map<String, DdColumn> cols = dd.getColumn();

                for (SqlTableField field : table.getFields()) {
                    String fieldname = field.getName();

                    if (fieldname.equals("beId") || fieldname.equals("id")) {
                        continue;
                    }

                    // Columns come from the user table's dictionary, so a field name missing from
                    // it makes col null and the next call drops into the catch below.
                    DdColumn col = cols.get(fieldname);

                    String messCode = col.getMess();
                    String pattern = col.getDefPattern();
                    // Every added column is edited as cawText, whatever the field's type.
                    String edittype = "cawText";
                    newColumn(eTable, fieldname, messCode, pattern, edittype);

                }
                return;

            } catch (Exception e) {
                // Any failure here is logged as an error, and the dialog opens with the columns
                // set up so far.
                CawLog.error(e);
            }
        }
    }

    public SqlTable getTable() {
        return table;
    }

    public void setTable(SqlTable table) {
        this.table = table;
    }

    /**
     * 为子表(条目数据表)一个字段的添加一个新列
     *
     * @param eTable
     *            关联的EditTable对象
     * @param columnName
     *            字段名
     * @param messCode
     *            字段翻译
     * @param pattern
     *            显示格式
     * @param edittype
     *            编辑类型
     */
    private void newColumn(EditTable eTable, String columnName, String messCode, String pattern, String edittype) {
        // An existing column keeps its own label, pattern and edit type; only sysColumn and
        // optionField are set on it.
        if (eTable.getColumn(columnName) != null) {
            eTable.getColumn(columnName).addAttribute("sysColumn", false);
            eTable.getColumn(columnName).addAttribute("optionField", true);
            getTable().addField(new SqlTableField(columnName, Long.class));

        } else {
            Option column = new Option("tableColumn");
            column.setCacheMode(true); // 缓存网格字段显示属性信息

            column.addAttribute("columnName", columnName);
            column.addAttribute("label", messCode);
            column.addAttribute("pattern", pattern);
            column.addAttribute("edittype", edittype);

            eTable.addOption(column);
            getTable().addField(new SqlTableField(columnName, Long.class));
        }
    }
}
