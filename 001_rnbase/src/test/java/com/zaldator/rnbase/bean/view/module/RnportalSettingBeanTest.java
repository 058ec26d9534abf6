/*
 * Runs the rnportalSetting screen with the proxy up. It checks that saving registers the pass
 * phrase and stores a 36-character proxyToken, that the module reopens the single saved record,
 * and that only a changed pass phrase leads to a new token.
 */
package com.zaldator.rnbase.bean.view.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.bean.dto.ToolbarStatus;
import com.zaldator.bean.view.ModuleController;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.rnbase.ejb.ProxyFixture;
import com.zaldator.rnbase.ejb.TestDb;
import com.zaldator.web.CawUi;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RnportalSettingBeanTest {

    @BeforeEach
    void setUp() throws Exception {
        TestDb.reset();
        ProxyFixture.start();
    }

    @Test
    void settingScreenRegistersAChangedPassPhrase() {
        ModuleController mc = CawUi.openModule("rnportalSetting", 1);
        assertEquals(0, mc.getId());
        ToolbarStatus ts = (ToolbarStatus) mc.getVariable("ToolbarStatus");
        // Draft, Save As Draft, Old Version and Template stay hidden on this screen.
        assertFalse(ts.getDraft().isVisible() || ts.getSaveAsDraft().isVisible() || ts.getOldVersion().isVisible() || ts.getTemplate().isVisible());
        CawUi.setField(mc, "m18ProxyId", "P1");
        CawUi.setField(mc, "m18PassPhase", TestDb.PASS_PHRASE);
        CawUi.save(mc);
        SqlTable row = TestDb.query("select * from rnportalsetting");
        assertEquals(1, row.size());
        String token = row.getString(1, "proxyToken");
        assertEquals(36, token.length());
        // A successful registration posts no message.
        assertTrue(mc.getMessages().isEmpty());

        // the one record opens again; saving it unchanged registers nothing anew
        mc = CawUi.openModule("rnportalSetting", 1);
        assertEquals(row.getLong(1, "id"), mc.getId());
        // Saving unchanged keeps the token; after a new pass phrase, the save registers again and
        // stores a different token.
        CawUi.save(mc);
        assertEquals(token, TestDb.query("select proxyToken from rnportalsetting").getString(1, "proxyToken"));
        CawUi.setField(mc, "m18PassPhase", "another phrase");
        CawUi.save(mc);
        assertFalse(token.equals(TestDb.query("select proxyToken from rnportalsetting").getString(1, "proxyToken")));
    }
}
