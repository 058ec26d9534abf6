package com.zaldator.rnbase.share.lib;

import com.zaldator.core.share.lib.CawLib;
import com.zaldator.core.share.restful.base.WsParameter;
import com.zaldator.rnbase.share.dto.RnportalSetting;
import com.zaldator.rnbase.share.util.RnbasePortalUtil;

/**
 * Parameters every call to the portal proxy carries once the setting is registered.
 */
public class RnbaseWsParameter {

    public static void addDefaultQueryParam(WsParameter wsParam) {
        RnportalSetting setting = RnbasePortalUtil.getRnportalSetting();
        wsParam.addQueryParam("clientCode", CawLib.getCawId());
        wsParam.addQueryParam("m18ProxyId", setting.getM18ProxyId());
        wsParam.addQueryParam("proxyToken", setting.getProxyToken());
        // the token goes encrypted with the proxy's public key
        wsParam.addQueryParam("token", RnbasePortalUtil.encryptedByProxyPublicKey(RnbasePortalUtil.getRnbasePortalToken()));
    }
}
