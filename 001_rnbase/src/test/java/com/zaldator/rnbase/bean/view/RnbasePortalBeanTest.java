/*
 * Drives the rnportal module screen end to end through CawUi against the test database, with the
 * proxy from ProxyFixture running, and checks what RnbasePortalBean exposes. The tests cover
 * defaults for a new record, the URL availability poll, login-field rows, save, activate and
 * inactivate with their confirmations, the queue-list view mode and lookup filtering. Each test
 * starts from emptied tables; tests that need a registered setting go through openWithSetting or
 * savedPortal first. Results are read back from the ModuleController after each fired event:
 * screen variables, messages, scripts, dialogs and components.
 */
package com.zaldator.rnbase.bean.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.CawContext;
import com.zaldator.UserDto;
import com.zaldator.bean.dto.ToolbarStatus;
import com.zaldator.bean.view.ModuleController;
import com.zaldator.bean.view.ViewController;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.ui.component.OptionItem;
import com.zaldator.ui.component.buttonselect.ButtonSelect;
import com.zaldator.ui.component.form.button.CommandButton;
import com.zaldator.ui.config.BtnSelectItem;
import com.zaldator.rnbase.ejb.ProxyFixture;
import com.zaldator.rnbase.ejb.TestDb;
import com.zaldator.web.CawUi;
import com.zaldator.web.component.edittable.interfaces.TableActionListener;
import com.zaldator.web.config.DialogObject;

