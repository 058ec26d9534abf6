/*
 * Tests the portal bean both directly, through the local interface registered as
 * mac_rnbase/rnbasePortalEJB, and through the static RnbasePortalUtil methods. Before each test
 * the database is reset and one rnportal row is inserted for beId 1 and type ven. queueRow() adds
 * rnportalqlist rows that point back at that row by refId. The tests cover lookups, the format and
 * message JSON built for a queue row, images found through the image table, the status changes
 * made by updateProgress, tokens checked or encrypted with the stored keys, and the exceptions
 * thrown by a failed lookup or bad SQL.
 */
package com.zaldator.rnbase.ejb.eao.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.core.ejb.ds.CawDs;
import com.zaldator.core.share.dto.ge.ImageDto;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.util.JNDILocator;
import com.zaldator.rnbase.ejb.TestDb;
import com.zaldator.rnbase.share.interfaces.local.RnbasePortalLocal;
import com.zaldator.rnbase.share.lib.RnbaseCipher;
import com.zaldator.rnbase.share.util.RnbasePortalUtil;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Base64;

import javax.naming.NamingException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RnbasePortalEJBTest {
    private RnbasePortalLocal ejb;
    private long portalId;

    @BeforeEach
    void setUp() throws Exception {
        TestDb.reset();
        ejb = (RnbasePortalLocal) JNDILocator.getInstance().lookupEJB("mac_rnbase/rnbasePortalEJB", RnbasePortalLocal.class);
        // The portal starts with status '7' and a filled code, so the tests need no save through
        // the checker.
        portalId = TestDb.insert("insert into rnportal (code, beId, type, portalUrl, portalStatus) values ('HK(VEN)', 1, 'ven', 'shop', '7')");
    }

    /**
     * Every queue row gets background 'BG1', the image code that the image test registers.
     */
    private long queueRow(String queueId, String status, String uuid) {
        return TestDb.insert("insert into rnportalqlist (refId, queueId, beId, type, uuid, portalStatus, background, lastModifyDate) values ("
                + portalId + ", '" + queueId + "', 1, 'ven', '" + uuid + "', '" + status + "', 'BG1', now())");
    }

    @Test
    void portalQueries() {
        assertEquals(portalId, RnbasePortalUtil.getCurrentPortalId(1, "ven"));
        // No portal exists for type web, so the id is 0.
        assertEquals(0, RnbasePortalUtil.getCurrentPortalId(1, "web"));
        assertEquals("shop", RnbasePortalUtil.searchData("rnportal", "a.beId = 1").getString(1, "portalUrl"));
        // A search that matches nothing gives null, not an empty table.
        assertNull(RnbasePortalUtil.searchData("rnportal", "a.beId = 2"));
        long q1 = queueRow("Q1", "1", "U1");
        long q2 = queueRow("Q2", "3", "U1");
        TestDb.insert("insert into rnptloginqlist (hId, itemNo, field) values (" + q2 + ", '     1', 'code')");
        assertEquals(2, RnbasePortalUtil.getViewPortalQueueList(portalId).size());
        // The row added last, q2, comes first in the view.
        assertEquals(q2, RnbasePortalUtil.getViewPortalQueueList(portalId).getLong(1, "id"));
        // The extra condition drops q1, whose status is '1', so q2 is the only row.
        assertEquals(q2, RnbasePortalUtil.getViewPortalQueueList(portalId, "a.portalStatus != '1'").getLong(1, "id"));
        // Opening a queue row also loads its rnptloginqlist rows as detail data.
        SqlEntity record = RnbasePortalUtil.openPortalQueueListRecord(q2);
        assertEquals("Q2", record.getMainData().getString(1, "queueId"));
        assertEquals("code", record.getData("rnptloginqlist").getString(1, "field"));
        // getPortalId returns the queue row's id, here q1, not the portal's id; an unknown queue
        // id gives 0.
        assertEquals(q1, ejb.getPortalId("U1", "Q1"));
        assertEquals(0, ejb.getPortalId("U1", "Q9"));
        // No setting row exists after the reset, so the check fails.
        assertFalse(RnbasePortalUtil.checkRnportalSetting());
    }

    @Test
    void portalFormatAndTexts() {
        long q = queueRow("Q1", "2", "U1");
        TestDb.insert("insert into rnptloginqlist (hId, itemNo, field, inputMess) values (" + q + ", '     1', 'email', 'core.email')");
        // Called with the queue row id; the login rows of that queue row shape the inputFormat
        // section.
        JSONObject format = ejb.getPortalFormat(q);
        JSONObject company = format.getJSONObject("core").getJSONObject("company");
        assertEquals("Hong Kong", company.getJSONObject("name").getString("en"));
        assertEquals("Hong Kong (tc)", company.getJSONObject("name").getString("tc"));
        JSONObject language = format.getJSONObject("core").getJSONObject("language");
        assertEquals("en", language.getString("selected"));
        assertEquals(2, language.getJSONObject("options").size());
        JSONObject input = format.getJSONObject("login").getJSONObject("views").getJSONObject("login")
                .getJSONObject("viewFormat").getJSONObject("inputFormat").getJSONObject("email");
        assertEquals("Email", input.getJSONObject("name").getString("en"));
        // The tc name is the stored inputMess text as it stands, while en gets the default label
        // "Email".
        assertEquals("core.email", input.getJSONObject("name").getString("tc"));

        // Each requested message code becomes a key under core.messcode, with its values by
        // language.
        JSONObject mess = ejb.getPortalMess(JSONArray.parseArray("[\"mac_rnbase.react.cond.or\"]"));
        assertEquals("or", mess.getJSONObject("core").getJSONObject("messcode").getJSONObject("mac_rnbase.react.cond.or")
                .getJSONObject("messValue").getString("en"));
    }

    @Test
    void portalImagesComeFromTheImageTable() throws Exception {
        // A real two-byte file, so the DTO's path points at something that exists.
        File file = File.createTempFile("image", ".png");
        Files.write(file.toPath(), new byte[] {1, 2});
        TestDb.insert("insert into image (code, path, fileName) values ('BG1', '" + file.getPath() + "', 'bg.png')");
        // Links the tc language to the image BG1; the photo code is cleared again at the end of
        // the test.
        TestDb.insert("update mymesslang set photoCode = 'BG1' where code = 'tc'");
        long q = queueRow("Q1", "2", "U1");
        // "Main_BG" and "background" both resolve to the queue row's background code BG1, while
        // "Header" finds no image and gives null.
        ImageDto dto = ejb.getPortalImage(q, "Main_BG");
        assertEquals(file.getPath(), dto.getPath());
        assertEquals("bg.png", dto.getFileName());
        assertEquals(dto.getPath(), ejb.getPortalImage(q, "background").getPath());
        assertNull(ejb.getPortalImage(q, "Header"));
        assertEquals("bg.png", ejb.getPortalLanguageImage("tc").getFileName());
        // en has no photo code, so no image is found.
        assertNull(ejb.getPortalLanguageImage("en"));
        TestDb.insert("update mymesslang set photoCode = '' where code = 'tc'");
    }

    @Test
    void jobProgressOkActivatesTheQueueRow() {
        long activated = queueRow("Q0", "3", "U1");
        long older = queueRow("Q1", "2", "U1");
        long current = queueRow("Q2", "2", "U1");
        TestDb.insert("update rnportal set uuid = 'U1', portalStatus = '2'");
        // Trace: rows Q0 '3', Q1 '2' and Q2 '2' share uuid U1. An OK for Q2 moves Q0 to '6', Q1 to
        // '5', Q2 to '3', and the portal to '7'.
        assertEquals("OK", ejb.updateProgress("U1", "Q2", "OK", ""));
        assertEquals("6", status(activated));
        assertEquals("5", status(older));
        assertEquals("3", status(current));
        assertEquals("7", TestDb.query("select portalStatus from rnportal").getString(1, "portalStatus"));
        // An unknown uuid and queue id, or a result other than the ones handled such as "DONE",
        // give "FAILED".
        assertEquals("FAILED", ejb.updateProgress("U9", "Q9", "OK", ""));
        assertEquals("FAILED", ejb.updateProgress("U1", "Q2", "DONE", ""));
    }

    @Test
    void jobProgressErrorKeepsTheReasonCut() {
        long current = queueRow("Q2", "2", "U1");
        // ERROR sets the row to '4' and keeps 199 of the 250 characters of the reason.
        assertEquals("OK", ejb.updateProgress("U1", "Q2", "ERROR", "x".repeat(250)));
        assertEquals("4", status(current));
        assertEquals(199, TestDb.query("select portalStatusDesc from rnportalqlist").getString(1, "portalStatusDesc").length());
    }

    private static String status(long queueRowId) {
        return TestDb.query("select portalStatus from rnportalqlist where id = " + queueRowId).getString(1, "portalStatus");
    }

    @Test
    void tokensUseTheStoredKeys() throws Exception {
        // Writes the setting row and returns the proxy's key pair, whose private half decrypts
        // below.
        KeyPair proxy = TestDb.registeredSetting();
        assertTrue(ejb.checkM18PassPhase(TestDb.accessToken(TestDb.PASS_PHRASE)));
        assertFalse(ejb.checkM18PassPhase(TestDb.accessToken("guess")));
        // Input that is not Base64 gives false rather than an exception.
        assertFalse(ejb.checkM18PassPhase("not base64!"));

        // With no caw.rnbase.token property the stored pass phrase is the token; once the property
        // is set, it wins.
        assertEquals(TestDb.PASS_PHRASE, RnbasePortalUtil.getRnbasePortalToken());
        System.setProperty("caw.rnbase.token", "configured");
        try {
            assertEquals("configured", RnbasePortalUtil.getRnbasePortalToken());
        } finally {
            System.clearProperty("caw.rnbase.token");
        }
        // Encrypted with the stored proxy public key, so only the proxy's private key from
        // registeredSetting can read it back.
        String cipher = RnbasePortalUtil.encryptedByProxyPublicKey("hello");
        assertEquals("hello", new String(RnbaseCipher.decrypt(proxy.getPrivate(), Base64.getDecoder().decode(cipher))));
    }

    @Test
    void lookupAndSqlErrorsAreThrown() {
        assertThrows(NamingException.class, () -> JNDILocator.getInstance().lookupEJB("mac_rnbase/noSuchEJB", RnbasePortalLocal.class));
        // SQL errors surface as IllegalStateException, both from CawDs directly and through
        // searchData.
        assertThrows(IllegalStateException.class, () -> CawDs.getSqlResult("select * from noSuchTable"));
        assertThrows(IllegalStateException.class, () -> RnbasePortalUtil.searchData("noSuchTable", ""));
    }
}
