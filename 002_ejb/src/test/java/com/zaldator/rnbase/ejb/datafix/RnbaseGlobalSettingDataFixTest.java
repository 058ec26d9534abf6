package com.zaldator.rnbase.ejb.datafix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaldator.rnbase.ejb.TestDb;

import org.junit.jupiter.api.Test;

class RnbaseGlobalSettingDataFixTest {

    @Test
    void ranOnceAtStartupAndCopiesTheMisspelledKey() {
        TestDb.reset();
        assertEquals(1, TestDb.query("select * from cawdatafix where className = '" + RnbaseGlobalSettingDataFix.class.getName() + "'").size());
        TestDb.insert("alter table rnportalsetting add column m18PulicKey text null");
        try {
            TestDb.insert("insert into rnportalsetting (m18PulicKey) values ('OLDKEY'), ('OLDKEY2')");
            assertEquals(2, new RnbaseGlobalSettingDataFix().run());
            assertEquals("OLDKEY", TestDb.query("select m18PublicKey from rnportalsetting order by id").getString(1, "m18PublicKey"));
        } finally {
            TestDb.insert("alter table rnportalsetting drop column m18PulicKey");
        }
    }
}
