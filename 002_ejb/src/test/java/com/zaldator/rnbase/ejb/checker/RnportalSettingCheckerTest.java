/*
 * Tests how the portal global setting is read through a cache and how saving it talks to the
 * proxy. RnbasePortalUtil.getRnportalSetting() is checked before and after rows exist: with no row
 * it gives id 0, and a later call loads the row TestDb.registeredSetting() wrote.
 * ProxyFixture.saveSetting takes a proxy id, the pass phrase and a boolean flag. The tests show
 * that an empty proxy id or a false flag makes no proxy call, while a true flag with a proxy id
 * reaches the server at caw.rnbase.portal.ServerUrl. Tests that change system properties restore
 * them in finally blocks, because the other tests read the same properties.
 */
package com.zaldator.rnbase.ejb.checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.core.ejb.eao.curd.SeReadParam;
import com.zaldator.core.ejb.eao.curd.SeSaveParam;
import com.zaldator.core.ejb.eao.curd.action.CawEntityCurdAction;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.util.JNDILocator;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.message.CheckResult;
import com.zaldator.rnbase.ejb.ProxyFixture;
import com.zaldator.rnbase.ejb.TestDb;
import com.zaldator.rnbase.share.lib.RnbaseCipher;
import com.zaldator.rnbase.share.util.RnbasePortalUtil;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RnportalSettingCheckerTest {
    private CawEntityCurdAction curd;

    @BeforeEach
    void setUp() throws Exception {
        TestDb.reset();
        curd = (CawEntityCurdAction) JNDILocator.getInstance().lookupEJB("CawEntityCurdAction", CawEntityCurdAction.class);
    }

    @Test
    void cachedSettingIsLoadedOnMissAndRefreshedBySave() throws Exception {
        // No setting row exists yet, so the cached setting comes back empty with id 0.
        assertEquals(0, RnbasePortalUtil.getRnportalSetting().getId());
        TestDb.registeredSetting();
        long id = TestDb.query("select id from rnportalsetting").getLong(1, "id");
        // The empty result was not kept as a cache hit: once a row exists, the next read returns
        // its id.
        assertEquals(id, RnbasePortalUtil.getRnportalSetting().getId());
        assertEquals(TestDb.PASS_PHRASE, RnbasePortalUtil.getRnportalSetting().getM18PassPhase());

        SeReadParam read = new SeReadParam("rnportalSetting");
        read.setEntityId(id);
        SqlEntity entity = curd.loadEntity(read).getEntity();
        // Changes only the proxy id through the CURD bean, so the test can tell whether the save
        // refreshed the cached copy.
        entity.getMainData().setString(1, "m18ProxyId", "P2");
        SeSaveParam save = new SeSaveParam("rnportalSetting");
        save.setSqlEntity(entity);
        save.setEntityId(id);
        assertTrue(curd.updateEntity(save).isPass());
        assertEquals("P2", RnbasePortalUtil.getRnportalSetting().getM18ProxyId());
        // The proxy token written by registeredSetting is still in the refreshed copy, so the save
        // did not clear it.
        assertEquals("ptoken", RnbasePortalUtil.getRnportalSetting().getProxyToken());
    }

    @Test
    void changedSettingRegistersWithTheProxy() throws Exception {
        ProxyFixture.start();
        // With the proxy running and the flag true, the save registers with the proxy and stores
        // what it returns.
        assertTrue(ProxyFixture.saveSetting("P1", TestDb.PASS_PHRASE, true).isPass());
        SqlTable row = TestDb.query("select * from rnportalsetting");
        // The stored proxy token is 36 characters long.
        assertEquals(36, row.getString(1, "proxyToken").length());
        // Loading each stored key proves it is a valid Base64 key string; loadPrivateKey and
        // loadPublicKey throw IllegalArgumentException otherwise, which fails the test.
        RnbaseCipher.loadPrivateKey(row.getString(1, "m18PrivateKey"));
        RnbaseCipher.loadPublicKey(row.getString(1, "m18PublicKey"));
        RnbaseCipher.loadPublicKey(row.getString(1, "proxyPublicKey"));
        // The cached setting carries the same token as the row, so the save also updated the
        // cache.
        assertEquals(row.getString(1, "proxyToken"), RnbasePortalUtil.getRnportalSetting().getProxyToken());
    }

    @Test
    void unchangedOrIncompleteSettingMakesNoCall() throws Exception {
        // Port 1 refuses connections, so any save that does call the proxy fails.
        System.setProperty("caw.rnbase.portal.ServerUrl", "http://127.0.0.1:1");
        try {
            // With the flag false, the save passes even though the server is unreachable, which
            // shows no call was made.
            assertTrue(ProxyFixture.saveSetting("P1", TestDb.PASS_PHRASE, false).isPass());
            // An empty proxy id also passes without a call, and no proxy token is written.
            assertTrue(ProxyFixture.saveSetting("", TestDb.PASS_PHRASE, true).isPass());
            assertEquals("", TestDb.query("select proxyToken from rnportalsetting").getString(1, "proxyToken"));

            // A complete setting with the flag true does try the server and fails with the
            // connection message.
            CheckResult unreachable = ProxyFixture.saveSetting("P1", TestDb.PASS_PHRASE, true);
            assertFalse(unreachable.isPass());
            assertEquals("Failed to connect to the portal server", unreachable.getMsgs().get(0).getInfo_desc());
            // Two rows from the first two saves; the failed save stores nothing.
            assertEquals(2, TestDb.query("select * from rnportalsetting").size());
        } finally {
            // Puts back port 18090, where ProxyFixture serves and which the other tests expect.
            System.setProperty("caw.rnbase.portal.ServerUrl", "http://127.0.0.1:18090");
        }
    }

    @Test
    void proxyRefusalFailsTheSaveWithItsReason() throws Exception {
        ProxyFixture.start();
        // An empty caw.cawId makes the proxy refuse the registration, and its reason becomes the
        // first message of the failed save.
        System.setProperty("caw.cawId", "");
        try {
            CheckResult refused = ProxyFixture.saveSetting("P1", TestDb.PASS_PHRASE, true);
            assertFalse(refused.isPass());
            assertEquals("Missing portal information", refused.getMsgs().get(0).getInfo_desc());
        } finally {
            // Cleared rather than set, so later tests see the property as they had it before.
            System.clearProperty("caw.cawId");
        }
    }
}
