/*
 * Builds a DUPUSERIDENTITY check message whose JSON holds two user rows sharing an email, opens
 * the rnbaseDupUserIdentity dialog over the portal module with it, and checks the table the dialog
 * bean builds from that JSON. Only the user fields code and email get columns, in that order, each
 * labelled with the field's message code; id and beId get none, and the rows keep their order.
 */
package com.zaldator.rnbase.bean.view.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.zaldator.bean.view.ModuleController;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.message.CheckMsg;
import com.zaldator.core.share.message.CheckMsgLib;
import com.zaldator.rnbase.ejb.TestDb;
import com.zaldator.rnbase.share.message.RnbaseError;
import com.zaldator.web.CawUi;
import com.zaldator.web.component.edittable.EditTable;
import com.zaldator.web.config.CawDialog;

import org.junit.jupiter.api.Test;

class RnbaseDupUserIdentityBeanTest {

    @Test
    void oneLabelledColumnPerUserField() {
        TestDb.reset();
        SqlTable users = new SqlTable();
        // Two users with the same email, the kind of pair a duplicate-identity check reports.
        for (String[] user : new String[][] {{"1", "alice", "a@x"}, {"2", "bob", "a@x"}}) {
            int row = users.addRow();
            users.setString(row, "id", user[0]);
            users.setLong(row, "beId", 1);
            users.setString(row, "code", user[1]);
            users.setString(row, "email", user[2]);
        }
        CheckMsg msg = CheckMsgLib.createMsg(RnbaseError.DUPUSERIDENTITY, "");
        msg.setJsonStr(JSON.toJSONString(users));
        ModuleController mc = CawUi.openModule("rnportal", 1);
        CawDialog dialog = new CawDialog("/view/rnbase/dialog/rnbaseDupUserIdentity.faces", "dupUserIdentity");
        dialog.addParam("message", msg);
        EditTable table = (EditTable) CawUi.openDialog(dialog, mc).findComponent("rnbaseDupUserIdentity");
        assertEquals("[code, email]", table.getColumns().keySet().toString());
        assertEquals("core.email", table.getColumn("email").getAttributes().get("label"));
        // Row 2 of the bean's table is the second user from the JSON, so the rows are not
        // reordered.
        assertEquals("bob", ((RnbaseDupUserIdentityBean) mc.getDialog().getBean()).getTable().getString(2, "code"));
    }
}
