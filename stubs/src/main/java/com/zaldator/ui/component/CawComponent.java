// Stand-in for the ERP platform: a component of a view; one with a field shows that field of the main data.
package com.zaldator.ui.component;

import com.zaldator.core.share.data.SqlTable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.faces.component.UIComponentBase;

public class CawComponent extends UIComponentBase {
    private Supplier<SqlTable> mainData;
    private String field;
    private final Map<String, String> viewAttributes = new LinkedHashMap<>();

    @Override
    public String getFamily() {
        return "caw";
    }

    public void bind(Supplier<SqlTable> mainData, String field) {
        this.mainData = mainData;
        this.field = field;
    }

    /**
     * The attributes the view file gives the component.
     */
    public Map<String, String> getViewAttributes() {
        return viewAttributes;
    }

    public String getField() {
        return field;
    }

    public Object getValue() {
        SqlTable table = mainData == null ? null : mainData.get();
        return table == null || table.size() == 0 ? null : table.getString(1, field);
    }
}
