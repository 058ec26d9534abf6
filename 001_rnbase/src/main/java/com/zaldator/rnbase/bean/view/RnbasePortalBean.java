/*
 * Backs the edit view of a portal record: on create, read and refresh it hides toolbar buttons,
 * records whether the portal already has queue rows, and restyles the beId selector by which beIds
 * already own a portal of this type. Value changes lowercase a typed portal URL and start an
 * availability check, which the client then polls through the askCheckUrlQueue command until the
 * status is no longer CHECKING. Activate and inactivate commands open a confirmation or message
 * dialog, and dialogCallback does the publish or stop when that dialog closes with YES. Viewing a
 * queue record copies its data into the entity in view mode, after saving a snapshot that
 * returnOriginPortal can restore. The two queue flags and the controller variables viewStatus,
 * viewReturn, checkPortalUrlQueueId and checkPortalUrlStatus are shared state that the style and
 * message getters read when the page renders.
 */
package com.zaldator.rnbase.bean.view;

import com.zaldator.CawContext;
import com.zaldator.bean.dto.ToolbarStatus;
import com.zaldator.bean.view.ModuleAction;
import com.zaldator.bean.view.ModuleBean;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.data.SqlTableField;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.lib.ClassLib;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.lib.SqlTableLib;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.core.share.message.CheckMsg;
import com.zaldator.core.share.message.MsgType;
import com.zaldator.core.share.meta.dd.DdColumn;
import com.zaldator.core.share.meta.dd.DdTable;
import com.zaldator.core.share.meta.mess.MessInfo;
import com.zaldator.core.share.meta.mess.MessLib;
import com.zaldator.core.share.meta.mess.MyMessLang;
import com.zaldator.core.share.meta.module.Module;
import com.zaldator.core.share.meta.pattern.CawPattern;
import com.zaldator.core.share.meta.pattern.ColorPattern;
import com.zaldator.core.share.meta.pattern.DatePattern;
import com.zaldator.core.share.meta.pattern.LookupPattern;
import com.zaldator.core.share.meta.pattern.NumberPattern;
import com.zaldator.core.share.meta.pattern.OptionsPattern;
import com.zaldator.core.share.meta.search.FormatCond;
import com.zaldator.core.share.meta.search.StParameter;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.rnbase.share.util.RnbasePortalUtil;
import com.zaldator.rnbase.share.util.RnbaseUtil;
import com.zaldator.ui.application.FacesAssistant;
import com.zaldator.ui.component.OptionItem;
import com.zaldator.ui.component.buttonselect.BtnSelectOption;
import com.zaldator.ui.component.buttonselect.ButtonSelect;
import com.zaldator.ui.component.form.button.CommandButton;
import com.zaldator.ui.component.form.inputcombo.ComboOption;
import com.zaldator.ui.component.form.inputcombo.InputCombo;
import com.zaldator.ui.config.BtnSelectItem;
import com.zaldator.ui.util.FacesUtil;
import com.zaldator.web.LookupDecorateEvent;
import com.zaldator.web.ValidateEvent;
import com.zaldator.web.ValueChangeEvent;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.WebUtil;
import com.zaldator.web.component.edittable.EditTable;
import com.zaldator.web.component.edittable.EditTableModel;
import com.zaldator.web.component.edittable.entity.TableAction;
import com.zaldator.web.component.edittable.interfaces.TableActionListener;
import com.zaldator.web.config.CawDialog;
import com.zaldator.web.config.DialogObject;
import com.zaldator.web.util.MessageUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

/**
 * A module bean that overrides the ModuleBean lifecycle hooks and event handlers, calling the
 * superclass first in each and then adding portal-specific behaviour.
 */
public class RnbasePortalBean extends ModuleBean implements Serializable{

    private static final long serialVersionUID = 2562642923804563866L;

    /**
     * Snapshot of the entity taken in dialogCallback just before the first queue record is loaded
     * over it, and read back by returnOriginPortal; it stays null until a queue record has been
     * viewed and is not cleared anywhere in this class.
     */
    private SqlEntity originSqlEntity = null;

    /**
     * Passed to RnbasePortalUtil.publishRnbasePortal when a portal is activated.
     */
    private String appName = "mac_rnbase";

    /**
     * Written to the main record's type column in initPortalModule and added as a condition to
     * rnportal lookups, so one bean serves one portal type.
     */
    private String portalType = "ven";

    /**
     * True when the current record's queue list has a row with portalStatus '3'; while true, URL
     * availability checks are not sent or polled, and the URL message and style report the portal
     * as running.
     */
    private boolean existRecordInQueueList = false;

    /**
     * True when the current record has any queue row at all, whatever its status.
     */
    private boolean portalUrlUsedInQueueList = false;

    @Override
    protected void initialized() {
        super.initialized();

        // Listeners must be attached once, at initialization, so the footer tables report combo
        // options, new rows and cell rules back to this bean.
        initFooterTable();
    }

