package com.zaldator.rnbase.ejb.checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.core.ejb.eao.curd.SeReadParam;
import com.zaldator.core.ejb.eao.curd.SeSaveParam;
import com.zaldator.core.ejb.eao.curd.action.CawEntityCurdAction;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.util.JNDILocator;
import com.zaldator.rnbase.ejb.TestDb;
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
        assertEquals(0, RnbasePortalUtil.getRnportalSetting().getId());
        TestDb.registeredSetting();
        long id = TestDb.query("select id from rnportalsetting").getLong(1, "id");
        assertEquals(id, RnbasePortalUtil.getRnportalSetting().getId());
        assertEquals(TestDb.PASS_PHRASE, RnbasePortalUtil.getRnportalSetting().getM18PassPhase());

        SeReadParam read = new SeReadParam("rnportalSetting");
        read.setEntityId(id);
        SqlEntity entity = curd.loadEntity(read).getEntity();
        entity.getMainData().setString(1, "m18ProxyId", "P2");
        SeSaveParam save = new SeSaveParam("rnportalSetting");
        save.setSqlEntity(entity);
        save.setEntityId(id);
        assertTrue(curd.updateEntity(save).isPass());
        assertEquals("P2", RnbasePortalUtil.getRnportalSetting().getM18ProxyId());
        assertEquals("ptoken", RnbasePortalUtil.getRnportalSetting().getProxyToken());
    }
}
