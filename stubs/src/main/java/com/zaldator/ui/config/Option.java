// Stand-in for the ERP platform: a configured option of a component, e.g. a table column.
package com.zaldator.ui.config;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class Option implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String tagName;
    private final Map<String, Object> attributes = new LinkedHashMap<>();
    private boolean cacheMode;

    public Option(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }

    public void addAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setCacheMode(boolean cacheMode) {
        this.cacheMode = cacheMode;
    }
}
