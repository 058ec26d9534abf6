// Stand-in for the ERP platform: opens module screens and dialogs from the app's views and passes the user's input to their beans.
package com.zaldator.web;

import com.zaldator.bean.dto.ToolbarStatus;
import com.zaldator.bean.view.DialogController;
import com.zaldator.bean.view.ModuleAction;
import com.zaldator.bean.view.ModuleBean;
import com.zaldator.bean.view.ModuleController;
import com.zaldator.bean.view.ViewBean;
import com.zaldator.bean.view.ViewController;
import com.zaldator.core.ejb.ds.CawDs;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.lib.CawLib;
import com.zaldator.core.share.lib.ClassLib;
import com.zaldator.core.share.meta.module.Module;
import com.zaldator.core.share.meta.search.FormatCond;
import com.zaldator.core.share.meta.search.StParameter;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.ui.component.CawComponent;
import com.zaldator.ui.component.buttonselect.ButtonSelect;
import com.zaldator.ui.component.form.button.CommandButton;
import com.zaldator.ui.component.form.inputcombo.InputCombo;
import com.zaldator.ui.config.BtnSelectItem;
import com.zaldator.ui.config.Option;
import com.zaldator.web.component.edittable.EditTable;
import com.zaldator.web.component.edittable.EditTableModel;
import com.zaldator.web.component.edittable.entity.TableAction;
import com.zaldator.web.component.edittable.interfaces.TableActionListener;
import com.zaldator.web.config.CawDialog;
import com.zaldator.web.config.DialogObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.bean.ManagedBean;
import javax.faces.component.UIComponent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CawUi {
    private static final Pattern BEAN_EL = Pattern.compile("#\\{(\\w+)\\.");
    private static Map<String, Class<?>> managedBeans;

    /**
     * Opens a module screen as the platform does: bean initialized(), then read the id it set, or create.
     */
    public static ModuleController openModule(String moduleName, long beId) {
        Module module = CawGlobal.getModule(moduleName);
        if (module == null) throw new IllegalArgumentException("no module " + moduleName);
        ModuleController mc = new ModuleController(module, beId);
        mc.setVariable("ToolbarStatus", new ToolbarStatus());
        buildView(mc, module.getView(), module.getMainTable());
        mc.setBean(newBean(module.getBean()));
        WebUtil.setViewController(mc);
        mc.initBean();
        if (mc.getId() != 0) {
            mc.readRecord(mc.getId());
        } else {
            mc.excuteModuleAction(ModuleAction.getAction(ModuleAction.ActionType.create, mc));
        }
        return mc;
    }

    public static DialogController openDialog(CawDialog dialog, ViewController opener) {
        DialogController dc = new DialogController(dialog, opener);
        String beanName = buildView(dc, dialog.getPath().replace(".faces", ".xhtml"), null);
        dc.setBean(newBean(beanName));
        opener.setDialog(dc);
        WebUtil.setViewController(dc);
        dc.getELContext().enterLambdaScope(dialog.getParams());
        dc.initBean();
        WebUtil.setViewController(opener);
        return dc;
    }

    /**
     * The view that takes the user's input: the innermost open dialog of the screen.
     */
    public static ViewController top(ViewController screen) {
        ViewController vc = screen;
        while (vc.getDialog() != null) vc = vc.getDialog();
        WebUtil.setViewController(vc);
        return vc;
    }

    /**
     * Fires the action of a component (its action attribute, else its id), or an action of that name.
     */
    public static void fire(ViewController vc, String idOrAction) {
        CawComponent component = (CawComponent) vc.findComponent(idOrAction);
        String action = component == null ? null : component.getViewAttributes().get("action");
        WebUtil.setViewController(vc);
        vc.getBean().actionPerformed(new ViewActionEvent(component, component, action == null ? idOrAction : action));
    }

    /**
     * Fires the action of a table component on one of its rows.
     */
    public static void fireRow(ViewController vc, String tableId, int row) {
        ((EditTable) vc.findComponent(tableId)).setCellRow(row);
        fire(vc, tableId);
    }

    /**
     * Answers the open question; the bean gets it back as a dialog of the asked action's name.
     */
    public static void answer(ViewController vc, DialogObject.DialogStatus status) {
        String[] question = vc.getQuestion();
        vc.setQuestion(null);
        CawDialog dialog = new CawDialog("askif", question[0]);
        dialog.setReturn(new DialogObject(status, null));
        WebUtil.setViewController(vc);
        vc.getBean().dialogCallback(new ViewActionEvent(dialog, null, question[0]));
    }

    /**
     * Sets a main-data field the way the page does, then hands the change to the bean.
     */
    public static void setField(ModuleController mc, String field, Object value) {
        UIComponent component = mc.findComponent(mc.getModule().getMainTable() + "_" + field);
        Object old = mc.getEntity().getMainData().getValue(1, field);
        mc.getEntity().getMainData().setValue(1, field, value);
        if (component != null) {
            WebUtil.setViewController(mc);
            mc.getBean().valueChange(new ValueChangeEvent(component, old, value));
        }
    }

    /**
     * Adds a row to a footer table, as its table component does.
     */
    public static int addRow(ModuleController mc, String tableName) {
        int row = mc.getEntity().getData(tableName).addRow();
        EditTable table = editTable(mc, tableName);
        table.setNewIndex(row);
        WebUtil.setViewController(mc);
        for (TableActionListener listener : tableModels(mc).get(tableName).getListeners()) {
            listener.afterAction(new TableAction(TableAction.ActionType.addRow, table));
        }
        return row;
    }

    /**
     * Sets a cell of a footer table, then hands the change to the bean.
     */
    public static void setCell(ModuleController mc, String tableName, int row, String column, Object value) {
        SqlTable data = mc.getEntity().getData(tableName);
        Object old = data.getValue(row, column);
        data.setValue(row, column, value);
        EditTable table = editTable(mc, tableName);
        table.setCellRow(row);
        table.setCellColumnName(column);
        WebUtil.setViewController(mc);
        mc.getBean().valueChange(new ValueChangeEvent(table, old, value));
    }

    private static EditTable editTable(ViewController vc, String tableName) {
        for (UIComponent component : vc.getComponents().values()) {
            if (component instanceof EditTable && tableName.equals(((EditTable) component).getTableName())) return (EditTable) component;
        }
        throw new IllegalArgumentException("no table " + tableName);
    }

    /**
     * Runs a lookup of a table's records with the conditions the bean adds.
     */
    public static SqlTable lookup(ModuleController mc, String tableName) {
        StParameter param = new StParameter(tableName);
        WebUtil.setViewController(mc);
        ((ModuleBean) mc.getBean()).lookupParameter(new LookupDecorateEvent(param));
        StringBuilder sql = new StringBuilder("select * from " + tableName + " where id != 0");
        for (FormatCond cond : param.getAppendConds()) sql.append(" and (").append(cond.getCondString()).append(')');
        return CawDs.getSqlResult(sql.toString());
    }

    public static void save(ModuleController mc) {
        WebUtil.setViewController(mc);
        mc.excuteModuleAction(ModuleAction.getAction(ModuleAction.ActionType.save, mc));
    }

    public static void delete(ModuleController mc) {
        WebUtil.setViewController(mc);
        mc.excuteModuleAction(ModuleAction.getAction(ModuleAction.ActionType.delete, mc));
    }

    @SuppressWarnings("unchecked")
    public static Map<String, EditTableModel> tableModels(ViewController vc) {
        return (Map<String, EditTableModel>) vc.getVariable("cawTableModel");
    }

    private static ViewBean newBean(String name) {
        try {
            return (ViewBean) managedBeans().get(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | NullPointerException e) {
            throw new IllegalArgumentException("no managed bean " + name, e);
        }
    }

    private static synchronized Map<String, Class<?>> managedBeans() {
        if (managedBeans == null) {
            Map<String, Class<?>> map = new LinkedHashMap<>();
            for (Class<?> c : ClassLib.getAnnotatedClasses(ManagedBean.class)) {
                map.put(c.getAnnotation(ManagedBean.class).name(), c);
            }
            managedBeans = map;
        }
        return managedBeans;
    }

    /**
     * Builds the components of a view file (each element with an id) and returns the managed bean it names.
     */
    private static String buildView(ViewController vc, String path, String mainTable) {
        File file = new File(CawLib.getConfig("caw.web.dir"), path);
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read view " + file, e);
        }
        Map<String, EditTableModel> tableModels = new LinkedHashMap<>();
        vc.setVariable("cawTableModel", tableModels);
        String beanName = null;
        NodeList nodes = doc.getElementsByTagName("*");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element el = (Element) nodes.item(i);
            for (int a = 0; a < el.getAttributes().getLength(); a++) {
                Matcher m = BEAN_EL.matcher(el.getAttributes().item(a).getNodeValue());
                if (beanName == null && m.find() && managedBeans().containsKey(m.group(1))) beanName = m.group(1);
            }
            String id = el.getAttribute("id");
            if (id.isEmpty()) continue;
            String tag = el.getTagName().substring(el.getTagName().indexOf(':') + 1);
            CawComponent component = newComponent(tag);
            component.setId(id);
            for (int a = 0; a < el.getAttributes().getLength(); a++) {
                component.getViewAttributes().put(el.getAttributes().item(a).getNodeName(), el.getAttributes().item(a).getNodeValue());
            }
            if (mainTable != null && id.startsWith(mainTable + "_") && vc instanceof ModuleController) {
                ModuleController mc = (ModuleController) vc;
                component.bind(() -> mc.getEntity() == null ? null : mc.getEntity().getMainData(), id.substring(mainTable.length() + 1));
            }
            if (component instanceof EditTable) {
                EditTable table = (EditTable) component;
                table.setTableName(el.getAttribute("table"));
                NodeList columns = el.getElementsByTagName("*");
                for (int c = 0; c < columns.getLength(); c++) {
                    Option column = new Option("tableColumn");
                    column.addAttribute("columnName", ((Element) columns.item(c)).getAttribute("name"));
                    column.addAttribute("label", ((Element) columns.item(c)).getAttribute("label"));
                    table.addOption(column);
                }
                tableModels.put(table.getTableName(), new EditTableModel());
            }
            if (component instanceof ButtonSelect) {
                SqlTable depts = CawDs.getSqlResult("select id, code from dept order by id");
                for (int r = 1; r <= depts.size(); r++) {
                    ((ButtonSelect) component).getAllOptions().add(new BtnSelectItem(depts.getLong(r, "id"), depts.getString(r, "code")));
                }
            }
            vc.getComponents().put(id, component);
        }
        return beanName;
    }

    private static CawComponent newComponent(String tag) {
        switch (tag) {
            case "commandButton":
                return new CommandButton();
            case "inputCombo":
                return new InputCombo();
            case "buttonSelect":
                return new ButtonSelect();
            case "editTable":
                return new EditTable();
            default:
                return new CawComponent();
        }
    }
}