    private void initFooterTable() {
        // The controller variable maps table names to their models; when it is absent no listeners
        // are attached. Each model gets its own listener instance.
        Map<String, EditTableModel> tableModels = (Map<String, EditTableModel>) controller
                .getVariable("cawTableModel");
        if (tableModels != null) {

            for (Map.Entry<String, EditTableModel> entry : tableModels.entrySet()) {
                entry.getValue().addListener(new DefaultActionListener());
            }
        }

    }

    @Override
    public void afterCreated(ModuleAction action) {
        super.afterCreated(action);

        // The create branch of prepareData stamps beId and type on the new record before beChanged
        // looks up an existing portal for that pair; if one exists, the module reads it in place
        // of the blank record.
        prepareData(action);

        beChanged();

        // Restyling runs last so it sees the type of whichever record ended up loaded.
        customizedBeSelect(getModuleController().getBeId());

        // default langId
        if (getMainData().getLong(1, "portallangId") == 0) {
            MessInfo info = MessLib.getMessInfo();
            Map<String, MyMessLang> langMap = info.getLangs();
            for (MyMessLang lang : langMap.values()) {
                boolean isDefault = lang.isDefLang();
                if (isDefault) {
                    getMainData().setLong(1, "portallangId", lang.getId());
                }
            }
        }
    }

    @Override
    public void afterRead(ModuleAction action) {
        super.afterRead(action);

        // Read goes through the same initialization as create, but the beId lookup in beChanged is
        // skipped.
        prepareData(action);

        customizedBeSelect(getModuleController().getBeId());

    }

    @Override
    public void afterRefresh(ModuleAction action) {
        super.afterRefresh(action);

        prepareData(action);

        customizedBeSelect(getModuleController().getBeId());
    }

    public void prepareData(ModuleAction action) {
        // Runs for every action passed in: the toolbar's delete, save-as, draft and old-version
        // buttons are hidden whenever the ToolbarStatus variable exists.
        ToolbarStatus ts = (ToolbarStatus) WebUtil.getViewController().getVariable("ToolbarStatus");
        if (ts != null) {
            ts.getDelete().setVisible(false);
            ts.getSaveAs().setVisible(false);
            ts.getSaveAsDraft().setVisible(false);
            ts.getDraft().setVisible(false);
            ts.getOldVersion().setVisible(false);
        }

        // Create and read reset queue flags, beId, type and edit mode; refresh only recomputes the
        // queue flags and clears the URL check; any other action type skips both.
        if (ModuleAction.ActionType.create.equals(action.getActionType()) || ModuleAction.ActionType.read.equals(action.getActionType())) {
            //init
            initPortalModule();
        } else if (ModuleAction.ActionType.refresh.equals(action.getActionType())) {
            refreshPortalUrlData();
        }

        // check if available rnportal setting
        checkRnportalSettingConfig();

        //init footer tab
        prepareFooterTable();

        // Button "Inactivate Portal" initial status
        UIComponent comp = WebUtil.findComponent("inactivatePortal");
        // This runs after initPortalModule has re-enabled the button through
        // updateViewStatus(false), so the status check here has the final say. A portalStatus of
        // "1" disables it; any other value, including empty, enables it.
        if (comp != null) {

            if (comp instanceof CommandButton) {
                CommandButton inactivateBtn = (CommandButton) comp;
                String portalStatus = getMainData().getString(1, "portalStatus");
                if ("1".equals(portalStatus)) {
                    inactivateBtn.setDisabled(true);
                } else {
                    inactivateBtn.setDisabled(false);
                }
            }
        }


    }

    public void initPortalModule() {

        // Both flags are recomputed from the database for the current id. Clearing the check id
        // and status drops any URL check result left over from a previously shown record.
        existRecordInQueueList = checkExistInQueue();
        portalUrlUsedInQueueList = portalUrlUsedToPublish();

        controller.setVariable("checkPortalUrlQueueId", "");
        controller.setVariable("checkPortalUrlStatus", "");
        controller.setVariable("viewStatusPortalUrl", existRecordInQueueList || portalUrlUsedInQueueList);

        // Row 1 of the main data is the portal record; beId comes from the module controller and
        // type from portalType.
        getMainData().setLong(1, "beId", getModuleController().getBeId());
        getMainData().setString(1, "type", portalType);

        // Always starts in edit mode, which also re-enables the inactivate button.
        updateViewStatus(false);

    }

    public void prepareFooterTable() {
        // The login footer table may not be part of the entity, in which case nothing is done.
        SqlTable rnptlogin = getEntity().getData("rnptlogin");
        if (rnptlogin != null) {

            // inputMessDetail is a display-only column added to the in-memory table once; it holds
            // the resolved text of each row's inputMess message key.
            if (!rnptlogin.isFieldExist("inputMessDetail")) {
                rnptlogin.addField(new SqlTableField("inputMessDetail", String.class));
            }

            if (rnptlogin.size() > 0) {

                // Rows are numbered from 1 to size(), as in every SqlTable loop in this class.
                for (int i = 1; i <= rnptlogin.size(); i++) {
                    String inputMess = rnptlogin.getString(i, "inputMess");
                    rnptlogin.setString(i, "inputMessDetail", CawGlobal.getMess(inputMess));
                }

                // The login table is redrawn only when it has rows to show.
                WebUtil.update("rnbasePortalLogin");
            }

        }

    }

