/*
 * Checks that CawStartup runs the data fix for rnportalsetting when the table has only the column
 * m18PulicKey. The test recreates the table that way, stores a key in it, and clears cawdatafix.
 * It then lets startup run again by resetting CawStartup's private static started flag through
 * reflection. After startup, the key is expected in m18PublicKey and the fix is recorded with
 * result 1. Once the old column is dropped, a direct run() returns 0.
 */
package com.zaldator.rnbase.ejb.datafix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaldator.core.server.CawStartup;
import com.zaldator.rnbase.ejb.TestDb;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class RnbaseGlobalSettingDataFixTest {

    @Test
    void startupOnAnOlderTableCopiesTheMisspelledKeyOnce() throws Exception {
        TestDb.reset();
        String record = "select * from cawdatafix where className = '" + RnbaseGlobalSettingDataFix.class.getName() + "'";
        // Right after the reset, the fix's record in cawdatafix has result 0.
        assertEquals(0, TestDb.query(record).getInteger(1, "result"));
        // the table of an older version: only the misspelled key column, and a row
        TestDb.insert("drop table rnportalsetting; create table rnportalsetting (id bigint auto_increment primary key,"
                + " m18ProxyId varchar(100) not null default '', m18PassPhase varchar(200) not null default '',"
                + " proxyToken varchar(500) not null default '', m18PulicKey text null, m18PrivateKey text null, proxyPublicKey text null)");
        try {
            // Emptying cawdatafix removes the record that the fix already ran, so startup runs it
            // again.
            TestDb.insert("insert into rnportalsetting (m18PulicKey) values ('OLDKEY'); delete from cawdatafix");
            // started is a private static field, so it is set with a null target after
            // setAccessible; without resetting it, start() would not run the fixes again.
            Field started = CawStartup.class.getDeclaredField("started");
            started.setAccessible(true);
            started.set(null, false);
            CawStartup.start();
            assertEquals("OLDKEY", TestDb.query("select m18PublicKey from rnportalsetting").getString(1, "m18PublicKey"));
            // The record is written again with result 1 after the key was copied.
            assertEquals(1, TestDb.query(record).getInteger(1, "result"));
        } finally {
            // Runs in finally so the old column is dropped even if an assert fails, leaving only
            // m18PublicKey for the check below and for later tests.
            TestDb.insert("alter table rnportalsetting drop column m18PulicKey");
        }
        // only the right spelling left: nothing to copy, no failure
        assertEquals(0, new RnbaseGlobalSettingDataFix().run());
    }
}
