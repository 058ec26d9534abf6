/*
 * Tests the code-confirmation dialog that opens when a portal is inactivated while a publish is
 * still processing. setUp seeds a running portal ('7') with a queue row at '2', fires
 * inactivatePortal and keeps the dialog that opens; its keyword is a four-digit number the user
 * must type back into securcode. The tests check that a wrong code keeps the dialog open and flags
 * the input, that Quit closes it without change, and that the right code closes it and answers
 * YES.
 */
package com.zaldator.rnbase.bean.view.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.bean.view.ModuleController;
import com.zaldator.bean.view.ViewController;
import com.zaldator.rnbase.ejb.TestDb;
import com.zaldator.web.CawUi;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RnbaseActionMsgBeanTest {
    private ModuleController mc;
    private ViewController dialog;

    @BeforeEach
    void openCodeDialog() throws Exception {
        TestDb.reset();
        // The setting is not registered with a live proxy, which is why YES later reports an
        // error.
        TestDb.registeredSetting();
        long id = TestDb.insert("insert into rnportal (beId, type, portalStatus) values (1, 'ven', '7')");
        TestDb.insert("insert into rnportalqlist (refId, portalStatus) values (" + id + ", '2')");
        mc = CawUi.openModule("rnportal", 1);
        CawUi.fire(mc, "inactivatePortal");
        dialog = CawUi.top(mc);
        assertEquals("A publish of this portal is still processing. Type the code to inactivate it anyway", dialog.getVariable("message"));
        assertEquals("btn_ok", dialog.getFocus());
        int keyword = (Integer) dialog.getVariable("keyword");
        // The keyword is a number from 1000 to 9999.
        assertTrue(keyword >= 1000 && keyword <= 9999);
    }

    @Test
    void wrongCodeKeepsTheDialogOpen() {
        // With a wrong code, the dialog stays on top, the input border turns red and the dialog
        // area is queued for re-rendering.
        dialog.setVariable("securcode", "1");
        CawUi.fire(dialog, "btn_ok");
        assertSame(dialog, mc.getDialog());
        assertEquals("width:120px; border-color: red;", ((RnbaseActionMsgBean) dialog.getBean()).getInputStyle());
        assertTrue(dialog.getUpdates().contains("rnbaseActionMsg"));
    }

    @Test
    void rightCodeAnswersYesAndQuitAnswersNo() {
        // Quit closes the dialog without touching the portal, which stays at '7'.
        CawUi.fire(dialog, "btn_quit");
        assertNull(mc.getDialog());
        assertEquals("7", TestDb.query("select portalStatus from rnportal").getString(1, "portalStatus"));

        CawUi.fire(mc, "inactivatePortal");
        dialog = CawUi.top(mc);
        dialog.setVariable("securcode", String.valueOf(dialog.getVariable("keyword")));
        // Counts the messages before OK so the check looks at exactly the one message the stop
        // adds.
        int posted = mc.getMessages().size();
        CawUi.fire(dialog, "btn_ok");
        assertNull(mc.getDialog());
        // YES stops the portal; its setting is not registered with a proxy, so the stop reports the failure
        assertEquals(posted + 1, mc.getMessages().size());
        assertTrue(mc.getMessages().get(posted).startsWith("Error"));
    }
}
