/*
 * Calls the portal servlet at /rfws/rnbase/action over HTTP through TestWeb and checks its JSON
 * answers, status codes and files. setUp seeds a registered setting and builds a valid accessToken
 * by encrypting the pass phrase with the stored public key. It also inserts queue row Q1 for uuid
 * U1 with background BG1. Most calls pass uuid, queueId, accessToken and action as query
 * parameters, while getMess sends a JSON array of message codes as a POST body. The last test
 * starts the proxy and publishes real portals, then waits for the queue row to move on.
 */
package com.zaldator.rnbase.web.servlet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.rnbase.bean.view.listener.RnbaseHttpSessionListener;
import com.zaldator.rnbase.ejb.ProxyFixture;
import com.zaldator.rnbase.ejb.TestDb;
import com.zaldator.rnbase.share.util.RnbasePortalUtil;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Base64;

import javax.servlet.http.HttpSessionListener;

import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RnbasePortalServletTest {
    private String token;
    private long queueRow;

    @BeforeEach
    void setUp() throws Exception {
        // TestWeb.start starts Jetty only on its first call in the run.
        TestWeb.start();
        TestDb.reset();
        TestDb.registeredSetting();
        token = TestDb.accessToken(TestDb.PASS_PHRASE);
        queueRow = TestDb.insert("insert into rnportalqlist (queueId, uuid, beId, portalStatus, background, lastModifyDate) values ('Q1', 'U1', 1, '2', 'BG1', now())");
    }

    /**
     * Decodes the body with the platform default charset.
     */
    private static String text(HttpResponse<byte[]> res) {
        return new String(res.body());
    }

    @Test
    void everyActionNeedsItsParametersAndAValidToken() throws Exception {
        // Without queueId and accessToken, the answer is 400 invalid_request; with both present
        // but a token not made with the stored key, the answer is 400 INVALIDTOKEN.
        HttpResponse<byte[]> res = TestWeb.call(null, "uuid", "U1", "action", "getFormat");
        assertEquals(400, res.statusCode());
        assertEquals("invalid_request", JSON.parseObject(text(res)).getString("error"));
        res = TestWeb.call(null, "uuid", "U1", "action", "getFormat", "queueId", "Q1", "accessToken", Base64.getEncoder().encodeToString(new byte[256]));
        assertEquals(400, res.statusCode());
        assertEquals("INVALIDTOKEN", JSON.parseObject(text(res)).getString("error"));
    }

    @Test
    void formatAndTexts() throws Exception {
        // getFormat returns the company data for the queue row's bean, with names given per
        // language.
        HttpResponse<byte[]> res = TestWeb.call(null, "uuid", "U1", "accessToken", token, "action", "getFormat", "queueId", "Q1");
        assertEquals(200, res.statusCode());
        assertEquals("Hong Kong", JSON.parseObject(text(res)).getJSONObject("core").getJSONObject("company").getJSONObject("name").getString("en"));

        // getMess takes a JSON array of message codes in the body and returns each code's text per
        // language; an empty or non-JSON body gets a 400.
        res = TestWeb.call("[\"mac_rnbase.react.cond.or\"]", "uuid", "U1", "accessToken", token, "action", "getMess");
        JSONObject mess = JSON.parseObject(text(res)).getJSONObject("core").getJSONObject("messcode");
        assertEquals("or", mess.getJSONObject("mac_rnbase.react.cond.or").getJSONObject("messValue").getString("en"));
        assertEquals(400, TestWeb.call("", "uuid", "U1", "accessToken", token, "action", "getMess").statusCode());
        assertEquals(400, TestWeb.call("not json", "uuid", "U1", "accessToken", token, "action", "getMess").statusCode());
    }

    @Test
    void imagesComeAsAttachments() throws Exception {
        // A three-byte temp file registered as image BG1, which is Q1's background.
        File file = File.createTempFile("image", ".png");
        Files.write(file.toPath(), new byte[] {7, 8, 9});
        TestDb.insert("insert into image (code, path, fileName) values ('BG1', '" + file.getPath() + "', 'main bg.png')");
        // Main_BG maps to the queue row's background image; the file is sent unchanged, with its
        // stored file name in Content-Disposition.
        HttpResponse<byte[]> res = TestWeb.call(null, "uuid", "U1", "accessToken", token, "action", "getImage", "queueId", "Q1", "imageType", "Main_BG");
        assertEquals(200, res.statusCode());
        assertArrayEquals(new byte[] {7, 8, 9}, res.body());
        assertEquals("attachment; filename=\"main bg.png\"", res.headers().firstValue("Content-Disposition").orElse(""));

        // Q1 has no Header image, so the answer is 404 FILE_NOT_EXISTS.
        res = TestWeb.call(null, "uuid", "U1", "accessToken", token, "action", "getImage", "queueId", "Q1", "imageType", "Header");
        assertEquals(404, res.statusCode());
        assertEquals("FILE_NOT_EXISTS", JSON.parseObject(text(res)).getString("error"));

        // getLanguageImage looks up the language's photoCode; the finally restores it because
        // reset does not clear mymesslang.
        TestDb.insert("update mymesslang set photoCode = 'BG1' where code = 'tc'");
        try {
            res = TestWeb.call(null, "uuid", "U1", "accessToken", token, "action", "getLanguageImage", "imageType", "tc");
            assertArrayEquals(new byte[] {7, 8, 9}, res.body());
        } finally {
            TestDb.insert("update mymesslang set photoCode = '' where code = 'tc'");
        }
    }

    @Test
    void jobProgressIsReported() throws Exception {
        // updateJobProgress stores resultDesc on the queue row as portalStatusDesc and answers OK.
        HttpResponse<byte[]> res = TestWeb.call(null, "uuid", "U1", "accessToken", token, "action", "updateJobProgress", "queueId", "Q1", "result", "ERROR", "resultDesc", "no luck");
        assertEquals("OK", JSON.parseObject(text(res)).getString("updateResult"));
        assertEquals("no luck", TestDb.query("select portalStatusDesc from rnportalqlist where id = " + queueRow).getString(1, "portalStatusDesc"));
    }

    @Test
    void serverListenerRegistersTheSessionListener() throws Exception {
        // Checks that the started web app's session handler has the session listener installed.
        WebAppContext context = (WebAppContext) TestWeb.start().getHandler();
        assertTrue(context.getSessionHandler().getBeans(HttpSessionListener.class).stream().anyMatch(l -> l instanceof RnbaseHttpSessionListener));
    }

    /**
     * Polls up to 100 times, 100 ms apart (about 10 seconds), until a queue row for the portal
     * exists and has left status '2'; it returns the last read even if that never happens.
     */
    private static SqlTable awaitQueueRow(long portalId) throws Exception {
        SqlTable row = null;
        for (int i = 0; i < 100; i++) {
            row = TestDb.query("select * from rnportalqlist where refId = " + portalId);
            if (row.size() > 0 && !row.getString(1, "portalStatus").equals("2")) break;
            Thread.sleep(100);
        }
        return row;
    }

    @Test
    void proxyCallsBackAndActivatesThePublishedPortal() throws Exception {
        // Registration needs the running proxy, so the database is reset again to drop setUp's
        // directly inserted setting before registering through the proxy.
        ProxyFixture.start();
        TestDb.reset();
        assertTrue(ProxyFixture.saveSetting("P1", TestDb.PASS_PHRASE, true).isPass());
        long ok = TestDb.insert("insert into rnportal (beId, type, portalUrl, m18Host, m18Port) values (1, 'ven', 'web-ok', '127.0.0.1', 18080)");
        // Publishing does not finish within the call: the test waits until the queue row reaches
        // '3' with the desc activated and the portal reaches '7'.
        RnbasePortalUtil.publishRnbasePortal(ok, "mac_rnbase");
        SqlTable row = awaitQueueRow(ok);
        assertEquals("3", row.getString(1, "portalStatus"));
        assertEquals("activated", row.getString(1, "portalStatusDesc"));
        assertEquals("7", TestDb.query("select portalStatus from rnportal where id = " + ok).getString(1, "portalStatus"));

        // an image whose file is gone makes getImage fail
        TestDb.insert("insert into image (code, path, fileName) values ('GONE', '/nonexistent/x.png', 'x.png')");
        // Bean 2's portal uses the missing image as headBanner, so its publish fails: the queue
        // row ends at '4' with a getImage error as its description.
        long failing = TestDb.insert("insert into rnportal (beId, type, portalUrl, m18Host, m18Port, headBanner) values (2, 'ven', 'web-bad', '127.0.0.1', 18080, 'GONE')");
        RnbasePortalUtil.publishRnbasePortal(failing, "mac_rnbase");
        row = awaitQueueRow(failing);
        assertEquals("4", row.getString(1, "portalStatus"));
        assertTrue(row.getString(1, "portalStatusDesc").startsWith("getImage answered"));
    }
}
