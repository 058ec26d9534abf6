// Stand-in for the ERP platform: an open view, its bean, variables and components, and what its bean asked of the page.
package com.zaldator.bean.view;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.FunctionMapper;
import javax.el.VariableMapper;
import javax.faces.component.UIComponent;

public class ViewController {
    private ViewBean bean;
    private final Map<String, Object> variables = new LinkedHashMap<>();
    private final Map<String, UIComponent> components = new LinkedHashMap<>();
    private final List<String> updates = new ArrayList<>();
    private final List<String> scripts = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private String focus;
    private String[] question;
    private DialogController dialog;
    private final ELContext elContext = new ELContext() {
        public ELResolver getELResolver() {
            return null;
        }

        public FunctionMapper getFunctionMapper() {
            return null;
        }

        public VariableMapper getVariableMapper() {
            return null;
        }
    };

    public Object getVariable(String name) {
        return variables.get(name);
    }

    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public ViewBean getBean() {
        return bean;
    }

    public void setBean(ViewBean bean) {
        this.bean = bean;
        bean.controller = this;
    }

    /**
     * Runs the bean's initialized(), as the platform does when the view opens.
     */
    public void initBean() {
        bean.initialized();
    }

    public Map<String, UIComponent> getComponents() {
        return components;
    }

    public UIComponent findComponent(String id) {
        return components.get(id);
    }

    public List<String> getUpdates() {
        return updates;
    }

    public List<String> getScripts() {
        return scripts;
    }

    public List<String> getMessages() {
        return messages;
    }

    public String getFocus() {
        return focus;
    }

    public void setFocus(String focus) {
        this.focus = focus;
    }

    /**
     * The open question: its action name and its text.
     */
    public String[] getQuestion() {
        return question;
    }

    public void setQuestion(String[] question) {
        this.question = question;
    }

    public DialogController getDialog() {
        return dialog;
    }

    public void setDialog(DialogController dialog) {
        this.dialog = dialog;
    }

    public ELContext getELContext() {
        return elContext;
    }
}
