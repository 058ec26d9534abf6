// Stand-in for the ERP platform: the console that plays the platform's UI for the app's screens, one command a line.
package com.zaldator.core.server;

import com.zaldator.bean.view.DialogController;
import com.zaldator.bean.view.ModuleController;
import com.zaldator.bean.view.ViewController;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.data.SqlTableField;
import com.zaldator.ui.component.CawComponent;
import com.zaldator.ui.component.OptionItem;
import com.zaldator.ui.component.buttonselect.BtnSelectOption;
import com.zaldator.ui.component.buttonselect.ButtonSelect;
import com.zaldator.ui.component.form.button.CommandButton;
import com.zaldator.ui.config.BtnSelectItem;
import com.zaldator.web.CawUi;
import com.zaldator.web.component.edittable.EditTable;
import com.zaldator.web.component.edittable.interfaces.TableActionListener;
import com.zaldator.web.config.DialogObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.component.UIComponent;

public class CawConsole {
    private static final String HELP = String.join("\n",
            "open <module> [beId]          open a module screen (rnportal, rnportalSetting) for a business entity",
            "read <id>                     read a record",
            "set <field> <value...>        set a main-data field; in a dialog, its input of that id",
            "addrow <table>                add a footer row",
            "cell <table> <row> <column> <value...>  set a footer cell",
            "fire <id|action> [row]        fire a button or action; with a row, a table's row action",
            "yes | no | ok                 answer the open question, or press the open dialog's ok / quit button",
            "save | delete                 save or delete the record",
            "lookup <table>                run a lookup",
            "show [main|footers|vars|messages|view|dialog]  show the screen (all parts without an argument)",
            "help");

    private final InputStream in;
    private final PrintStream out;
    private ModuleController screen;
    private int shownMessages;

    public CawConsole(InputStream in, PrintStream out) {
        this.in = in;
        this.out = out;
    }

