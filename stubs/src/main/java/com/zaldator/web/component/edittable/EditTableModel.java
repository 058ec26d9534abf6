// Stand-in for the ERP platform: the model of a table component, with its listeners.
package com.zaldator.web.component.edittable;

import com.zaldator.web.component.edittable.interfaces.TableActionListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditTableModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<TableActionListener> listeners = new ArrayList<>();

    public void addListener(TableActionListener listener) {
        listeners.add(listener);
    }

    public List<TableActionListener> getListeners() {
        return listeners;
    }

    public int getRowIndex(int rowid) {
        return rowid;
    }
}