    public void refreshPortalUrlData() {
        // Same queue recomputation as initPortalModule, but the record's beId, type and view mode
        // are left untouched, so a queue record shown in view mode stays shown.
        existRecordInQueueList = checkExistInQueue();
        portalUrlUsedInQueueList = portalUrlUsedToPublish();

        controller.setVariable("checkPortalUrlQueueId", "");
        controller.setVariable("checkPortalUrlStatus", "");
        controller.setVariable("viewStatusPortalUrl", existRecordInQueueList || portalUrlUsedInQueueList);
    }

    public void beChanged() {
        // The portal for the selected beId and the current type is looked up; a positive id is
        // read into the module, otherwise the current data is kept. The form is re-rendered in
        // both cases.
        long beId = getModuleController().getBeId();
        String type = getMainData().getString(1, "type");
        long id = RnbasePortalUtil.getCurrentPortalId(beId, type);
        if (id > 0) {
            getModuleController().readRecord(id);
        }
        WebUtil.update("rnbasePortalForm");
    }

    /**
     * Inner, non-static class, so every call is forwarded to the enclosing bean instance; it is
     * Serializable so it can be stored with the table models.
     */
    class DefaultActionListener implements TableActionListener, Serializable {
        private static final long serialVersionUID = 8768649845571211993L;

        @Override
        public List<OptionItem> getComboOption(String tableName, int rowIndex, String columnName) {
            return RnbasePortalBean.this.getFooterComboOption(tableName, rowIndex, columnName);
        }

        @Override
        public void afterAction(TableAction action) {

            EditTable table = action.getEditTable();

            // Both kinds of row insertion get the same defaults, applied to the index the table
            // reports for the new row.
            if (TableAction.ActionType.addRow.equals(action.getActionType())
                    || TableAction.ActionType.addBeforeRow.equals(action.getActionType())) {
                RnbasePortalBean.this.footerDefault(table.getTableName(),table.getNewIndex());
            }
        }

        @Override
        public boolean isCellEditable(String tableName, int rowIndex, String columnName) {
            return RnbasePortalBean.this.footerCellEditable(tableName, rowIndex, columnName);
        }

        @Override
        public boolean isCellVisible(String tableName, String fieldName) {
            return RnbasePortalBean.this.footerCellVisible(tableName, fieldName);
        }

    }

    public List<OptionItem> getFooterComboOption(String tableName, int rowIndex, String columnName) {
        // Only the login table has a combo: its field column offers columns of the user table that
        // checkAllowLoginIdentity accepts. Any other table gets null.
        if ("rnptlogin".equals(tableName)) {

            List<OptionItem> tableCombo = new ArrayList<OptionItem>();

            DdTable dd = CawGlobal.getDDTable("user");
            Map<String, DdColumn> cols = dd.getColumn();
            for (DdColumn col : cols.values()) {
                // skip system, built-in and lookup-excluded columns, the id and the phone prefix fields
                if (col.isSys()
                        || col.isBuildin()
                        || col.isSkipLookup()
                        || "id".equals(col.getName())
                        || col.getName().equals("telCountry")
                        || col.getName().equals("telArea")
                        || col.getName().equals("mobileCountry")) {
                    continue;
                }

                // The column's type and default pattern name decide eligibility; for example, a
                // column whose pattern is a DatePattern or has code html is rejected.
                String type = col.getType();

                String fieldPattern = col.getDefPattern();

                if (!checkAllowLoginIdentity(type, fieldPattern)) {
                    continue;
                }

                // The label is the column's message and the value is the column name, which
                // assignDefaultInputMess later looks up again. Options appear in the order the
                // column map iterates.
                ComboOption combo = new ComboOption();
                combo.setLabel(col.getMess());
                combo.setValue(col.getName());
                tableCombo.add(combo);
            }

            return tableCombo;
        }

        return null;
    }

    /**
     * Every cell of every footer table is editable; this is the hook to change that.
     */
    public boolean footerCellEditable(String tableName, int rowIndex, String columnName) {
        return true;
    }

    /**
     * Every footer column is visible.
     */
    public boolean footerCellVisible(String tableName, String columnName) {
        return true;
    }

    @Override
    public boolean validateValue(ValidateEvent ve) {
        return super.validateValue(ve);
    }