    /**
     * Reads commands until the end of input.
     */
    public void run() throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        out.println("console ready; type help");
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            try {
                execute(line.split("\\s+", 5));
                if (screen != null) news();
            } catch (Exception e) {
                out.println("error: " + (e.getMessage() == null ? e : e.getMessage()));
            }
        }
        out.println("end of input; the server keeps running");
    }

    private void execute(String[] a) {
        if (a[0].equals("help")) {
            out.println(HELP);
            return;
        }
        if (a[0].equals("open")) {
            screen = CawUi.openModule(a[1], a.length > 2 ? Long.parseLong(a[2]) : 1);
            shownMessages = 0;
            out.println("opened " + a[1] + ", record " + screen.getId());
            return;
        }
        if (screen == null) throw new IllegalStateException("open a module first");
        ViewController top = CawUi.top(screen);
        String rest = a.length > 2 ? String.join(" ", java.util.Arrays.copyOfRange(a, 2, a.length)) : "";
        switch (a[0]) {
            case "read" -> screen.readRecord(Long.parseLong(a[1]));
            case "set" -> {
                if (top instanceof DialogController) top.setVariable(a[1], rest);
                else CawUi.setField(screen, a[1], rest);
            }
            case "addrow" -> out.println("row " + CawUi.addRow(screen, a[1]));
            case "cell" -> CawUi.setCell(screen, a[1], Integer.parseInt(a[2]), a[3], a.length > 4 ? a[4] : "");
            case "fire" -> {
                if (a.length > 2) CawUi.fireRow(top, a[1], Integer.parseInt(a[2]));
                else CawUi.fire(top, a[1]);
            }
            case "yes", "no", "ok" -> answer(top, a[0]);
            case "save" -> CawUi.save(screen);
            case "delete" -> CawUi.delete(screen);
            case "lookup" -> printTable(a[1], CawUi.lookup(screen, a[1]));
            case "show" -> show(a.length > 1 ? a[1] : "all");
            default -> throw new IllegalArgumentException("unknown command " + a[0] + "; type help");
        }
    }

    private void answer(ViewController top, String word) {
        if (top.getQuestion() != null) {
            CawUi.answer(top, DialogObject.DialogStatus.valueOf(word.toUpperCase()));
        } else if (top instanceof DialogController) {
            CawUi.fire(top, word.equals("no") ? "btn_quit" : "btn_ok");
        } else {
            throw new IllegalStateException("nothing to answer");
        }
    }

    /**
     * What the last command posted, asked or opened.
     */
    private void news() {
        for (; shownMessages < screen.getMessages().size(); shownMessages++) {
            out.println("message: " + screen.getMessages().get(shownMessages));
        }
        ViewController top = CawUi.top(screen);
        if (top.getQuestion() != null) out.println("question: " + top.getQuestion()[1] + " (yes/no)");
        if (top instanceof DialogController) out.println("dialog open: " + ((DialogController) top).getCawDialog().getPath() + " (show dialog)");
    }

    private void show(String part) {
        boolean all = part.equals("all");
        if (all || part.equals("main")) printTable(screen.getModule().getMainTable(), screen.getEntity().getMainData());
        if (all || part.equals("footers")) screen.getEntity().getSubDatas().forEach(this::printTable);
        if (all || part.equals("view")) printView(screen);
        if (all || part.equals("vars")) printVars(screen, "");
        if (all || part.equals("messages")) screen.getMessages().forEach(m -> out.println("message: " + m));
        ViewController top = CawUi.top(screen);
        if ((all || part.equals("dialog")) && top instanceof DialogController) {
            out.println("dialog " + ((DialogController) top).getCawDialog().getPath());
            printVars(top, "  ");
            printView(top);
        }
    }

    private void printVars(ViewController vc, String indent) {
        vc.getVariables().forEach((k, v) -> {
            if (!k.equals("cawTableModel")) out.println(indent + "var " + k + " = " + v);
        });
    }

    /**
     * Each component the view shows a value of: a main-data field, or its bean's property named in #{bean.property};
     * a button select's options, and the choices its table model's listeners give for a table column.
     */
    private void printView(ViewController vc) {
        for (UIComponent c : vc.getComponents().values()) {
            CawComponent component = (CawComponent) c;
            StringBuilder sb = new StringBuilder();
            SqlTable rows = null;
            if (component.getField() != null) sb.append(" = ").append(component.getValue());
            for (Map.Entry<String, String> attr : component.getViewAttributes().entrySet()) {
                Object value = evaluate(vc, attr.getValue());
                if (value instanceof SqlTable) {
                    rows = (SqlTable) value;
                    printTable(component.getId(), rows);
                } else if (value != null) {
                    sb.append(' ').append(attr.getKey()).append("=\"").append(value).append('"');
                }
            }
            if (component instanceof CommandButton && ((CommandButton) component).isDisabled()) sb.append(" disabled");
            Object style = component.getAttributes().get("style-button");
            if (style != null && !style.toString().isEmpty()) sb.append(" style-button=\"").append(style).append('"');
            if (component instanceof ButtonSelect) {
                for (BtnSelectOption option : ((ButtonSelect) component).getAllOptions()) {
                    sb.append("\n  option ").append(option.getValue());
                    if (option instanceof BtnSelectItem item) {
                        sb.append(' ').append(item.getLabel());
                        if (!item.getStyle().isEmpty()) sb.append(" style=\"").append(item.getStyle()).append('"');
                    }
                }
            }
            if (component instanceof EditTable table) {
                if (rows == null && vc instanceof ModuleController) rows = ((ModuleController) vc).getEntity().getSubDatas().get(table.getTableName());
                int row = rows != null && rows.size() > 0 ? 1 : 0;
                List<TableActionListener> listeners = CawUi.tableModels(vc).get(table.getTableName()).getListeners();
                for (String column : table.getColumns().keySet()) {
                    for (TableActionListener listener : listeners) {
                        List<OptionItem> options = listener.getComboOption(table.getTableName(), row, column);
                        if (options == null || options.isEmpty()) continue;
                        sb.append("\n  column ").append(column).append(" choices:");
                        options.forEach(o -> sb.append(' ').append(o.getValue()).append(" (").append(o.getLabel()).append(')'));
                    }
                }
            }
            if (sb.length() > 0) out.println("view " + component.getId() + sb);
        }
    }

    private static Object evaluate(ViewController vc, String expression) {
        Matcher m = Pattern.compile("^#\\{(\\w+)\\.(\\w+)}$").matcher(expression);
        if (!m.matches()) return null;
        try {
            String prop = m.group(2);
            Method getter = vc.getBean().getClass().getMethod("get" + Character.toUpperCase(prop.charAt(0)) + prop.substring(1));
            return getter.invoke(vc.getBean());
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private void printTable(String name, SqlTable table) {
        out.println(name + " (" + table.size() + " rows)");
        for (int i = 1; i <= table.size(); i++) {
            StringBuilder sb = new StringBuilder("  " + i + ":");
            for (SqlTableField field : table.getFields()) {
                String value = table.getString(i, field.getName());
                if (!value.isEmpty()) sb.append(' ').append(field.getName()).append('=').append(value.length() > 60 ? value.substring(0, 57) + "..." : value);
            }
            out.println(sb);
        }
    }
}
