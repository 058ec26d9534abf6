// Stand-in for the ERP platform: a module of an app's descriptor.
package com.zaldator.core.share.meta.module;

import java.util.ArrayList;
import java.util.List;

public class Module {
    private String name;
    private String mainTable;
    private List<String> footers = new ArrayList<>();
    private String checker;
    private String bean;
    private String view;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMainTable() {
        return mainTable;
    }

    public void setMainTable(String mainTable) {
        this.mainTable = mainTable;
    }

    public List<String> getFooters() {
        return footers;
    }

    public void setFooters(List<String> footers) {
        this.footers = footers;
    }

    public String getChecker() {
        return checker;
    }

    public void setChecker(String checker) {
        this.checker = checker;
    }

    public String getBean() {
        return bean;
    }

    public void setBean(String bean) {
        this.bean = bean;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }
}