    @Override
    public void valueChange(ValueChangeEvent vce) {
        super.valueChange(vce);

        UIComponent component = vce.getComponent();
        String id = component.getId();

        // The URL input's id is built from the main table name plus "_portalUrl"; with no entity
        // getMTName returns "", so the id compared is "_portalUrl".
        if ((getMTName() + "_portalUrl").equals(id)) {
            String value = (String) vce.getNewValue();
            // The URL is stored and checked in lower case, so two URLs differing only in case
            // count as the same.
            String lowerCaseValue = value.toLowerCase();
            getMainData().setString(1, "portalUrl", lowerCaseValue);

            sendReqCheckPortalUrlUsed(lowerCaseValue);

        } else if (component instanceof EditTable) {

            EditTable eTable = (EditTable) vce.getComponent();
            String tableName = eTable.getTableName();
            String columnName = eTable.getCellColumnName();

            EditTableModel tableModel = getTableModel(tableName);
            // The table model converts the edited cell's row id into the SqlTable row index used
            // below.
            int rowIndex = tableModel.getRowIndex(eTable.getCellRowid());

            if ("rnptlogin".equals(tableName)) {
                SqlTable rnptlogin = getEntity().getData(tableName);
                // Choosing a field replaces the row's inputMess with that column's message key;
                // editing inputMess directly only refreshes its resolved text.
                if ("field".equals(columnName)) {
                    String key = (String) vce.getNewValue();
                    assignDefaultInputMess(rnptlogin, rowIndex, key);
                } else if ("inputMess".equals(columnName)) {
                    String key = (String) vce.getNewValue();
                    rnptlogin.setString(rowIndex, "inputMessDetail", CawGlobal.getMess(key));
                }
            }
        } else if ("beSelect".equals(id)) {
            // The record's beId is synced from the controller before beChanged looks up the portal
            // for it.
            getMainData().setLong(1, "beId", getModuleController().getBeId());
            beChanged();
        }


    }

    @Override
    public void actionPerformed(ViewActionEvent vae) {
        super.actionPerformed(vae);

        String actionCommand = vae.getActionCommand();

        // Every queue row is scanned (the loop does not stop at the first match); any row with
        // status "2" blocks activation with a message dialog, otherwise a confirmation is asked.
        // Both dialogs carry actionCommand as their name, so their close is routed to the activate
        // branch of dialogCallback, which acts only on YES.
        if ("activatePortalAction".equals(actionCommand)) {
            long id = getMainData().getLong(1, "id");
            SqlTable queueList = RnbasePortalUtil.getViewPortalQueueList(id);
            boolean isExistProcessingRecord = false;
            if (queueList != null && queueList.size() > 0) {
                for (int i = 1; i <= queueList.size(); i++) {
                    String portalStatus = queueList.getString(i, "portalStatus");
                    if ("2".equals(portalStatus)) {
                        isExistProcessingRecord = true;
                    }
                }
            }

            if (isExistProcessingRecord) { // record exist with [PROCESSING] status

                CawDialog dialog = new CawDialog("/view/rnbase/dialog/rnbaseActionMsg.faces", actionCommand);
                dialog.addParam("message", "mac_rnbase.msg.checkProcessBeforeActivate");
                WebUtil.showDialog(dialog);
            } else {
                String errorMess = CawGlobal.getMess("mac_rnbase.msg.whenActivatePortal");
                WebUtil.askif(actionCommand, null, errorMess, "");
            }
        } else if ("inactivatePortalAction".equals(actionCommand)) {
            // Mirrors activation: any status-"2" queue row blocks inactivation with a message,
            // otherwise a confirmation is asked, and the stop happens in dialogCallback.
            long id = getMainData().getLong(1, "id");
            SqlTable queueList = RnbasePortalUtil.getViewPortalQueueList(id);
            boolean isExistProcessingRecord = false;
            if (queueList != null && queueList.size() > 0) {
                for (int i = 1; i <= queueList.size(); i++) {
                    String portalStatus = queueList.getString(i, "portalStatus");
                    if ("2".equals(portalStatus)) {
                        isExistProcessingRecord = true;
                    }
                }
            }

            if (isExistProcessingRecord) { // record exist with [PROCESSING] status

                CawDialog dialog = new CawDialog("/view/rnbase/dialog/rnbaseActionMsg.faces", actionCommand);
                dialog.addParam("message", "mac_rnbase.msg.checkProcessBeforeInactivate");
                WebUtil.showDialog(dialog);
            } else {
                String errorMess = CawGlobal.getMess("mac_rnbase.msg.whenDeactivatePortal");
                WebUtil.askif(actionCommand, null, errorMess, "");
            }
        } else if ("viewPortalQueueList".equals(actionCommand)) {
            // Only a saved record (non-zero id) can list its queue; the dialog's name matches the
            // branch in dialogCallback that loads the chosen queue record.
            long id = getMainData().getLong(1, "id");
            if (id != 0) {
                CawDialog dialog = new CawDialog("/view/rnbase/dialog/rnbaseViewPortalQueueList.faces", "viewPortalQueueListDialog");
                dialog.addParam("portalId", id);
                WebUtil.showDialog(dialog);
            }
        } else if ("returnOriginPortal".equals(actionCommand)) {
            // Restores the snapshot over the main table and each sub-table: names containing "_"
            // are skipped, and so are tables the current entity lacks. The snapshot itself is
            // kept.
            if (originSqlEntity != null) {
                SqlTable originRnportal = originSqlEntity.getMainData();

                if (originRnportal != null && originRnportal.size() > 0) {
                    getMainData().clear();
                    SqlTableLib.append(getMainData(), originRnportal);
                }

                Map<String, SqlTable> originFooterMap = originSqlEntity.getSubDatas();
                if (originFooterMap != null) {

                    for (String tableName : originFooterMap.keySet()) {
                        if (!tableName.contains("_")) {
                            SqlTable myTable = getEntity().getData(tableName);
                            if (myTable != null) {
                                myTable.clear();
                                SqlTableLib.append(myTable, originFooterMap.get(tableName));
                            }
                        }
                    }
                }
                // Returning to edit mode also means the next queue view takes a fresh snapshot.
                updateViewStatus(false);
            }
        } else if ("askCheckUrlQueue".equals(actionCommand)) {
            // Polling step called from the client. While the status is CHECKING the client script
            // is scheduled again, so polling stops on the first other status. The status is stored
            // for getCheckPortalUrlMsg and the style getter, then the URL area is redrawn.
            String qId = (String) controller.getVariable("checkPortalUrlQueueId");
            if (!existRecordInQueueList && StringLib.isNotEmpty(qId)) {
                String status = RnbasePortalUtil.getCheckPortalUrlProgress(qId);
                if ("CHECKING".equals(status)) {
                    FacesUtil.getAssistant().execute("keepAskCheckUrlQueue()");
                }
                controller.setVariable("checkPortalUrlStatus", status);
                WebUtil.update("rnbasePortal_portalurl");
            }
        } else if ("langChanged".equals(actionCommand)) {
            // The resolved texts in inputMessDetail depend on the language, so they are
            // recomputed.
            prepareFooterTable();
        }
    }

