/*
 * Tests RnbaseNnlKeyUtil's lookups and updates on two sessions created before each test. In the
 * first, alice has session S1 and key K1, flagged as a portal user. In the second, bob has session
 * S2 and key K2, not flagged. The asserts pin the empty results: an unknown session gives "", an
 * unflagged key row gives null, and a user with no flagged key gives "" and false.
 */
package com.zaldator.rnbase.ejb.eao.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.rnbase.ejb.TestDb;
import com.zaldator.rnbase.share.util.RnbaseNnlKeyUtil;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RnbaseNnlKeyEJBTest {

    @BeforeEach
    void setUp() {
        TestDb.reset();
        TestDb.insert("insert into onlineuser (code, sessionId) values ('alice', 'S1'), ('bob', 'S2')");
        // rnbasePortalCookie holds the session id, which links each key to a user through
        // onlineuser.
        TestDb.insert("insert into nnlkey (nnlkey, rnbasePortalUser, rnbasePortalCookie) values ('K1', 1, 'S1'), ('K2', 0, 'S2')");
    }

    @Test
    void portalUserKeysAreFoundThroughTheSession() {
        assertEquals("alice", RnbaseNnlKeyUtil.getUserCode("S1"));
        assertEquals("", RnbaseNnlKeyUtil.getUserCode("S9"));
        assertEquals("K1", RnbaseNnlKeyUtil.getNnlKeyRecord("K1").getString(1, "nnlkey"));
        // K2 exists, but its portal-user flag is 0, so it is not returned.
        assertNull(RnbaseNnlKeyUtil.getNnlKeyRecord("K2"));
        assertEquals("K1", RnbaseNnlKeyUtil.getPortalNnlKey("alice"));
        assertEquals("", RnbaseNnlKeyUtil.getPortalNnlKey("bob"));
        assertTrue(RnbaseNnlKeyUtil.getPortalUserFlag("alice"));
        assertFalse(RnbaseNnlKeyUtil.getPortalUserFlag("bob"));
        assertFalse(RnbaseNnlKeyUtil.getPortalUserFlag("nobody"));
        // The cookie is read by key whatever the flag, so K2 still gives S2.
        assertEquals("S2", RnbaseNnlKeyUtil.getRnbaseCookie("K2"));
    }

    @Test
    void updatesChangeTheKeyRow() {
        RnbaseNnlKeyUtil.updateRnbaseCookie("K2", "S3");
        RnbaseNnlKeyUtil.updatePortalUserFlag("K2", 1);
        // forbitLogin has no getter, so its effect is read straight from the table.
        RnbaseNnlKeyUtil.updateForbitLoginStatus("K2", 1);
        assertEquals("S3", RnbaseNnlKeyUtil.getRnbaseCookie("K2"));
        // After its flag was set to 1, K2's row is now returned.
        assertEquals("K2", RnbaseNnlKeyUtil.getNnlKeyRecord("K2").getString(1, "nnlkey"));
        assertEquals(1, TestDb.query("select forbitLogin from nnlkey where nnlkey = 'K2'").getInteger(1, "forbitLogin"));
    }
}
