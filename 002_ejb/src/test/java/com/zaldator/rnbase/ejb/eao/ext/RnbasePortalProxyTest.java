/*
 * Tests publishing, stopping and URL checks against the proxy that ProxyFixture starts once for
 * the class. Each test resets the database and saves a proxy setting, so this side is registered
 * before any portal call. Each portal row points its m18Host and m18Port at silentApp. The jobs
 * the proxy sends there never finish, so queue rows keep the status that publish or the test gave
 * them. Results are read back from rnportal and rnportalqlist after each call.
 */
package com.zaldator.rnbase.ejb.eao.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.message.CheckMsg;
import com.zaldator.rnbase.ejb.ProxyFixture;
import com.zaldator.rnbase.ejb.TestDb;
import com.zaldator.rnbase.share.util.RnbasePortalUtil;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RnbasePortalProxyTest {
    // an app that takes the proxy's call-backs and never answers, so its jobs stay pending
    private static ServerSocket silentApp;

    @BeforeAll
    static void startProxy() throws Exception {
        ProxyFixture.start();
        // Port 0 takes any free port; the backlog of 50 lets connections queue even though accept
        // is never called.
        silentApp = new ServerSocket(0, 50);
    }

    @AfterAll
    static void closeApp() throws Exception {
        silentApp.close();
    }

    @BeforeEach
    void setUp() throws Exception {
        TestDb.reset();
        // The reset deletes the setting row, so it is saved again before each test.
        assertTrue(ProxyFixture.saveSetting("P1", TestDb.PASS_PHRASE, true).isPass());
    }

    private static long portal(String url) {
        return TestDb.insert("insert into rnportal (beId, type, portalUrl, m18Host, m18Port) values (1, 'ven', '" + url
                + "', '127.0.0.1', " + silentApp.getLocalPort() + ")");
    }

    private static SqlTable queue() {
        return TestDb.query("select * from rnportalqlist order by id");
    }

    @Test
    void publishQueuesTheJobAndCancelsPendingOnes() {
        long id = portal("shop1");
        TestDb.insert("insert into rnptlogin (hId, itemNo, field) values (" + id + ", '     1', 'code')");
        // An empty message list means the publish passed.
        assertEquals(List.of(), RnbasePortalUtil.publishRnbasePortal(id, "mac_rnbase"));
        SqlTable main = TestDb.query("select * from rnportal");
        assertEquals("2", main.getString(1, "portalStatus"));
        // After one publish the portal has status '2', iRev 1 and a 36-character uuid.
        assertEquals(1, main.getInteger(1, "iRev"));
        assertEquals(36, main.getString(1, "uuid").length());
        SqlTable queue = queue();
        assertEquals("2", queue.getString(1, "portalStatus"));
        assertEquals(main.getString(1, "uuid"), queue.getString(1, "uuid"));
        assertEquals(id, queue.getLong(1, "refId"));
        assertEquals(36, queue.getString(1, "queueId").length());
        // The portal's login rows are copied under the new queue row's id.
        assertEquals("code", TestDb.query("select field from rnptloginqlist where hId = " + queue.getLong(1, "id")).getString(1, "field"));

        // A second publish while the first job is pending sets the old row to '5' and adds a new
        // row with '2' that keeps the same uuid.
        assertEquals(List.of(), RnbasePortalUtil.publishRnbasePortal(id, "mac_rnbase"));
        queue = queue();
        assertEquals("5", queue.getString(1, "portalStatus"));
        assertEquals("2", queue.getString(2, "portalStatus"));
        assertEquals(main.getString(1, "uuid"), queue.getString(2, "uuid"));
    }

    @Test
    void onlyOnePortalPerBusinessEntityIsPublished() {
        long other = portal("other");
        // A queue row with status '3' for another portal of the same beId and type blocks the
        // publish.
        TestDb.insert("insert into rnportalqlist (refId, beId, type, portalStatus) values (" + other + ", 1, 'ven', '3')");
        List<CheckMsg> msgs = RnbasePortalUtil.publishRnbasePortal(portal("shop5"), "mac_rnbase");
        assertEquals("Another portal of this business entity is already published", msgs.get(0).getInfo_desc());
        // The refused publish adds no queue row.
        assertEquals(1, queue().size());
    }

    @Test
    void stopDropsTheUrlAndStopsTheActivatedRow() {
        long id = portal("shop2");
        RnbasePortalUtil.publishRnbasePortal(id, "mac_rnbase");
        // Set by hand because the silent app never completes the job that would change the status.
        TestDb.insert("update rnportalqlist set portalStatus = '3'");
        assertEquals(List.of(), RnbasePortalUtil.stopRnbasePortal(id));
        // Stop moves the row from '3' to '8' with the text "stopped" and sets the portal back to
        // '1'.
        assertEquals("8", queue().getString(1, "portalStatus"));
        assertEquals("stopped", queue().getString(1, "portalStatusDesc"));
        assertEquals("1", TestDb.query("select portalStatus from rnportal").getString(1, "portalStatus"));
    }

    /**
     * The first poll must be "CHECKING". It then polls up to 50 times, 100 ms apart, so about 5
     * seconds, before returning whatever status it has.
     */
    private static String checkUrl(String url, String uuid) throws Exception {
        String checkId = RnbasePortalUtil.sendReqCheckPortalUrlUsed(url, uuid, "");
        String status = RnbasePortalUtil.getCheckPortalUrlProgress(checkId);
        assertEquals("CHECKING", status);
        for (int i = 0; i < 50 && status.equals("CHECKING"); i++) {
            Thread.sleep(100);
            status = RnbasePortalUtil.getCheckPortalUrlProgress(checkId);
        }
        return status;
    }

    @Test
    void urlCheckTellsWhoHoldsTheUrl() throws Exception {
        // An empty URL gives an empty check id.
        assertEquals("", RnbasePortalUtil.sendReqCheckPortalUrlUsed("", "", ""));
        long id = portal("shop3");
        RnbasePortalUtil.publishRnbasePortal(id, "mac_rnbase");
        String uuid = TestDb.query("select uuid from rnportal").getString(1, "uuid");
        // For a published URL, another uuid gives "USED" and the owner's uuid gives "LOCKED"; an
        // unpublished URL gives "NOT USED".
        assertEquals("USED", checkUrl("shop3", "someone-else"));
        assertEquals("LOCKED", checkUrl("shop3", uuid));
        assertEquals("NOT USED", checkUrl("free", ""));
    }

    @Test
    void refusalsAndHttpErrorsComeBackAsMessages() throws Exception {
        RnbasePortalUtil.publishRnbasePortal(portal("shop4"), "mac_rnbase");
        TestDb.insert("delete from rnportalqlist");
        // A portal of beId 2 with the URL already published as shop4 is refused by the proxy.
        List<CheckMsg> msgs = RnbasePortalUtil.publishRnbasePortal(TestDb.insert("insert into rnportal (beId, type, portalUrl) values (2, 'ven', 'shop4')"), "mac_rnbase");
        assertEquals("The portal URL is used by another portal", msgs.get(0).getInfo_desc());

        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every request with 503 and no body, so the stop call gets an HTTP error and no
        // proxy reply.
        down.createContext("/", ex -> ex.sendResponseHeaders(503, -1));
        down.start();
        System.setProperty("caw.rnbase.portal.ServerUrl", "http://127.0.0.1:" + down.getAddress().getPort());
        try {
            msgs = RnbasePortalUtil.stopRnbasePortal(TestDb.query("select id from rnportal").getLong(1, "id"));
            // The HTTP status code and reason phrase come back as the message text.
            assertEquals("HTTP 503 Service Unavailable", msgs.get(0).getInfo_desc());
        } finally {
            // Restores the fixture's URL before stopping the 503 server, so later tests reach the
            // real proxy.
            System.setProperty("caw.rnbase.portal.ServerUrl", "http://127.0.0.1:18090");
            down.stop(0);
        }
    }
}
