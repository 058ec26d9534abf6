// Stand-in for the ERP platform: the module toolbar's buttons.
package com.zaldator.bean.dto;

import java.util.LinkedHashMap;
import java.util.Map;

public class ToolbarStatus {

    public static class Button {
        private boolean visible = true;

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    private final Map<String, Button> buttons = new LinkedHashMap<>();

    public ToolbarStatus() {
        for (String name : new String[] {"save", "delete", "saveAs", "saveAsDraft", "draft", "oldVersion", "template"}) {
            buttons.put(name, new Button());
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("hidden:");
        buttons.forEach((name, button) -> sb.append(button.isVisible() ? "" : " " + name));
        return sb.toString();
    }

    public Button getDelete() {
        return buttons.get("delete");
    }

    public Button getSaveAs() {
        return buttons.get("saveAs");
    }

    public Button getSaveAsDraft() {
        return buttons.get("saveAsDraft");
    }

    public Button getDraft() {
        return buttons.get("draft");
    }

    public Button getOldVersion() {
        return buttons.get("oldVersion");
    }

    public Button getTemplate() {
        return buttons.get("template");
    }
}
