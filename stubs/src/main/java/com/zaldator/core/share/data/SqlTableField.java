// Stand-in for the ERP platform: a column of a SqlTable.
package com.zaldator.core.share.data;

import java.io.Serializable;

public class SqlTableField implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String className;

    public SqlTableField() {
    }

    public SqlTableField(String name, Class<?> type) {
        this.name = name;
        this.className = type == null ? "" : type.getName();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
