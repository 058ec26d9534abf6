/*
 * Starts one PortalProxyServer per test run, on the port taken from the
 * caw.rnbase.portal.ServerUrl system property. It also saves a rnportalSetting record through the
 * platform's CRUD EJB, so the save runs through the same path as the setting screen. Tests call
 * start before saveSetting.
 */
package com.zaldator.rnbase.ejb;

import com.zaldator.core.ejb.eao.curd.SeCreateParam;
import com.zaldator.core.ejb.eao.curd.SeSaveParam;
import com.zaldator.core.ejb.eao.curd.action.CawEntityCurdAction;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.message.CheckResult;
import com.zaldator.core.share.util.JNDILocator;

import java.net.URI;

import portalproxy.PortalProxyServer;

/**
 * The portal proxy stand-in on the tests' proxy URL, and a setting registered with it.
 */
public class ProxyFixture {
    private static PortalProxyServer proxy;

    /**
     * synchronized together with the null check keeps concurrent callers from starting a second
     * server on the same port.
     */
    public static synchronized void start() throws Exception {
        if (proxy == null) {
            proxy = new PortalProxyServer(URI.create(System.getProperty("caw.rnbase.portal.ServerUrl")).getPort());
            proxy.start();
        }
    }

    /**
     * Saves the setting record through the platform's CRUD, as the setting screen does.
     */
    public static CheckResult saveSetting(String proxyId, String passPhrase, boolean isChanged) throws Exception {
        CawEntityCurdAction curd = (CawEntityCurdAction) JNDILocator.getInstance().lookupEJB("CawEntityCurdAction", CawEntityCurdAction.class);
        // createEntity gives a new entity with the module's defaults; only the proxy id and pass
        // phrase are set on row 1.
        SqlEntity entity = curd.createEntity(new SeCreateParam("rnportalSetting")).getEntity();
        entity.getMainData().setString(1, "m18ProxyId", proxyId);
        entity.getMainData().setString(1, "m18PassPhase", passPhrase);
        SeSaveParam save = new SeSaveParam("rnportalSetting");
        save.setSqlEntity(entity);
        // isChanged travels as a JSON parameter of the save; the returned CheckResult tells
        // whether the save passed.
        save.setJsonParam(new com.alibaba.fastjson.JSONObject().fluentPut("isChanged", isChanged));
        return curd.updateEntity(save);
    }
}