    @Override
    public void dialogCallback(ViewActionEvent vae) {
        super.dialogCallback(vae);
        CawDialog dialog = (CawDialog) vae.getSource();
        String dialogName = dialog.getDialogName();

        if ("viewPortalQueueListDialog".equals(dialogName)) {
            if (dialog.getCloseStatus() == DialogObject.DialogStatus.OK) {

                // A snapshot is only taken in edit mode, so viewing several queue records in a row
                // keeps the data from before the first one, and returnOriginPortal restores the
                // user's record rather than an earlier queue record.
                boolean isViewStatus = (Boolean) controller.getVariable("viewStatus");

                if (!isViewStatus) {    //永遠都只保存第一次跳轉記錄前的原始狀態
                    originSqlEntity = (SqlEntity) ClassLib.copyObject(getEntity());
                }

                SqlEntity qListEntity = (SqlEntity) dialog.getReturn().getResult();
                //主檔
                SqlTable rnportalqlist = qListEntity.getMainData();
                if (rnportalqlist != null && rnportalqlist.size() > 0) {

                    // The queue record's main data replaces the portal's, but the portal id is put
                    // back, so id-based commands such as activation and the queue list still
                    // target the portal.
                    long originID = getMainData().getLong(1, "id");
                    getMainData().clear();
                    SqlTableLib.append(getMainData(), rnportalqlist);
                    getMainData().setLong(1, "id", originID);
                }

                //子檔
                Map<String, SqlTable> qlistFooterMap = qListEntity.getSubDatas();
                if (qlistFooterMap != null) {

                    for (String tableName : qlistFooterMap.keySet()) {
                        // Only sub-tables whose names contain "qlist" past the first character and
                        // no "_" are copied; stripping "qlist" gives the matching portal table,
                        // e.g. "rnptqlistlogin" becomes "rnptlogin". Names with no match in the
                        // entity are ignored.
                        if (!tableName.contains("_") && tableName.indexOf("qlist") > 0) {
                            String myTableName = tableName.replace("qlist", "");
                            SqlTable myTable = getEntity().getData(myTableName);
                            if (myTable != null) {
                                myTable.clear();
                                SqlTableLib.append(myTable, qlistFooterMap.get(tableName));
                            }
                        }
                    }
                }
                // Switches to view mode (locking inactivate and showing the return button), then
                // recomputes the queue flags and clears any URL check.
                updateViewStatus(true);
                refreshPortalUrlData();
            }
        } else if ("activatePortalAction".equals(dialogName)) {
            if (dialog.getCloseStatus() == DialogObject.DialogStatus.YES) {
                // After a publish or stop the module is refreshed so the new status is shown, and
                // the administer tab is opened.
                publishRnbasePortal(getMainData().getLong(1, "id"));
                refreshModule();
                toggleTab("administer_tab");
            }
        } else if ("inactivatePortalAction".equals(dialogName)) {
            if (dialog.getCloseStatus() == DialogObject.DialogStatus.YES) {
                stopRnbasePortal(getMainData().getLong(1, "id"));
                refreshModule();
                toggleTab("administer_tab");
            }
        }
    }

    @Override
    public void lookupParameter(LookupDecorateEvent event) {
        super.lookupParameter(event);

        StParameter param = (StParameter) event.getSource();

        // Only the rnportal search is narrowed, by appending a condition on type equal to
        // portalType, which is concatenated into the condition text.
        if ("rnportal".equals(param.getStSearch())) {

            FormatCond cond = new FormatCond();

            cond.setCondString("type = '" + portalType + "'");

            param.getAppendConds().add(cond);

        }

    }