import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RnbasePortalBeanTest {

    @BeforeEach
    void setUp() throws Exception {
        // reset comes first so each test sees empty tables and no cached setting; start creates
        // the proxy only on its first call in the run.
        TestDb.reset();
        ProxyFixture.start();
    }

    /**
     * Registers setting P1 with the proxy, with isChanged set, then opens the module for bean 1;
     * the assert stops the test at once if the save did not pass, so later failures are not blamed
     * on the screen.
     */
    private static ModuleController openWithSetting() throws Exception {
        assertTrue(ProxyFixture.saveSetting("P1", TestDb.PASS_PHRASE, true).isPass());
        return CawUi.openModule("rnportal", 1);
    }

    private static RnbasePortalBean bean(ModuleController mc) {
        return (RnbasePortalBean) mc.getBean();
    }

    /**
     * The tests treat the disabled state of the Inactivate button as the visible sign of whether
     * the shown record can be inactivated.
     */
    private static boolean inactivateDisabled(ModuleController mc) {
        return ((CommandButton) mc.findComponent("inactivatePortal")).isDisabled();
    }

    @Test
    void newPortalScreenWithoutSetting() {
        // Dept 2 and a portal for bean 2 exist, but the module is opened for bean 1, so nothing
        // matches and a new record (id 0) is prepared with bean 1 and type ven.
        TestDb.insert("insert into dept (id, code) values (2, 'SG')");
        TestDb.insert("insert into rnportal (beId, type, portalStatus) values (2, 'ven', '1')");
        ModuleController mc = CawUi.openModule("rnportal", 1);
        assertEquals(0, mc.getId());
        assertEquals(1, bean(mc).getMainData().getLong(1, "beId"));
        assertEquals("ven", bean(mc).getMainData().getString(1, "type"));
        assertEquals(1, bean(mc).getMainData().getLong(1, "portallangId"));
        ToolbarStatus ts = (ToolbarStatus) mc.getVariable("ToolbarStatus");
        // None of Delete, Save As, Draft or Old Version may show on this screen.
        assertFalse(ts.getDelete().isVisible() || ts.getSaveAs().isVisible() || ts.getDraft().isVisible() || ts.getOldVersion().isVisible());
        assertEquals(true, mc.getVariable("viewStatus"));
        // With no setting, the first message carries a link that opens the rnportalSetting screen.
        assertTrue(mc.getMessages().get(0).contains("openFrame('rnportalSetting', 0)\">[Portal Global Setting]</a>"));
        ButtonSelect beSelect = (ButtonSelect) mc.findComponent("beSelect");
        // Red marks the missing portal: the button and the first option are red while the current
        // bean has no record, and the second option is plain.
        assertEquals("color:red;", beSelect.getAttributes().get("style-button"));
        assertEquals("color:red", ((BtnSelectItem) beSelect.getAllOptions().get(0)).getStyle());
        assertEquals("", ((BtnSelectItem) beSelect.getAllOptions().get(1)).getStyle());

        // Once bean 1 has its own portal, reopening loads that record instead of a new one and the
        // red marking goes away; status '1' leaves Inactivate disabled.
        long id = TestDb.insert("insert into rnportal (beId, type, portalUrl, portalStatus) values (1, 'ven', 'shop', '1')");
        mc = CawUi.openModule("rnportal", 1);
        assertEquals(id, mc.getId());
        assertEquals("shop", bean(mc).getMainData().getString(1, "portalUrl"));
        assertEquals("", beSelect(mc).getAttributes().get("style-button"));
        assertTrue(inactivateDisabled(mc));
    }

    private static ButtonSelect beSelect(ModuleController mc) {
        return (ButtonSelect) mc.findComponent("beSelect");
    }

    @Test
    void portalUrlChangeIsCheckedUntilTheProxyAnswers() throws Exception {
        ModuleController mc = openWithSetting();
        // The typed URL is lowercased into the main data ("MyShop" becomes "myshop"), and the
        // check runs asynchronously: the page gets a keepAskCheckUrlQueue script to poll for the
        // answer.
        CawUi.setField(mc, "portalUrl", "MyShop");
        assertEquals("myshop", bean(mc).getMainData().getString(1, "portalUrl"));
        assertTrue(mc.getScripts().contains("keepAskCheckUrlQueue()"));
        // Polls the way the page would: fires askCheckUrlQueue up to 50 times, 100 ms apart (about
        // 5 seconds), until the proxy's answer sets checkPortalUrlStatus to NOT USED.
        for (int i = 0; i < 50 && !"NOT USED".equals(mc.getVariable("checkPortalUrlStatus")); i++) {
            CawUi.fire(mc, "askCheckUrlQueue");
            Thread.sleep(100);
        }
        assertEquals("The portal URL is available : http://myshop.localhost:8090", bean(mc).getCheckPortalUrlMsg());
        assertEquals("color: #37BC9B; font-weight: bold;", bean(mc).getCheckPortalUrlStatusStyle());
        // Setting the variable directly shows that the message and style depend on
        // checkPortalUrlStatus alone: USED is red, CHECKING and LOCKED have their own texts, and
        // an empty status reads as the portal not running.
        mc.setVariable("checkPortalUrlStatus", "USED");
        assertEquals("The portal URL is used by another portal", bean(mc).getCheckPortalUrlMsg());
        assertEquals("color: red; font-weight: bold;", bean(mc).getCheckPortalUrlStatusStyle());
        mc.setVariable("checkPortalUrlStatus", "CHECKING");
        assertEquals("Checking the portal URL...", bean(mc).getCheckPortalUrlMsg());
        mc.setVariable("checkPortalUrlStatus", "LOCKED");
        assertEquals("The portal URL is locked by a publish in progress", bean(mc).getCheckPortalUrlMsg());
        mc.setVariable("checkPortalUrlStatus", "");
        assertEquals("The portal is not running", bean(mc).getCheckPortalUrlMsg());
    }

    @Test
    void loginFieldRowsFollowTheUserDictionary() {
        ModuleController mc = CawUi.openModule("rnportal", 1);
        // A new login row defaults to the code field, with its label as the detail text.
        int row = CawUi.addRow(mc, "rnptlogin");
        SqlTable login = bean(mc).getEntity().getData("rnptlogin");
        assertEquals("code", login.getString(row, "field"));
        assertEquals("Code", login.getString(row, "inputMessDetail"));
        // The field combo offers the user fields code, desc, email and mobile, in that order.
        TableActionListener listener = CawUi.tableModels(mc).get("rnptlogin").getListeners().get(0);
        assertEquals("code,desc,email,mobile", listener.getComboOption("rnptlogin", row, "field").stream()
                .map(o -> (String) o.getValue()).collect(Collectors.joining(",")));
        // Choosing a field fills its message code (core.email) and the translated detail; editing
        // inputMess directly re-translates the detail too.
        CawUi.setCell(mc, "rnptlogin", row, "field", "email");
        assertEquals("core.email", login.getString(row, "inputMess"));
        assertEquals("Email", login.getString(row, "inputMessDetail"));
        CawUi.setCell(mc, "rnptlogin", row, "inputMess", "core.mobile");
        assertEquals("Mobile", login.getString(row, "inputMessDetail"));
        // After switching the user language to tc and firing langChanged, the detail is recomputed
        // and shows the code core.mobile itself.
        CawContext.setUser(new UserDto("admin", "tc"));
        try {
            CawUi.fire(mc, "langChanged");
            assertEquals("core.mobile", login.getString(row, "inputMessDetail"));
        } finally {
            // Puts an English user back so later tests in the same run see the default language.
            CawContext.setUser(CawContext.getUser() == null ? null : new UserDto("admin", "en"));
        }
    }

    /**
     * Builds and saves a minimal portal: registered setting, URL, host and port, and one login
     * row; the tests then read the stored rows back.
     */
    private static ModuleController savedPortal(String url) throws Exception {
        ModuleController mc = openWithSetting();
        CawUi.setField(mc, "portalUrl", url);
        CawUi.setField(mc, "m18Host", "127.0.0.1");
        CawUi.setField(mc, "m18Port", 1);
        CawUi.addRow(mc, "rnptlogin");
        CawUi.save(mc);
        return mc;
    }

    @Test
    void saveStoresTheCheckerDefaults() throws Exception {
        ModuleController mc = savedPortal("Save1");
        // On save, the record gets the code HK(VEN), the URL is stored lowercased and the status
        // starts at '1'; the login row's itemNo is stored right-aligned in six characters.
        SqlTable row = TestDb.query("select * from rnportal");
        assertEquals(mc.getId(), row.getLong(1, "id"));
        assertEquals("HK(VEN)", row.getString(1, "code"));
        assertEquals("save1", row.getString(1, "portalUrl"));
        assertEquals("1", row.getString(1, "portalStatus"));
        assertEquals("     1", TestDb.query("select itemNo from rnptlogin").getString(1, "itemNo"));
        assertTrue(inactivateDisabled(mc));
    }

    @Test
    void activateAskThenPublishesAndInactivateStops() throws Exception {
        ModuleController mc = savedPortal("act1");
        // Activate asks first; answering YES sends the publish and sets status '2' on both the
        // portal and its new queue row.
        CawUi.fire(mc, "activatePortal");
        assertEquals("Activate the portal now?", mc.getQuestion()[1]);
        CawUi.answer(mc, DialogObject.DialogStatus.YES);
        assertTrue(mc.getMessages().contains("The request has been sent to the portal server"));
        assertEquals("2", TestDb.query("select portalStatus from rnportal").getString(1, "portalStatus"));
        assertEquals("2", TestDb.query("select portalStatus from rnportalqlist").getString(1, "portalStatus"));
        // Status '2' enables Inactivate and gives the run status a bold style with no colour.
        assertFalse(inactivateDisabled(mc));
        assertEquals("font-weight: bold;", bean(mc).getPortalRunStatusStyle());

        // a processing publish asks for the code instead
        CawUi.fire(mc, "activatePortal");
        // The dialog's keyword is the code to type; copying it into securcode and pressing OK
        // closes the dialog and queues a second publish, so two queue rows now exist.
        ViewController dialog = CawUi.top(mc);
        dialog.setVariable("securcode", dialog.getVariable("keyword"));
        CawUi.fire(dialog, "btn_ok");
        assertNull(mc.getDialog());
        assertEquals(2, TestDb.query("select * from rnportalqlist").size());

        // Marks every queue row '5', then only the newest '3', and the portal '7'; after
        // reloading, this combination reads as running, in green.
        TestDb.insert("update rnportalqlist set portalStatus = '5'");
        TestDb.insert("update rnportalqlist set portalStatus = '3' order by id desc limit 1");
        TestDb.insert("update rnportal set portalStatus = '7'");
        mc.readRecord(mc.getId());
        assertEquals("color: #37BC9B; font-weight: bold;", bean(mc).getPortalRunStatusStyle());
        assertEquals("The portal is running", bean(mc).getPortalStatusInfo());

        // Inactivating a running portal: YES returns it to '1', writes '8' on the newest queue row
        // and disables Inactivate again.
        CawUi.fire(mc, "inactivatePortal");
        assertEquals("Inactivate the portal now?", mc.getQuestion()[1]);
        CawUi.answer(mc, DialogObject.DialogStatus.YES);
        assertEquals("1", TestDb.query("select portalStatus from rnportal").getString(1, "portalStatus"));
        assertEquals("8", TestDb.query("select portalStatus from rnportalqlist order by id desc").getString(1, "portalStatus"));
        assertTrue(inactivateDisabled(mc));
    }

    @Test
    void queueListRecordIsShownInViewModeUntilReturn() throws Exception {
        // The setting is inserted directly, without going through the proxy.
        TestDb.registeredSetting();
        long id = TestDb.insert("insert into rnportal (beId, type, portalUrl, portalStatus) values (1, 'ven', 'now-url', '7')");
        // Three queue rows for the portal, with statuses 1, 8 and 3 and different URLs, while the
        // portal itself is running ('7') under now-url.
        TestDb.insert("insert into rnportalqlist (refId, portalUrl, portalStatus) values (" + id + ", 'a', '1'), (" + id + ", 'b', '8'), (" + id + ", 'old-url', '3')");
        ModuleController mc = CawUi.openModule("rnportal", 1);
        CawUi.fire(mc, "viewPortalQueueList");
        ViewController dialog = CawUi.top(mc);
        TableActionListener styles = CawUi.tableModels(dialog).get("portalQueueList").getListeners().get(0);
        // Only the portalStatus column is styled; rows 1 and 2 get green and red, and other
        // columns stay plain.
        assertEquals("color: #37BC9B; font-weight: bold;", styles.getCellStyle("portalQueueList", 1, "portalStatus"));
        assertEquals("color: red; font-weight: bold;", styles.getCellStyle("portalQueueList", 2, "portalStatus"));
        assertEquals("", styles.getCellStyle("portalQueueList", 1, "portalUrl"));

        // Choosing row 1 closes the dialog and shows that queue record in the main screen: its
        // old-url, but the portal's own id, with viewReturn set and Inactivate disabled while
        // viewing.
        CawUi.fireRow(dialog, "portalQueueList", 1);
        assertNull(mc.getDialog());
        assertEquals("old-url", bean(mc).getMainData().getString(1, "portalUrl"));
        assertEquals(id, bean(mc).getMainData().getLong(1, "id"));
        assertEquals(true, mc.getVariable("viewReturn"));
        assertTrue(inactivateDisabled(mc));

        // returnOriginPortal reloads the live record, which clears viewReturn and enables
        // Inactivate again for the running portal.
        CawUi.fire(mc, "returnOriginPortal");
        assertEquals("now-url", bean(mc).getMainData().getString(1, "portalUrl"));
        assertEquals(false, mc.getVariable("viewReturn"));
        assertFalse(inactivateDisabled(mc));
    }

    @Test
    void lookupIsRestrictedToTheBeanType() {
        // Bean 1 has two portals, of types ven and web; a lookup from this module returns only the
        // ven one.
        TestDb.insert("insert into rnportal (beId, type) values (1, 'ven'), (1, 'web')");
        ModuleController mc = CawUi.openModule("rnportal", 1);
        SqlTable found = CawUi.lookup(mc, "rnportal");
        assertEquals(1, found.size());
        assertEquals("ven", found.getString(1, "type"));
    }
}
