// Stand-in for the ERP platform: an installed app, read from its META-INF/caw-app.json descriptor.
package com.zaldator.core.share.app;

import com.zaldator.core.share.meta.module.Module;

import java.util.ArrayList;
import java.util.List;

public class App {
    private String name;
    private String version;
    private String schema;
    private String mess;
    private List<Module> modules = new ArrayList<>();
    private List<String> dataFixes = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getMess() {
        return mess;
    }

    public void setMess(String mess) {
        this.mess = mess;
    }

    public List<Module> getModules() {
        return modules;
    }

    public void setModules(List<Module> modules) {
        this.modules = modules;
    }

    public List<String> getDataFixes() {
        return dataFixes;
    }

    public void setDataFixes(List<String> dataFixes) {
        this.dataFixes = dataFixes;
    }
}