    public void footerDefault(String tableName, int rowIndex) {
        SqlTable footer = getEntity().getData(tableName);
        // A new login row defaults to the code field and that column's message; rows added to
        // other tables get no defaults.
        if ("rnptlogin".equals(tableName)) {
            footer.setValue(rowIndex, "field", "code");
            assignDefaultInputMess(footer, rowIndex, "code");

            WebUtil.update("rnbasePortalLogin");
        }
    }

    /**
     * A zero id does nothing. Any messages returned by the utility are posted as errors; an empty
     * or null list posts the success message in the user's language.
     */
    public void publishRnbasePortal(long portalId) {
        if (portalId != 0) {
            List<CheckMsg> msgs = RnbasePortalUtil.publishRnbasePortal(portalId, appName);
            if (msgs != null && msgs.size() > 0) {
                for (CheckMsg msg : msgs) {
                    msg.setType(MsgType.Error);
                    MessageUtil.postMessage(MessageUtil.createMessage(msg));
                }
            } else {
                MessageUtil.postMessage(MessLib.getMess(CawContext.getUser().getLang(), "mac_rnbase.successHandlePortal"));
            }
        }
    }

    /**
     * Same outcome handling as publishRnbasePortal: zero id ignored, returned messages posted as
     * errors, otherwise success.
     */
    public void stopRnbasePortal(long portalId) {
        if (portalId != 0) {
            List<CheckMsg> msgs = RnbasePortalUtil.stopRnbasePortal(portalId);
            if (msgs != null && msgs.size() > 0) {
                for (CheckMsg msg : msgs) {
                    msg.setType(MsgType.Error);
                    MessageUtil.postMessage(MessageUtil.createMessage(msg));
                }
            } else {
                MessageUtil.postMessage(MessLib.getMess(CawContext.getUser().getLang(), "mac_rnbase.successHandlePortal"));
            }
        }
    }

    public void sendReqCheckPortalUrlUsed(String portalUrl) {
        // No check is sent for a portal that already has a status-'3' queue row, or for an empty
        // URL. The previous queue id and the record's uuid go with the request.
        if (!existRecordInQueueList && StringLib.isNotEmpty(portalUrl)) {
            String prevQueueId = (String) controller.getVariable("checkPortalUrlQueueId");
            String uuid = getMainData().getString(1, "uuid");
            String checkPortalUrlQueueId = RnbasePortalUtil.sendReqCheckPortalUrlUsed(portalUrl, uuid, prevQueueId);
            // The new queue id is stored and client polling started only when the utility returns
            // a non-empty id; otherwise the earlier id stays in place.
            if (StringLib.isNotEmpty(checkPortalUrlQueueId)) {
                controller.setVariable("checkPortalUrlQueueId", checkPortalUrlQueueId);
                FacesUtil.getAssistant().execute("keepAskCheckUrlQueue()");
            }
        }
    }

    public boolean checkExistInQueue() {

        boolean isExistQueueList = false;

        long id = getMainData().getLong(1, "id");
        if (id != 0) {
            // A new record (id 0) is never in the queue; otherwise only rows with portalStatus '3'
            // count.
            String myCond = "a.portalStatus = '3'";

            SqlTable myTable = RnbasePortalUtil.getViewPortalQueueList(id, myCond);

            if (myTable != null && myTable.size() > 0) {
                isExistQueueList = true;
            }
        }

        return isExistQueueList;

    }

    public boolean portalUrlUsedToPublish() {

        boolean isUsed = false;

        long id = getMainData().getLong(1, "id");
        if (id != 0) {
            // An empty condition means any queue row for this portal makes the result true.
            String myCond = "";
            SqlTable myTable = RnbasePortalUtil.getViewPortalQueueList(id, myCond);

            if (myTable != null && myTable.size() > 0) {
                isUsed = true;
            }
        }

        return isUsed;

    }

    /**
     * true : view mode, show the return button <br>
     * false : edit mode
     *
     * @param isView
     */
    public void updateViewStatus(boolean isView) {
        // The viewStatus variable also drives dialogCallback's snapshot rule and is forced to true
        // by checkRnportalSettingConfig.
        controller.setVariable("viewStatus", isView);

        if (isView) {
            // In view mode the queue-list button is re-enabled so another record can be picked,
            // while inactivation is locked because the main data is a queue record, not the
            // portal's current data.
            CommandButton viewPortalQueueList = (CommandButton) WebUtil.findComponent("viewPortalQueueList");
            viewPortalQueueList.setReadonly(false);
            viewPortalQueueList.setDisabled(false);

            CommandButton inactivatePortal = (CommandButton) WebUtil.findComponent("inactivatePortal");
            inactivatePortal.setReadonly(true);
            inactivatePortal.setDisabled(true);
            controller.setVariable("viewReturn", true);
        } else {
            // Edit mode leaves the queue-list button as it is and only re-enables inactivation.
            CommandButton inactivatePortal = (CommandButton) WebUtil.findComponent("inactivatePortal");
            inactivatePortal.setReadonly(false);
            inactivatePortal.setDisabled(false);
            controller.setVariable("viewReturn", false);
        }

        WebUtil.update("rnbasePortalForm");

    }

