/*
 * Keeps the portal setting record in step with the portal server and with a cached
 * RnportalSetting. Before save, when the proxy id and pass phase are filled and the caller flags
 * isChanged, it creates a fresh key pair and stores both keys on the record. It then posts the
 * client code, proxy id, pass phase and public key PEM to the server's /portal/setup, and stores
 * the returned proxy token, decrypted with the new private key, along with the server's public
 * key. After save, init copies the saved fields into the shared cache object held under
 * "sysObject", and a cluster cache event is sent listing that key for deletion. Failures come back
 * as a CheckMsg carrying a localized text.
 */
package com.zaldator.rnbase.ejb.checker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.core.ejb.checker.BaseSettingChecker;
import com.zaldator.core.ejb.checker.base.CheckRange;
import com.zaldator.core.ejb.checker.base.CheckType;
import com.zaldator.core.ejb.checker.base.EntityCheck;
import com.zaldator.core.ejb.eao.curd.SeSaveParam;
import com.zaldator.core.server.CawCache;
import com.zaldator.core.server.cluster.CawClusterCacheDto;
import com.zaldator.core.server.cluster.CawClusterLib;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.lib.CawLib;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.core.share.lib.WsLib;
import com.zaldator.core.share.message.CheckMsg;
import com.zaldator.core.share.message.CheckMsgLib;
import com.zaldator.core.share.restful.base.WsParameter;
import com.zaldator.core.share.restful.base.WsType;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.logging.CawLog;
import com.zaldator.rnbase.share.dto.RnportalSetting;
import com.zaldator.rnbase.share.lib.RnbaseCipher;
import com.zaldator.rnbase.share.message.RnbaseError;
import com.zaldator.rnbase.share.util.RnbaseUtil;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Base64;

import org.apache.http.HttpResponse;

public class RnportalSettingChecker extends BaseSettingChecker {

    /**
     * Fills the cached RnportalSetting from row 1 of the entity, first creating and caching an
     * empty one if none is present, so a cache entry exists even before any setting record is
     * saved.
     */
    public void init(SqlEntity entity) {
        if (entity == null) return;
        SqlTable mData = entity.getMainData();

        RnportalSetting rnportalSetting = (RnportalSetting) CawCache.getObject("sysObject", "rnportalObject.rnportalSetting");
        if( rnportalSetting == null ){
            rnportalSetting = new RnportalSetting();
            CawCache.putObject("sysObject", "rnportalObject.rnportalSetting", rnportalSetting);
        }

        rnportalSetting.setId(mData.getLong(1,"id"));
        // The id is written before this test, so a record without a positive id leaves that id on
        // the cached object while the other fields keep their earlier values.
        if( rnportalSetting.getId() <= 0 ) return;   //no setting record to fill in data

        rnportalSetting.setM18PassPhase(mData.getString(1,"m18PassPhase") );

        rnportalSetting.setM18ProxyId(mData.getString(1,"m18ProxyId"));
        rnportalSetting.setProxyToken( mData.getString(1,"proxyToken") );

        rnportalSetting.setM18PublicKey(mData.getString(1,"m18PublicKey"));
        rnportalSetting.setM18PrivateKey(mData.getString(1,"m18PrivateKey"));
        rnportalSetting.setProxyPublicKey(mData.getString(1,"proxyPublicKey"));

    }

