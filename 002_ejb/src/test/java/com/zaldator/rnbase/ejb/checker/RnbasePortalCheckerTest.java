/*
 * Tests the save and delete checks of the rnportal entity through the CURD bean found by JNDI,
 * then reads the stored rows straight from the database with TestDb. A fresh database before each
 * test keeps ids and row counts from one test out of the next. save() is called with 0 for a new
 * record and with the returned id to update it. The first test saves the same in-memory entity
 * twice, so the second save also shows which values the checker keeps on an existing record.
 */
package com.zaldator.rnbase.ejb.checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.core.ejb.eao.curd.SeCreateParam;
import com.zaldator.core.ejb.eao.curd.SeDeleteParam;
import com.zaldator.core.ejb.eao.curd.SeSaveParam;
import com.zaldator.core.ejb.eao.curd.action.CawEntityCurdAction;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.message.CheckResult;
import com.zaldator.core.share.util.JNDILocator;
import com.zaldator.rnbase.ejb.TestDb;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RnbasePortalCheckerTest {
    private CawEntityCurdAction curd;

    @BeforeEach
    void setUp() throws Exception {
        // Without the reset, the row counts asserted in the delete test would include rows left by
        // other tests.
        TestDb.reset();
        curd = (CawEntityCurdAction) JNDILocator.getInstance().lookupEJB("CawEntityCurdAction", CawEntityCurdAction.class);
    }

    /**
     * Wraps updateEntity and fails the test unless the check passes, so later asserts only ever
     * see a saved record.
     */
    private long save(SqlEntity entity, long id) {
        SeSaveParam param = new SeSaveParam("rnportal");
        param.setSqlEntity(entity);
        param.setEntityId(id);
        CheckResult result = curd.updateEntity(param);
        assertTrue(result.isPass());
        // The id assigned by the bean, used by the following queries and as the entity id of the
        // second save.
        return result.getEntityId();
    }

    @Test
    void newPortalGetsDefaultsAndNumberedLoginRows() {
        SqlEntity entity = curd.createEntity(new SeCreateParam("rnportal")).getEntity();
        SqlTable main = entity.getMainData();
        main.setLong(1, "beId", 1);
        main.setString(1, "type", "ven");
        main.setString(1, "portalUrl", "MyShop");
        // uuid and portalStatus are given values that the checker is expected to replace on a new
        // record: uuid is stored as "" and status as "1".
        main.setString(1, "uuid", "stale");
        main.setString(1, "portalStatus", "7");
        SqlTable login = entity.getData("rnptlogin");
        // Both login rows are added with no itemNo; the checker numbers them in the order added,
        // right-aligned in six characters, so they become "     1" and "     2".
        login.setString(login.addRow(), "field", "code");
        login.setString(login.addRow(), "field", "email");
        long id = save(entity, 0);

        SqlTable saved = TestDb.query("select * from rnportal where id = " + id);
        assertEquals("", saved.getString(1, "uuid"));
        assertEquals("1", saved.getString(1, "portalStatus"));
        // m18Port was never set on the entity, so 80 is the default the checker fills in.
        assertEquals(80, saved.getInteger(1, "m18Port"));
        // The mixed-case "MyShop" is stored lowercased.
        assertEquals("myshop", saved.getString(1, "portalUrl"));
        // code was left empty and is expected to be filled as "HK(VEN)" for beId 1 and type ven.
        assertEquals("HK(VEN)", saved.getString(1, "code"));
        SqlTable rows = TestDb.query("select * from rnptlogin where hId = " + id + " order by itemNo");
        assertEquals("     1", rows.getString(1, "itemNo"));
        assertEquals("     2", rows.getString(2, "itemNo"));
        assertEquals("email", rows.getString(2, "field"));

        // an existing record keeps its status; a code that is set stays
        main.setString(1, "portalStatus", "7");
        // A code that is already set is kept as given, unlike the empty code above.
        main.setString(1, "code", "MINE");
        // An explicit port replaces the default 80 on update.
        main.setInteger(1, "m18Port", 8080);
        // Passing the saved id makes this an update, so status "7" is now kept instead of being
        // reset to "1".
        save(entity, id);
        saved = TestDb.query("select * from rnportal where id = " + id);
        assertEquals("7", saved.getString(1, "portalStatus"));
        assertEquals("MINE", saved.getString(1, "code"));
        assertEquals(8080, saved.getInteger(1, "m18Port"));
    }

    @Test
    void deleteIsRefusedWhileAQueueRowIsNotStopped() {
        // Inserted with SQL so that no checker runs on the portal row itself.
        long id = TestDb.insert("insert into rnportal (beId, type) values (1, 'ven')");
        // A queue row tied to the portal by refId, with status '3'; while it stays at that status
        // the delete is refused.
        long queueRow = TestDb.insert("insert into rnportalqlist (refId, portalStatus) values (" + id + ", '3')");
        SeDeleteParam param = new SeDeleteParam("rnportal");
        param.setEntityId(id);
        CheckResult result = curd.deleteEntity(param);
        assertFalse(result.isPass());
        assertEquals("The portal has been published; stop it and let its queue finish before deleting it", result.getMsgs().get(0).getInfo_desc());
        // The refused delete leaves the portal row in place.
        assertEquals(1, TestDb.query("select * from rnportal").size());

        // TestDb.insert also runs plain updates; once the queue row's status is '1', the same
        // delete param passes.
        TestDb.insert("update rnportalqlist set portalStatus = '1' where id = " + queueRow);
        assertTrue(curd.deleteEntity(param).isPass());
        assertEquals(0, TestDb.query("select * from rnportal").size());
    }
}