    public String getPortalRunStatusStyle() {
        // Reads the status from the rendered combo rather than the main data: "1" is red, "3" or
        // "7" green, anything else only bold.
        InputCombo statusComp = (InputCombo) WebUtil.findComponent("rnportal_portalStatus");
        String comVal = (String) statusComp.getValue();

        if ("1".equals(comVal)) {
            return "color: red; font-weight: bold;";
        } else if ("3".equals(comVal) || "7".equals(comVal)) {
            return "color: #37BC9B; font-weight: bold;";
        } else {
            return "font-weight: bold;";
        }
    }

    public String getCheckPortalUrlStatusStyle() {
        String urlStatus = (String) controller.getVariable("checkPortalUrlStatus");
        // A portal with a status-'3' queue row is shown green even if the last check said USED,
        // because that flag is tested first.
        if ("NOT USED".equals(urlStatus) || existRecordInQueueList) {
            return "color: #37BC9B; font-weight: bold;";
        } else if ("USED".equals(urlStatus) || "LOCKED".equals(urlStatus)) {
            return "color: red; font-weight: bold;";
        } else {
            return "font-weight: bold;";
        }
    }

    public String getCheckPortalUrlMsg() {
        String portalUrl = getMainData().getString(1, "portalUrl");
        String urlStatus = (String) controller.getVariable("checkPortalUrlStatus");
        String domain = RnbaseUtil.getPortalClientUrl();

        String clientUrl = "";
        if (domain.contains("http://")) {
            clientUrl = domain.replace("http://", "");
            if (clientUrl.contains("192.168")) {
                clientUrl = "http://" + clientUrl + "/" + portalUrl;
            } else {
                clientUrl = "http://" + portalUrl + "." + clientUrl;
            }
        } else if (domain.contains("https://")) {
            clientUrl = domain.replace("https://", "");
            if (clientUrl.contains("192.168")) {
                clientUrl = "https://" + clientUrl + "/" + portalUrl;
            } else {
                clientUrl = "https://" + portalUrl + "." + clientUrl;
            }
        }

        String msg = "";

        // The running message takes priority over any URL check result; with no check status the
        // not-running message is shown.
        if (existRecordInQueueList) { // exist record in queue list
            String info = MessLib.getMess(CawContext.getUser().getLang(), "mac_rnbase.msg.portalRunning");
            msg = info + " " + clientUrl;
        } else if ("NOT USED".equals(urlStatus)) {
            String info = MessLib.getMess(CawContext.getUser().getLang(), "mac_rnbase.msg.checkUrlNotUsed");
            msg = info + " : " + clientUrl;
        } else if ("USED".equals(urlStatus)) {
            msg = MessLib.getMess(CawContext.getUser().getLang(), "mac_rnbase.msg.checkUrlUsed");
        } else if ("CHECKING".equals(urlStatus)) {
            msg = MessLib.getMess(CawContext.getUser().getLang(), "mac_rnbase.msg.checkUrlChecking");
        } else if ("LOCKED".equals(urlStatus)) {
            msg = MessLib.getMess(CawContext.getUser().getLang(), "mac_rnbase.msg.checkUrlLocked");
        } else {
            msg = MessLib.getMess(CawContext.getUser().getLang(), "mac_rnbase.msg.portalNotRunning");
        }

        return msg;
    }

    public String getPortalStatusInfo() {
        // Only status "7" has an extra info text; every other value returns "".
        InputCombo statusComp = (InputCombo) WebUtil.findComponent("rnportal_portalStatus");
        String comVal = (String) statusComp.getValue();

        String info = "";
        if ("7".equals(comVal)) {
            info = MessLib.getMess(CawContext.getUser().getLang(), "mac_rnbase.info.portalStatusRunning");
        }

        return info;
    }

    public String getPortalType() {
        return portalType;
    }