    @EntityCheck(type = CheckType.SAVE, range = CheckRange.BEFORE, checkOrder = 1)
    public CheckMsg setupSettingConfig(SeSaveParam param) {
        CheckMsg msg = null;
        SqlEntity entity = param.getSqlEntity();
        SqlTable myMain = entity.getMainData();

        //call sync data only when proxy id / pass phase is changed
        String clientCode = CawLib.getCawId();
        String m18ProxyId = myMain.getString(1,"m18ProxyId");
        String m18PassPhase = myMain.getString(1,"m18PassPhase");
        if(StringLib.isEmpty(m18ProxyId) || StringLib.isEmpty(m18PassPhase)){
            // skip the request server initialization, for the portal proxy id / pass phase is not fill-in
            return null;
        }

        boolean isChanged = false;
        // A missing JSON parameter or a missing isChanged key leaves isChanged false, which skips
        // the server call.
        if(param.getJsonParam()!=null && param.getJsonParam().containsKey("isChanged")) isChanged = param.getJsonParam().getBoolean("isChanged");
        if(!isChanged){
            // skip the request server initialization, for the setup info dose not changed
            return null;
        }

        KeyPair keyPair = null;
        PublicKey m18PublicKey = null;
        PrivateKey m18PrivateKey = null;
        String m18PublicKeyPem="";

        // A new key pair is built on every accepted save, replacing the keys stored on the record,
        // so the server must receive the matching public key below; any failure here returns a key
        // generation message before any request is sent.
        try {
            keyPair = RnbaseCipher.buildKeyPair();
            m18PublicKey = keyPair.getPublic();
            m18PrivateKey = keyPair.getPrivate();

            String m18PublicKeyStr = RnbaseCipher.savePublicKey(m18PublicKey);
            String m18PrivateKeyStr = RnbaseCipher.savePrivateKey(m18PrivateKey);
            myMain.setString(1,"m18PublicKey",m18PublicKeyStr);
            myMain.setString(1,"m18PrivateKey",m18PrivateKeyStr);
            m18PublicKeyPem = RnbaseCipher.genPublicPemFile(m18PublicKeyStr);
        }catch(Exception e){
            msg = CheckMsgLib.createMsg(RnbaseError.UNKNOW_ERROR, CawGlobal.getMess("mac_rnbase.failToGenKey") );
            msg.setInfo_desc(CawGlobal.getMess("mac_rnbase.failToGenKey"));

            return msg;
        }
        

        // The values travel as query parameters of a POST to the portal server URL supplied by
        // RnbaseUtil.
        WsParameter wsParam = new WsParameter(RnbaseUtil.getPortalServerUrl(), "/portal/setup", WsType.post);
        wsParam.addQueryParam("clientCode", clientCode);
        wsParam.addQueryParam("m18ProxyId", m18ProxyId);
        wsParam.addQueryParam("m18PassPhase", m18PassPhase);
        wsParam.addQueryParam("m18PublicKey", m18PublicKeyPem);

        try {
            HttpResponse res = WsLib.callWs(wsParam);
            if (WsLib.isResponseOK(res)) {
                String resBody = WsLib.resolveResponse(res);
                JSONObject obj = JSON.parseObject(resBody);
                // A status of OK means the server accepted the setup; any other status is reported
                // using the server's reason as a message key when present, or the generic
                // connection failure text otherwise.
                if (obj.getString("status").equals("OK")) {
                    String proxyToken = obj.getString("proxyToken");
                    if(StringLib.isNotEmpty(proxyToken)){
                        byte[] decrypted = Base64.getDecoder().decode(proxyToken);
                        try {
                            // The proxy token arrives Base64 encoded and is decrypted with the
                            // private key generated in this call; a decryption failure returns an
                            // unknown-error message, and otherwise the plain bytes are stored as a
                            // String in proxyToken.
                            decrypted = RnbaseCipher.decrypt(m18PrivateKey,Base64.getDecoder().decode(proxyToken));
                        }catch (Exception e){
                            e.printStackTrace();
                            msg = CheckMsgLib.createMsg(RnbaseError.UNKNOW_ERROR, "UNKOWN ERROR");
                            return msg;
                        }
                        myMain.setString(1,"proxyToken",new String(decrypted));
                    }

                    String proxyPublicKey = obj.getString("proxyPublicKey");
                    if(StringLib.isNotEmpty(proxyPublicKey)) {
                        // The server's public key is stored only when the response carries a
                        // non-empty value, after conversion by RnbaseCipher.savePublicKey.
                        myMain.setString(1,"proxyPublicKey", RnbaseCipher.savePublicKey(proxyPublicKey));
                    }


                } else {
                    if( obj.containsKey("reason") ){
                        msg = CheckMsgLib.createMsg(RnbaseError.FAILED, CawGlobal.getMess(obj.getString("reason")));
                        msg.setInfo_desc(CawGlobal.getMess(obj.getString("reason")));

                    }else {
                        msg = CheckMsgLib.createMsg(RnbaseError.UNKNOW_ERROR, CawGlobal.getMess("mac_rnbase.failToConnectServer"));
                        msg.setInfo_desc(CawGlobal.getMess("mac_rnbase.failToConnectServer"));

                    }
                }
            } else {

                // An HTTP response that WsLib does not treat as OK gets the same connection
                // failure message as an exception thrown during the call or while parsing the
                // reply.
                msg = CheckMsgLib.createMsg(RnbaseError.UNKNOW_ERROR, CawGlobal.getMess("mac_rnbase.failToConnectServer"));
                msg.setInfo_desc(CawGlobal.getMess("mac_rnbase.failToConnectServer"));
            }
        } catch (Exception e) {
            // Exceptions from the request or response handling are logged and turned into a
            // message rather than thrown, so the save sees a CheckMsg.
            CawLog.error(e);

            msg = CheckMsgLib.createMsg(RnbaseError.UNKNOW_ERROR, CawGlobal.getMess("mac_rnbase.failToConnectServer"));
            msg.setInfo_desc(CawGlobal.getMess("mac_rnbase.failToConnectServer"));
        }
        return msg;
    }

    @EntityCheck(range = CheckRange.AFTER, type = CheckType.SAVE, checkOrder = 10)
    public CheckMsg checkCache(SeSaveParam param) {
        init(param.getSqlEntity());

        CawClusterCacheDto dto = new CawClusterCacheDto();
        dto.setName("sysObject");
        dto.getDeleteKeys().add("rnportalObject.rnportalSetting");
        CawClusterLib.callCawCacheClusterEvent(dto);

        return null;
    }
}
