/*
 * Dialog that lists the queue records of one portal whose status is not '1' and lets the user open
 * one record and return it to the caller. initialized loads the list for the portalId parameter.
 * It then attaches a DefaultActionListener to every table model in the controller's
 * "cawTableModel" variable, so the grid asks getFooterCellStyle for each cell's style. An "open"
 * action reads the clicked row's id, loads that record and closes the dialog with OK and the
 * entity as the result.
 */
package com.zaldator.rnbase.bean.view.dialog;

import com.zaldator.bean.view.DialogController;
import com.zaldator.bean.view.DialogViewListener;
import com.zaldator.bean.view.ViewBean;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.rnbase.share.util.RnbasePortalUtil;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.component.edittable.EditTable;
import com.zaldator.web.component.edittable.EditTableModel;
import com.zaldator.web.component.edittable.interfaces.TableActionListener;
import com.zaldator.web.config.DialogObject;

import java.io.Serializable;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

/**
 * <pre>
 * 弹窗
 * </pre>
 */
@ManagedBean(name = "rnbaseViewPortalQueueList")
@ViewScoped
public class RnbaseViewPortalQueueListBean extends ViewBean implements DialogViewListener {
    private static final long serialVersionUID = 1L;

    private SqlTable portalQueueList;

    /**
     * Returning true lets the dialog close in every case.
     */
    @Override
    public boolean beforeClose(DialogObject returnObject) {
        return true;
    }

    @Override
    public void initialized() {
        super.initialized();
        long portalId = ConvertLib.toLong(((DialogController) controller).getParam("portalId"));
        // The condition text is handed to RnbasePortalUtil as is; it excludes rows whose
        // portalStatus is '1'.
        String myCond = "a.portalStatus != '1'";
        SqlTable myTable = RnbasePortalUtil.getViewPortalQueueList(portalId, myCond);
        if (myTable != null) {
            setPortalQueueList(myTable);
        } else {
            // This keeps portalQueueList from being null after initialization.
            portalQueueList = new SqlTable();
        }
        // 格式与事件显示处理
        initFooterTable();
    }

    @SuppressWarnings("unchecked")
    private void initFooterTable() {
        Map<String, EditTableModel> tableModels = (Map<String, EditTableModel>) controller.getVariable("cawTableModel");
        if (tableModels != null) {
            for (Map.Entry<String, EditTableModel> entry : tableModels.entrySet()) {
                entry.getValue().addListener(new DefaultActionListener());
            }
        }
    }

    @Override
    public void actionPerformed(ViewActionEvent vae) {
        super.actionPerformed(vae);
        String actionCommand = vae.getActionCommand();
        if ("open".equals(actionCommand)) {
            // 事件为明细表格按钮
            int rowIndex = ((EditTable) vae.getComponent()).getCellRow();
            long id = portalQueueList.getLong(rowIndex, "id");
            SqlEntity qListEntity = RnbasePortalUtil.openPortalQueueListRecord(id);
            // If the record cannot be loaded, the dialog stays open.
            if (qListEntity != null) {
                ((DialogController) controller).closeDialog(DialogObject.DialogStatus.OK, qListEntity);
            }
            return;
        }
    }

    /**
     * Being a non-static inner class, each listener calls back into the enclosing bean and its
     * portalQueueList.
     */
    class DefaultActionListener implements TableActionListener, Serializable {
        private static final long serialVersionUID = 8768649845571211993L;

        public DefaultActionListener() {
            super();
        }

        @Override
        public String getCellStyle(String tableName, int rowIndex, String columnName) {
            return getFooterCellStyle(tableName, rowIndex, columnName);
        }

    }

    /**
     * 设置页脚表格单元格样式
     */
    public String getFooterCellStyle(String tableName, int rowIndex, String columnName) {
        // Only the portalStatus column of the portalQueueList table is styled: status '8' gives
        // bold red, '3' gives bold #37BC9B, and anything else gives an empty style.
        if ("portalQueueList".equals(tableName) && "portalStatus".equals(columnName)) {
            String portalStatus = portalQueueList.getString(rowIndex, columnName);
            if ("8".equals(portalStatus)) {
                return "color: red; font-weight: bold;";
            } else if ("3".equals(portalStatus)) {
                return "color: #37BC9B; font-weight: bold;";
            }
        }
        return "";
    }

    public SqlTable getPortalQueueList() {
        return portalQueueList;
    }

    public void setPortalQueueList(SqlTable portalQueueList) {
        this.portalQueueList = portalQueueList;
    }

}