    public void setPortalType(String portalType) {
        this.portalType = portalType;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void checkRnportalSettingConfig() {
        // When the global setting is missing the view is forced into view mode and an HTML message
        // is posted whose %module% placeholder becomes a link that opens the rnportalSetting
        // frame.
        boolean isSetup = RnbasePortalUtil.checkRnportalSetting();
        if (!isSetup) {
            controller.setVariable("viewStatus", true);

            String message = CawGlobal.getMess("mac_rnbase.confNotSet").
                    replace("%module%", "<a onclick=\"top.myApp.openFrame('rnportalSetting', 0)\">[" +
                            CawGlobal.getMess("mac_rnbase.rnportalGlobalSetting") + "]</a>");
            MessageUtil.postHtmlMessage(message, false, true);
        }
    }

    public String getMTName() {
        // Returns "" rather than null when no entity is loaded, so callers can concatenate it
        // safely.
        SqlEntity entity = getEntity();
        if (entity == null) {
            return "";
        }
        return entity.getMainTableName();
    }

    public void assignDefaultInputMess(SqlTable myTable, int rowIndex, String key) {
        String fieldMess = "";

        // The key is a user-table column name; an unknown key leaves inputMess empty.
        // inputMessDetail is updated together with inputMess so the two columns stay in step.
        DdTable dd = CawGlobal.getDDTable("user");
        Map<String, DdColumn> cols = dd.getColumn();
        DdColumn col = cols.get(key);
        if (col != null) {
            fieldMess = col.getMess();
        }

        myTable.setString(rowIndex, "inputMess", fieldMess);
        myTable.setString(rowIndex, "inputMessDetail", CawGlobal.getMess(fieldMess));
    }

    public void customizedBeSelect(long curBeId) {
        Module module = CawGlobal.getModule("rnportal");
        if (module != null) {
            // The type is read from the loaded record, so it must be set first, as
            // initPortalModule does for create and read. Saved portals of that type are searched
            // in the rnportal module's main table; nothing is done if that module is not
            // registered.
            String type = getEntity().getMainData().getString(1, "type");
            SqlTable setTableInfo = RnbasePortalUtil.searchData(module.getMainTable(),
                    "id != 0 and type = '" + type + "'");
            // Business entities that have no saved portal of this type are shown in red, both on
            // the selector button and in its option list; the others lose the red. Options whose
            // value converts to 0 or less are never styled.
            List<Long> existsBeIds = new ArrayList<>();
            if (setTableInfo != null && setTableInfo.size() > 0) {
                for (int i = 1; i <= setTableInfo.size(); i++) {
                    // Rows with beId 0 are ignored, so they never mark a beId as having a portal.
                    long beId = setTableInfo.getLong(i, "beId");
                    if (beId != 0) {
                        existsBeIds.add(beId);
                    }
                }
            }
            UIComponent comp = WebUtil.findComponent("beSelect");
            if (comp instanceof ButtonSelect) {
                ButtonSelect curBtnSelect = (ButtonSelect) comp;

                // The button's style is set through its attribute map; an empty string clears an
                // earlier red.
                if (!existsBeIds.contains(curBeId)) {
                    curBtnSelect.getAttributes().put("style-button","color:red;");
                } else {
                    curBtnSelect.getAttributes().put("style-button","");
                }

                // Only BtnSelectItem options are restyled; options that are not BtnSelectItem, or
                // whose value is 0 or below, keep their style.
                for (BtnSelectOption option : curBtnSelect.getAllOptions()) {
                    long beId = ConvertLib.toLong(option.getValue());
                    if (beId > 0 && !existsBeIds.contains(beId) && option instanceof BtnSelectItem) {
                        ((BtnSelectItem) option).setStyle("color:red");
                    } else if (beId > 0 && option instanceof BtnSelectItem) {
                        ((BtnSelectItem) option).setStyle("");
                    }
                }
            }
        }
    }

    public boolean checkAllowLoginIdentity(String type, String patternName) {

        // The tests run in order and the first match rejects. A null type or an unknown pattern
        // name allows the column. Note that the boolean test reads the pattern's type while the
        // others read its code or class.
        CawPattern cawPattern = CawGlobal.getPattern(patternName);
        if (type == null || cawPattern == null) {
            // no pattern to check, allowed
        } else if ("time".equals(cawPattern.getCode())) {
            return false;
        } else if ("html".equals(cawPattern.getCode())) {
            return false;
        } else if ("boolean".equals(cawPattern.getType())) {
            return false;
        } else if ("fileId".equals(cawPattern.getCode())) {
            return false;
        } else if ("imgCode".equals(cawPattern.getCode())) {
            return false;
        } else if (cawPattern instanceof DatePattern) {
            return false;
        } else if (cawPattern instanceof LookupPattern) {
            return false;
        } else if (cawPattern instanceof OptionsPattern) {
            return false;
        } else if (cawPattern instanceof NumberPattern) {
            return false;
        } else if (cawPattern instanceof ColorPattern) {
            return false;
        }

        return true;
    }

    private void toggleTab(String tabId) {
        // Runs a jQuery snippet on the client that fires Bootstrap's tab click handler on the nav
        // link whose data-tab equals tabId.
        FacesAssistant.getCurrentInstance().execute("$(\"a.nav-link[data-tab='" + tabId + "']\").trigger('click.bs.tab.data-api');");
    }

    private void refreshModule() {
        // Builds a refresh action for the current module id and runs it through the module
        // controller.
        ModuleAction action = ModuleAction.getAction(ModuleAction.ActionType.refresh, null);
        action.setData(ModuleAction.ActionParam.id, getModuleController().getId());
        getModuleController().excuteModuleAction(action);
    }

    public String getPortalStatus() {

        // Returns "" when there is no entity or its main table has no portalStatus column, so page
        // expressions never get null.
        if (getEntity() != null && getEntity().getMainData().isFieldExist("portalStatus")) {

            return getEntity().getMainData().getString(1, "portalStatus");

        }
        return "";

    }

}
