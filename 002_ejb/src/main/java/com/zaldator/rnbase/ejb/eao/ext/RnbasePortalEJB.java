/*
 * Manages portal records in the rnportal table and their publication records in rnportalqlist, and
 * talks to a remote portal server over HTTP to register, drop and check portals.
 * publishRnbasePortal marks a portal "2", posts it to /portal/reg and, on success, copies the
 * portal and its sub-tables into a new queue record. updateProgress is the later step that
 * activates, expires or cancels queue records and marks the master portal "7". stopRnbasePortal
 * drops the portal remotely, sets its activated queue record to 8 and the portal to "1". The
 * remaining methods build front-end JSON from stored procedures and message languages, return
 * images, and encrypt or check values with keys from rnportalsetting.
 */
package com.zaldator.rnbase.ejb.eao.ext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.CawContext;
import com.zaldator.UserDto;
import com.zaldator.core.ejb.ds.CawDs;
import com.zaldator.core.ejb.ds.MacQuery;
import com.zaldator.core.ejb.eao.curd.SeCreateParam;
import com.zaldator.core.ejb.eao.curd.SeReadParam;
import com.zaldator.core.ejb.eao.curd.SeSaveParam;
import com.zaldator.core.ejb.eao.curd.action.CawEntityCurdAction;
import com.zaldator.core.share.app.App;
import com.zaldator.core.share.app.AppManager;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.dto.ge.ImageDto;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.lib.SqlTableLib;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.core.share.lib.WsLib;
import com.zaldator.core.share.localinterface.ImageLocal;
import com.zaldator.core.share.message.CheckMsg;
import com.zaldator.core.share.message.CheckMsgLib;
import com.zaldator.core.share.message.CheckResult;
import com.zaldator.core.share.message.EntityResult;
import com.zaldator.core.share.meta.mess.MessInfo;
import com.zaldator.core.share.meta.mess.MessLib;
import com.zaldator.core.share.meta.mess.MyMessLang;
import com.zaldator.core.share.restful.base.WsParameter;
import com.zaldator.core.share.restful.base.WsType;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.rnbase.share.dto.RnportalSetting;
import com.zaldator.rnbase.share.interfaces.local.RnbasePortalLocal;
import com.zaldator.rnbase.share.lib.RnbaseCipher;
import com.zaldator.rnbase.share.lib.RnbaseWsParameter;
import com.zaldator.rnbase.share.message.RnbaseError;
import com.zaldator.rnbase.share.util.RnbasePortalUtil;
import com.zaldator.rnbase.share.util.RnbaseUtil;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;

import org.apache.http.HttpResponse;

@Stateless(name = "mac_rnbase/rnbasePortalEJB")
@Local({RnbasePortalLocal.class})
public class RnbasePortalEJB implements RnbasePortalLocal {

    // Performs every entity load, create and update in this bean, chosen by module name rather
    // than table name.
    @EJB
    CawEntityCurdAction curdEJB;

    @EJB(beanName = "ImageEJB")
    private ImageLocal imageEJB;

    // Module names go to the CRUD parameters, table names go into raw SQL; the queue pair is used
    // the same way for rnportalqlist.
    private String moduleName = "rnportal";
    private String mainTable = "rnportal";
    private String moduleNameQueue = "rnportalQList";
    private String mainTableQueue = "rnportalqlist";

    public RnbasePortalEJB() {

    }

    // Appends cond verbatim after "where", so it must be valid SQL that uses the alias "a"; for
    // example tableName "rnportal" and cond "a.beId = 5" give "select * from rnportal as a where
    // a.beId = 5". It returns null instead of an empty table when nothing matches, so callers must
    // test for null.
    @Override
    public SqlTable searchData(String tableName, String cond) {
        String mysql = "select * from " + tableName + " as a";
        if (StringLib.isNotEmpty(cond)) {
            mysql += " where " + cond;
        }
        SqlTable myTable = CawDs.getSqlResult(mysql);
        if (myTable != null && myTable.size() > 0) {
            return myTable;
        } else {
            return null;
        }
    }

    // Only the first row's id is returned when several portals share the beId and type, and 0
    // means no portal; beId is written into the SQL while type is bound as a named parameter.
    @Override
    public long getCurrentPortalId(long beId, String type) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from rnportal as a");
        sb.append(" " + "where a.beId = " + beId);
        sb.append(" " + "and a.type = :type");

        MacQuery query = new MacQuery(sb.toString());
        query.addParam("type", type);
        SqlTable myTable = CawDs.getSqlResult(query);
        if (myTable != null && myTable.size() > 0) {
            return myTable.getLong(1, "id");
        } else {
            return 0;
        }
    }

    /**
     * check M18 Pass Phase, is correct the private key or not?
     */
    @Override
    public boolean checkM18PassPhase(String m18token) {
        // Starting empty means that a missing setting row and an empty stored key both skip
        // decryption and end in false.
        String m18PrivateKeyStr = "";

        //fall back to reading "rnportalsetting" directly
        RnportalSetting rnportalSetting = RnbasePortalUtil.getRnportalSetting();
        if (rnportalSetting != null) {
            m18PrivateKeyStr = rnportalSetting.getM18PrivateKey();
        } else {
            String mysql = "select * from rnportalsetting";
            SqlTable myTable = CawDs.getSqlResult(mysql);
            if (myTable != null && myTable.size() > 0) {
                m18PrivateKeyStr = myTable.getString(1, "m18PrivateKey");
            }
        }

        if (StringLib.isNotEmpty(m18PrivateKeyStr)) {
            // The token is Base64 text; both the decoding and the decryption run inside the try,
            // so malformed Base64 or a wrong key also yields false rather than an exception.
            PrivateKey m18PrivateKey = RnbaseCipher.loadPrivateKey(m18PrivateKeyStr);
            byte[] decrypted;
            try {
                decrypted = RnbaseCipher.decrypt(m18PrivateKey, Base64.getDecoder().decode(m18token));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (decrypted == null) {
                return false;
            }

            // The decrypted bytes are turned into a String with the platform default charset and
            // must equal the stored pass phrase exactly for the check to pass.
            if (RnbasePortalUtil.getRnportalSetting().getM18PassPhase().equals(new String(decrypted))) {
                return true;
            }
        }

        return false;
    }

    // Returns null when the portal cannot be loaded; otherwise an empty list means the server
    // accepted the registration and a queue record was written, and any message means failure.
    @Override
    public List<CheckMsg> publishRnbasePortal(long portalId, String appName) {
        List<CheckMsg> msgs = new ArrayList<>();

        SeReadParam param = new SeReadParam(moduleName);
        param.setEntityId(portalId);
        EntityResult entity = curdEJB.loadEntity(param);
        if (entity != null && entity.getEntity() != null) {
            SqlEntity myEntity = entity.getEntity();
            SqlTable myMain = myEntity.getMainData();

            // myMain is read once here and is not changed later, so its portalStatus still holds
            // the pre-publish value when the revert at the end needs it.
            String portalUrl = myMain.getString(1, "portalUrl");
            int port = myMain.getInteger(1, "m18Port");
            String host = myMain.getString(1, "m18Host");
            String myuuid = myMain.getString(1, "uuid");
            String type = myMain.getString(1, "type");
            int iRev = myMain.getInteger(1, "iRev");

            // The version comes from the named app, falls back to mac_rnbase, and stays "" if
            // neither app is registered.
            String m18Vers = "";
            App currentApp = AppManager.getApp(appName);
            if (currentApp != null) {
                m18Vers = currentApp.getVersion();
            } else {
                currentApp = AppManager.getApp("mac_rnbase");
                if (currentApp != null) {
                    m18Vers = currentApp.getVersion();
                }
            }

            String rnbaseVers = "";
            App rnbaseApp = AppManager.getApp("mac_rnbase");
            if (rnbaseApp != null) {
                rnbaseVers = rnbaseApp.getVersion();
            }

            // Only one portal per beId and type may be pending ("2") or activated ("3") in the
            // queue. For example, if portal 11 has a queue row with status "3" and the same beId
            // and type, publishing portal 10 returns the mutiPortalPerBeId error before any status
            // change or remote call.
            long beId = myMain.getLong(1, "beId");
            //check old portal publish"1" or not, publish only 1
            StringBuilder sb = new StringBuilder();
            sb.append("select a.* from " + mainTableQueue + " as a");
            sb.append(" " + "where a.beId = " + beId);
            sb.append(" " + "and a.type = :type");
            sb.append(" " + "and a.refId != " + portalId);
            sb.append(" " + "and a.portalStatus in ('2', '3')");
            String myCheckSql = sb.toString();
            MacQuery checkQuery = new MacQuery(myCheckSql);
            checkQuery.addParam("type", type);
            SqlTable myCheckTable = CawDs.getSqlResult(checkQuery);
            if (myCheckTable != null && myCheckTable.size() > 0) {
                String errorMess = "mac_rnbase.error.mutiPortalPerBeId";
                CheckMsg msg = CheckMsgLib.createMsg(RnbaseError.FAILED, CawGlobal.getMess(errorMess));
                msg.setInfo_desc(CawGlobal.getMess(errorMess));
                msg.setPass(false);
                msgs.add(msg);
                return msgs;

            }

            //update the portal status to 2
            SeReadParam readParam = new SeReadParam(moduleName);
            readParam.setEntityId(portalId);
            EntityResult readResult = curdEJB.loadEntity(readParam);
            if (readResult != null && readResult.getEntity() != null) {
                SqlEntity readSqlEntity = readResult.getEntity();
                SqlTable main = readSqlEntity.getMainData();
                main.setString(1, "portalStatus", "2");

                SeSaveParam saveParam = new SeSaveParam(moduleName);
                saveParam.setSqlEntity(readSqlEntity);
                saveParam.setEntityId(portalId);

                curdEJB.updateEntity(saveParam);
            }


            // All portal data is sent as query parameters of the POST, along with the defaults
            // added by RnbaseWsParameter.
            WsParameter wsParam = new WsParameter(RnbaseUtil.getPortalServerUrl(), "/portal/reg", WsType.post);
            RnbaseWsParameter.addDefaultQueryParam(wsParam);
            wsParam.addQueryParam("host", host);
            wsParam.addQueryParam("port", String.valueOf(port));
            wsParam.addQueryParam("portal_url", portalUrl);
            wsParam.addQueryParam("uuid", myuuid);
            wsParam.addQueryParam("type", type);
            wsParam.addQueryParam("irVers", String.valueOf(iRev));
            wsParam.addQueryParam("m18Vers", m18Vers);
            wsParam.addQueryParam("rnbaseVers", rnbaseVers);

            HttpResponse res = WsLib.callWs(wsParam);
            if (WsLib.isResponseOK(res)) {
                try {
                    String resBody = WsLib.resolveResponse(res);
                    JSONObject obj = JSON.parseObject(resBody);
                    // A body without "status" makes this equals call throw, and the catch below
                    // turns that into the generic error.
                    if (obj.getString("status").equals("OK")) {
                        String uuid = obj.getString("uuid");
                        // The uuid given by the server replaces the stored one and iRev is
                        // incremented; this runs before the queue insert, which reloads the
                        // portal.
                        StringBuilder mysql = new StringBuilder();
                        mysql.append("update " + mainTable);
                        mysql.append(" " + "set uuid = :uuid, iRev = iRev + 1");
                        mysql.append(" " + "where id = " + String.valueOf(portalId) + ";");
                        MacQuery updateQuery = new MacQuery(mysql.toString());
                        updateQuery.addParam("uuid", uuid);
                        CawDs.getSqlResult(updateQuery);
                        String queueId = obj.getString("queueId");
                        // cancelled queue ids may come as a JSON string or as an array
                        Object ccqobj = obj.get("jobCancelled");
                        JSONArray cancelledQueueIds = null;
                        // Other types, including an absent key, leave the array null, so nothing
                        // is cancelled.
                        if (ccqobj instanceof String) {
                            cancelledQueueIds = JSON.parseArray((String) ccqobj);
                        } else if (ccqobj instanceof JSONArray) {
                            cancelledQueueIds = (JSONArray) ccqobj;
                        }
                        // Save messages from the queue record are added to msgs, so a failed queue
                        // save also triggers the status revert below.
                        this.insertPortalRecordInQueueList(portalId, queueId, msgs);
                        if (cancelledQueueIds != null && cancelledQueueIds.size() > 0) {
                            String[] ccQIds = new String[cancelledQueueIds.size()];
                            ccQIds = cancelledQueueIds.toArray(ccQIds);
                            // Queue ids the server reports as cancelled are marked cancelled
                            // locally only after the new queue record has been inserted.
                            this.cancelQueue(ccQIds);
                        }

                    } else {
                        if (obj.containsKey("reason")) {
                            CheckMsg msg = CheckMsgLib.createMsg(RnbaseError.FAILED, CawGlobal.getMess(obj.getString("reason")));
                            msg.setInfo_desc(CawGlobal.getMess(obj.getString("reason")));
                            msg.setPass(false);
                            msgs.add(msg);
                        } else {
                            CheckMsg msg = CheckMsgLib.createMsg(RnbaseError.UNKNOW_ERROR, "UNKOWN ERROR");
                            msg.setPass(false);
                            msgs.add(msg);
                        }
                    }

                } catch (Exception e) {
                    CheckMsg msg = CheckMsgLib.createMsg(RnbaseError.UNKNOW_ERROR, "UNKOWN ERROR");
                    msg.setPass(false);
                    msgs.add(msg);
                    e.printStackTrace();
                }
            } else {
                // On an HTTP failure, WsLib supplies the messages, and the portal status is
                // reverted below like any other failure.
                msgs.addAll(WsLib.getError(res));
            }
            if (msgs.size() > 0) {
                // nothing was queued: the portal goes back to the status it had before
                MacQuery revertQuery = new MacQuery("update " + mainTable + " set portalStatus = :portalStatus where id = " + portalId);
                // Any message in the list restores the status read at the start; for example, a
                // portal that was "1" before publishing goes back to "1" instead of staying "2".
                revertQuery.addParam("portalStatus", myMain.getString(1, "portalStatus"));
                CawDs.getSqlResult(revertQuery);
            }
            return msgs;
        }
        return null;
    }

    // Returns null when the portal cannot be loaded. An HTTP failure returns the WsLib messages at
    // once and leaves both the portal and the queue records unchanged.
    @Override
    public List<CheckMsg> stopRnbasePortal(long portalId) {
        List<CheckMsg> msgs = new ArrayList<>();

        SeReadParam param = new SeReadParam(moduleName);
        param.setEntityId(portalId);
        EntityResult entity = curdEJB.loadEntity(param);
        if (entity != null && entity.getEntity() != null) {
            SqlEntity myEntity = entity.getEntity();
            SqlTable myMain = myEntity.getMainData();

            String myportalUrl = myMain.getString(1, "portalUrl");
            String myuuid = myMain.getString(1, "uuid");


            WsParameter wsParam = new WsParameter(RnbaseUtil.getPortalServerUrl(), "/portal/drop", WsType.post);
            RnbaseWsParameter.addDefaultQueryParam(wsParam);
            wsParam.addQueryParam("portal_url", myportalUrl);
            wsParam.addQueryParam("uuid", myuuid);
            HttpResponse res = WsLib.callWs(wsParam);
            String resBody;
            if (WsLib.isResponseOK(res)) {
                resBody = WsLib.resolveResponse(res);
            } else {
                msgs.addAll(WsLib.getError(res));
                return msgs;
            }

            try {
                JSONObject obj = JSON.parseObject(resBody);
                // The queue update matches on the uuid and portalUrl echoed by the server, not on
                // the values read from the local record.
                if (obj.getString("status").equals("OK")) {
                    String uuid = obj.getString("uuid");
                    String portalUrl = obj.getString("portalUrl");
                    //rnportalQlist's portalStatus is 'Activated' only-update to 'Stopped' else dont update
                    //如果change to stop, rnportalQlist's portalstatus is activated 只會有一個record, update 才有影響 甘else 不影響
                    StringBuilder sb = new StringBuilder();
                    sb.append(" " + "update " + mainTableQueue);
                    sb.append(" " + "set portalStatus = 8");
                    sb.append(" " + ", portalStatusDesc = 'stopped', lastModifyDate = now(), iRev = iRev + 1");
                    sb.append(" " + "where uuid = :uuid and portalUrl = :portalUrl");
                    sb.append(" " + "and portalStatus = 3");
                    sb.append(";");

                    MacQuery stopQuery = new MacQuery(sb.toString());
                    stopQuery.addParam("uuid", uuid);
                    stopQuery.addParam("portalUrl", portalUrl);
                    CawDs.getSqlResult(stopQuery);

                    //update record status: drop = "1"
                    myMain.setString(1, "portalStatus", "1");
                    // myEntity is the same entity myMain came from, so saving it writes the "1"
                    // status through the CRUD layer.
                    SeSaveParam saveParam = new SeSaveParam(moduleName);
                    saveParam.setSqlEntity(myEntity);
                    saveParam.setEntityId(portalId);
                    curdEJB.updateEntity(saveParam);
                } else {
                    if (obj.containsKey("reason")) {
                        CheckMsg msg = CheckMsgLib.createMsg(RnbaseError.FAILED, CawGlobal.getMess(obj.getString("reason")));
                        msg.setInfo_desc(CawGlobal.getMess(obj.getString("reason")));
                        msg.setPass(false);
                        msgs.add(msg);
                    } else {
                        CheckMsg msg = CheckMsgLib.createMsg(RnbaseError.UNKNOW_ERROR, "UNKOWN ERROR");
                        msg.setPass(false);
                        msgs.add(msg);
                    }
                }
            } catch (Exception e) {
                // A response body without "status" or one that is not JSON ends here, with no
                // local record updated.
                CheckMsg msg = CheckMsgLib.createMsg(RnbaseError.UNKNOW_ERROR, "UNKOWN ERROR");
                msg.setPass(false);
                msgs.add(msg);
                e.printStackTrace();
            }

            return msgs;
        }
        return null;
    }

    // Copies the current portal, with its sub-tables, into a new rnportalqlist entity that is
    // linked back through refId and starts as pending "2".
    private void insertPortalRecordInQueueList(long portalId, String queueId, List<CheckMsg> msgs) {
        SeReadParam readParam = new SeReadParam(moduleName);
        readParam.setEntityId(portalId);
        // insert a record in qlist tables
        EntityResult readResult = curdEJB.loadEntity(readParam);
        if (readResult != null && readResult.getEntity() != null) {
            SqlEntity readSqlEntity = readResult.getEntity();
            SqlTable srcMain = readSqlEntity.getMainData();
            Map<String, SqlTable> srcFooterMap = readSqlEntity.getSubDatas();

            SeCreateParam createParam = new SeCreateParam(moduleNameQueue);
            // createEntity supplies an empty queue entity; its main table is cleared so that only
            // the single copied portal row remains.
            EntityResult createResult = curdEJB.createEntity(createParam);
            SqlEntity createSqlEntity = createResult.getEntity();
            createSqlEntity.getMainData().clear();

            SqlTableLib.append(createSqlEntity.getMainData(), srcMain);
            // The copied row still holds the portal's own id, so id is reset to 0 and the portal
            // id is moved to refId instead.
            createSqlEntity.getMainData().setLong(1, "id", 0);
            createSqlEntity.getMainData().setLong(1, "refId", portalId);
            createSqlEntity.getMainData().setString(1, "queueId", queueId);
            createSqlEntity.getMainData().setString(1, "portalStatus", "2");

            if (srcFooterMap != null) {
                for (String tableName : srcFooterMap.keySet()) {
                    // Only sub-tables whose names contain no underscore are copied, each into the
                    // queue table with "qlist" appended; for example "abc" goes to "abcqlist",
                    // while "a_b" is skipped, as is any name the queue entity does not have.
                    if (!tableName.contains("_")) {
                        String myTableName = tableName + "qlist";
                        SqlTable myTable = createSqlEntity.getData(myTableName);
                        if (myTable != null) {
                            myTable.clear();
                            SqlTableLib.append(myTable, srcFooterMap.get(tableName));
                        }
                    }
                }
            }

            SeSaveParam saveParam = new SeSaveParam(moduleNameQueue);
            saveParam.setSqlEntity(createSqlEntity);
            // The new record is written with updateEntity, and every message it returns is passed
            // on to the caller's list.
            CheckResult saveResult = curdEJB.updateEntity(saveParam);
            if (saveResult != null) {
                for (CheckMsg msg : saveResult.getMsgs()) {
                    msgs.add(msg);
                }
            }
        }
    }

    // Returns all queue records of the portal, newest id first; unlike searchData, an empty result
    // is returned as a table, not as null.
    @Override
    public SqlTable getViewPortalQueueList(long portalId) {
        String mysql = "select a.* from " + mainTableQueue + " as a where a.refId =" + portalId;
        mysql += " order by a.id desc";
        SqlTable myTable = CawDs.getSqlResult(mysql);
        if (myTable != null) {
            return myTable;
        } else {
            return null;
        }
    }

    // myCond is added verbatim with "and", so it must use the alias "a"; the ordering is the same
    // as the overload without a condition.
    @Override
    public SqlTable getViewPortalQueueList(long portalId, String myCond) {
        String mysql = "select a.* from " + mainTableQueue + " as a where a.refId = " + portalId;
        if (StringLib.isNotEmpty(myCond)) {
            mysql += " and " + myCond;
        }
        mysql += " order by a.id desc";
        SqlTable myTable = CawDs.getSqlResult(mysql);
        if (myTable != null) {
            return myTable;
        } else {
            return null;
        }
    }

    // Loads a queue record by its own id, not by the portal id, and returns null when it cannot be
    // loaded.
    @Override
    public SqlEntity openPortalQueueListRecord(long id) {
        SeReadParam readParam = new SeReadParam(moduleNameQueue);
        readParam.setEntityId(id);

        EntityResult readEntity = curdEJB.loadEntity(readParam);
        if (readEntity != null && readEntity.getEntity() != null) {
            return readEntity.getEntity();
        } else {
            return null;
        }
    }

    // Builds one named placeholder per id; for example, ids {"A","B"} give "queueId in
    // (:queueId0,:queueId1)", with each value bound in the second loop. An empty array runs no
    // SQL.
    private void cancelQueue(String[] ids) {
        String idChain = "";
        for (int i = 0; i < ids.length; i++) {
            if (StringLib.isNotEmpty(idChain)) {
                idChain = idChain + ",";
            }
            idChain = idChain + ":queueId" + i;
        }
        if (StringLib.isNotEmpty(idChain)) {
            StringBuilder sb = new StringBuilder();
            sb.append("update " + mainTableQueue);
            sb.append(" " + "set portalStatus = '5', portalStatusDesc = 'cancel', lastModifyDate = now(), iRev = iRev + 1");
            sb.append(" " + "where queueId in (" + idChain + ")");
            MacQuery query = new MacQuery(sb.toString());
            for (int i = 0; i < ids.length; i++) {
                query.addParam("queueId" + i, ids[i]);
            }
            CawDs.getSqlResult(query);
        }
    }

    // Runs as the system user set into CawContext. "OK" returns "OK" only if a master portal with
    // this uuid exists, "ERROR" always returns "OK", and any other result changes nothing and
    // returns "FAILED".
    @Override
    public String updateProgress(String uuid, String queueId, String result, String resultDesc) {
        UserDto sysUser = CawGlobal.getSysUser();
        CawContext.setUser(sysUser);

        //expire all 'activated"
        if (result.equals("OK")) {
            StringBuilder sb = new StringBuilder();
            sb.append("update " + mainTableQueue);
            sb.append(" " + "set portalStatus = '6', portalStatusDesc = 'expired', lastModifyDate = now(), iRev = iRev + 1");
            sb.append(" " + "where uuid = :uuid and portalStatus = '3' ;");
            MacQuery query = new MacQuery(sb.toString());
            query.addParam("uuid", uuid);
            CawDs.getSqlResult(query);

            //cancel the older pending queue records of the same uuid
            sb = new StringBuilder();
            // Self-join: every other pending "2" record of the uuid that was last modified no
            // later than this queueId's record is cancelled. This runs before activation because
            // activation resets this record's lastModifyDate, which the comparison reads.
            sb.append("update " + mainTableQueue + " a, " + mainTableQueue + " b");
            sb.append(" " + "set a.portalStatus = '5', a.portalStatusDesc = 'cancelled', a.lastModifyDate = now(), a.iRev = a.iRev + 1");
            sb.append(" " + "where a.uuid = b.uuid");
            sb.append(" " + "and a.queueId != b.queueId and a.lastModifyDate <= b.lastModifyDate");
            sb.append(" " + "and a.portalStatus = '2' and b.uuid = :uuid and b.queueId = :queueId ;");
            MacQuery queryCancel = new MacQuery(sb.toString());
            queryCancel.addParam("uuid", uuid);
            queryCancel.addParam("queueId", queueId);
            CawDs.getSqlResult(queryCancel);

            //activate the queue record of this queueId
            sb = new StringBuilder();
            sb.append("update " + mainTableQueue);
            sb.append(" " + "set portalStatus = '3', portalStatusDesc = 'activated', lastModifyDate = now(), iRev = iRev + 1");
            sb.append(" " + "where uuid = :uuid and queueId = :queueId ;");
            MacQuery query2 = new MacQuery(sb.toString());
            query2.addParam("uuid", uuid);
            query2.addParam("queueId", queueId);
            CawDs.getSqlResult(query2);

            // The master portal is found by uuid, and only its first row is used. The queue
            // updates above stay applied even when no master is found and "FAILED" is returned.
            String mysql3 = "select id from " + mainTable + " as a where a.uuid = :uuid ;";
            MacQuery query3 = new MacQuery(mysql3);
            query3.addParam("uuid", uuid);
            SqlTable myTable = CawDs.getSqlResult(query3);
            if (myTable != null && myTable.size() > 0) {
                long portalId = myTable.getLong(1, "id");

                //update portalStatus on this master record
                SeReadParam readParam = new SeReadParam(moduleName);
                readParam.setEntityId(portalId);
                EntityResult readResult = curdEJB.loadEntity(readParam);
                if (readResult != null && readResult.getEntity() != null) {
                    SqlEntity readSqlEntity = readResult.getEntity();
                    SqlTable main = readSqlEntity.getMainData();
                    // Status "7" is set on the master through the CRUD layer, not by raw SQL like
                    // the queue table.
                    main.setString(1, "portalStatus", "7");

                    SeSaveParam saveParam = new SeSaveParam(moduleName);
                    saveParam.setSqlEntity(readSqlEntity);
                    saveParam.setEntityId(portalId);
                    curdEJB.updateEntity(saveParam);
                }
                return "OK";
            } else {
                return "FAILED";
            }
        } else if (result.equals("ERROR")) {
            String myDesc = "";
            // Long descriptions are cut to the first 199 characters; for example, a 250-character
            // description is stored as 199.
            if (resultDesc.length() > 200) {
                myDesc = resultDesc.substring(0, 199);
            } else {
                myDesc = resultDesc;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("update " + mainTableQueue);
            sb.append(" " + "set portalStatus = '4', portalStatusDesc = :resultDesc , lastModifyDate = now(), iRev = iRev + 1");
            sb.append(" " + "where uuid = :uuid and queueId = :queueId ;");
            MacQuery query2 = new MacQuery(sb.toString());
            query2.addParam("resultDesc", myDesc);
            query2.addParam("uuid", uuid);
            query2.addParam("queueId", queueId);
            CawDs.getSqlResult(query2);
        } else {
            return "FAILED";
        }

        return "OK";
    }

    // Returns the id of the matching rnportalqlist row, not of the rnportal master, or 0 when no
    // row matches.
    @Override
    public long getPortalId(String uuid, String queueId) {
        String mysql2 = "select id from " + mainTableQueue + " where uuid = :uuid and queueId = :queueId ";
        MacQuery query2 = new MacQuery(mysql2);
        query2.addParam("uuid", uuid);
        query2.addParam("queueId", queueId);
        SqlTable result = CawDs.getSqlResult(query2);
        if (result != null && result.size() > 0) {
            return result.getLong(1, "id");
        } else {
            return 0;
        }

    }

    // portalId is looked up as the id of a queue record. The type picks the column that holds the
    // file code: "Main_BG" uses background, "Header" uses headBanner, "Footer" uses footerBanner,
    // and any other value is used as the column name itself. It returns null when the row or the
    // code is missing.
    @Override
    public ImageDto getPortalImage(long portalId, String type) {
        String mysql2 = "select * from " + mainTableQueue + " where id = :portalId ";
        MacQuery query2 = new MacQuery(mysql2);
        query2.addParam("portalId", portalId);
        SqlTable portalMain = CawDs.getSqlResult(query2);

        if (portalMain != null && portalMain.size() > 0) {
            String myType = type;
            if (type.equals("Main_BG")) {
                myType = "background";
            } else if (type.equals("Header")) {
                myType = "headBanner";
            } else if (type.equals("Footer")) {
                myType = "footerBanner";
            }
            String fileCode = portalMain.getString(1, myType);
            if (StringLib.isNotEmpty(fileCode)) {
                return this.imageEJB.getImageFile(fileCode, false);
            }
        }
        return null;
    }

    // type is matched against the mymesslang code, and the image comes from that row's photoCode;
    // the result is null when there is no row or no code.
    @Override
    public ImageDto getPortalLanguageImage(String type) {
        String mysql = "select * from mymesslang where code = :code ";
        MacQuery query = new MacQuery(mysql);
        query.addParam("code", type);
        SqlTable myMessLang = CawDs.getSqlResult(query);
        if (myMessLang != null && myMessLang.size() > 0) {
            String fileCode = myMessLang.getString(1, "photoCode");
            if (StringLib.isNotEmpty(fileCode)) {
                return this.imageEJB.getImageFile(fileCode, false);
            }
        }


        return null;
    }

    // Both parts are built from separate stored-procedure calls on the same portal id and are
    // placed under "core" and "login".
    @Override
    public JSONObject getPortalFormat(long portalId) {
        JSONObject core = this.getCoreConfig(portalId);
        JSONObject login = this.getLoginConfig(portalId);
        JSONObject portalFormat = new JSONObject();
        portalFormat.put("core", core);
        portalFormat.put("login", login);
        return portalFormat;
    }

    // Builds the "company" block, with the dept id and its name in each message language, and the
    // "language" block, with options and a selected key, from the first two result sets of
    // get_portal_core_config.
    public JSONObject getCoreConfig(long portalId) {
        JSONObject core = new JSONObject();

        MessInfo info = MessLib.getMessInfo();
        Map<String, MyMessLang> langs = info.getLangs();

        /*
         * language id =id
         * label lang >desc
         * value lang key 
         * images 
         */
        String mysql = "{CALL get_portal_core_config('" + portalId + "')}";
        List<SqlTable> myTables = CawDs.getSqlResults(mysql);
        //get rnportal
        SqlTable main = myTables.get(0);
        //get dept
        SqlTable company = myTables.get(1);

        //company
        JSONObject companyformat = new JSONObject();
        // With no dept row the "company" key is still present, but as an empty object.
        if (company != null && company.size() > 0) {
            long beId = company.getLong(1, "id");
            companyformat.put("beid", beId);

            JSONObject companyName = new JSONObject();
            for (MyMessLang lang : langs.values()) {
                String langKey = lang.getKey();
                String value = RnbaseUtil.getI18nValueStr(company, "dept", 1, "", "desc", langKey);
                companyName.put(langKey, value);
            }
            companyformat.put("name", companyName);

        }
        core.put("company", companyformat);

        //default Language from rnportal
        JSONObject languageformat = new JSONObject();
        JSONObject languageOptions = new JSONObject();
        long defaultLangId = main.getLong(1, "portallangId");
        long langId;
        int orderCount = 1;
        // Expired languages are skipped and do not use up an order number. With no stored
        // portallangId (0) the system default language is selected, otherwise the language with
        // that id. For example, with en (id 1, default) and tc (id 2), portallangId 2 selects "tc"
        // and 0 selects "en". If no language matches, "selected" is left out.
        for (MyMessLang lang : langs.values()) {
            langId = lang.getId();
            String langKey = lang.getKey();
            String langDesc = lang.getDesc();
            if (lang.isExpired()) {
                continue;
            }
            boolean isDefault = lang.isDefLang();
            //portal has not language?
            if (isDefault && defaultLangId == 0) {
                languageformat.put("selected", langKey);
            } else if (defaultLangId == langId) {//select the  portal save language
                languageformat.put("selected", langKey);
            }

            JSONObject languageOptionsDetail = new JSONObject();
            languageOptionsDetail.put("id", langKey);
            languageOptionsDetail.put("desc", langDesc);
            // The image is a front-end asset path derived from the language key, not an image
            // looked up from storage.
            languageOptionsDetail.put("image", "assets/resources/language_" + langKey);
            languageOptionsDetail.put("order", orderCount);
            languageOptions.put(langKey, languageOptionsDetail);
            orderCount++;
        }
        languageformat.put("options", languageOptions);


        core.put("language", languageformat);
        return core;
    }

    // Builds the login view from three result sets of get_portal_login_config: portal, input
    // fields and dept. If any of them is empty, it returns an empty object without the "views"
    // wrapper.
    public JSONObject getLoginConfig(long portalId) {

        JSONObject loginViews = new JSONObject();


        String mysql = "{CALL get_portal_login_config('" + portalId + "')}";
        List<SqlTable> myTables = CawDs.getSqlResults(mysql);
        //get rnportal
        SqlTable main = myTables.get(0);
        //get footer
        SqlTable footer = myTables.get(1);
        //get dept
        SqlTable dept = myTables.get(2);

        if (main == null || main.size() <= 0 || footer == null || footer.size() <= 0 || dept == null || dept.size() <= 0) {
            return loginViews;
        }
        loginViews.put("viewIRev", main.getInteger(1, "iRev"));
        loginViews.put("viewId", "login");
        loginViews.put("viewType", "login");

        JSONObject viewName = new JSONObject();
        viewName.put("en", "Login");
        loginViews.put("viewName", viewName);


        //inputFormat
        JSONObject viewFormat = new JSONObject();
        JSONObject inputFormat = new JSONObject();
        if (footer != null && footer.size() > 0) {
            // Each field row becomes a text input in the "login" group, keyed by its field name,
            // with order equal to its 1-based row number and a name from its message key.
            for (int i = 1; i <= footer.size(); i++) {
                String field = footer.getString(i, "field");
                String inputMess = footer.getString(i, "inputMess");
                JSONObject inputDetail = new JSONObject();
                inputDetail.put("id", field);
                inputDetail.put("name", RnbaseUtil.getMessLangJson(inputMess));
                inputDetail.put("type", "inputText");

                inputDetail.put("group", "login");
                inputDetail.put("order", i);

                inputFormat.put(field, inputDetail);
            }
        }

        //groupFormat

        JSONObject groupFormat = new JSONObject();
        JSONObject groupDetail = new JSONObject();
        groupDetail.put("id", "login");


        JSONObject groupDetailName = new JSONObject();
        MessInfo info = MessLib.getMessInfo();
        Map<String, MyMessLang> langs = info.getLangs();
        // The group's name is the dept description in every message language, and its cond label
        // comes from a fixed message key.
        for (MyMessLang lang : langs.values()) {
            String langKey = lang.getKey();
            String value = RnbaseUtil.getI18nValueStr(dept, "dept", 1, "", "desc", langKey);
            groupDetailName.put(langKey, value);
        }
        groupDetail.put("name", groupDetailName);

        groupDetail.put("cond", RnbaseUtil.getMessLangJson("mac_rnbase.react.cond.or"));
        groupFormat.put("login", groupDetail);

        viewFormat.put("inputFormat", inputFormat);
        viewFormat.put("groupFormat", groupFormat);
        loginViews.put("viewFormat", viewFormat);
        JSONObject loginformat = new JSONObject();
        loginformat.put("login", loginViews);

        JSONObject login = new JSONObject();
        login.put("views", loginformat);
        return login;
    }

    // Returns the check queue id from the server, or "" when portalUrl is empty, the HTTP call
    // fails, the status is not "OK" or the body cannot be parsed; parse errors are swallowed.
    @Override
    public String sendReqCheckPortalUrlUsed(String portalUrl, String uuid, String prevUrlQueueId) {
        String queueId = "";
        if (StringLib.isNotEmpty(portalUrl)) {
            WsParameter wsParam = new WsParameter(RnbaseUtil.getPortalServerUrl(), "/portal/check/sendUrl", WsType.get);
            RnbaseWsParameter.addDefaultQueryParam(wsParam);
            wsParam.addQueryParam("portal_url", portalUrl);
            wsParam.addQueryParam("uuid", uuid);
            wsParam.addQueryParam("prev_queueId", prevUrlQueueId);

            HttpResponse res = WsLib.callWs(wsParam);
            if (WsLib.isResponseOK(res)) {
                String resBody = WsLib.resolveResponse(res);
                try {
                    JSONObject obj = JSON.parseObject(resBody);
                    if (obj.getString("status").equals("OK")) {
                        queueId = obj.getString("queueId");

                    }

                } catch (Exception e) {
                }

            }


        }
        return queueId;
    }

    // Reports "CHECKING" for an empty id, an HTTP failure, a parse error or an unfinished check.
    // Only a status of "end" with a myResult key returns that result.
    @Override
    public String getCheckPortalUrlProgress(String chkUrlQueueId) {
        //on going
        String status = "CHECKING";
        if (StringLib.isNotEmpty(chkUrlQueueId)) {
            WsParameter wsParam = new WsParameter(RnbaseUtil.getPortalServerUrl(), "/portal/check/getUrlProcess", WsType.get);
            RnbaseWsParameter.addDefaultQueryParam(wsParam);
            wsParam.addQueryParam("checkUrlQueueId", chkUrlQueueId);

            HttpResponse res = WsLib.callWs(wsParam);

            String resBody;
            if (WsLib.isResponseOK(res)) {
                resBody = WsLib.resolveResponse(res);
            } else {
                return status;
            }

            try {
                JSONObject obj = JSON.parseObject(resBody);
                if (obj.getString("status").equals("end") && obj.containsKey("myResult")) {
                    status = obj.getString("myResult");
                }
            } catch (Exception e) {
            }

        }
        return status;
    }

    @Override
    public JSONObject getPortalMess(JSONArray myMess) {
        JSONObject core = new JSONObject();
        JSONObject messcodeformat = new JSONObject();
        // Each element is cast to String and used as its own key, so duplicate codes collapse into
        // a single entry.
        for (Object obj : myMess) {
            String messcode = (String) obj;
            JSONObject messageItem = new JSONObject();
            messageItem.put("messCode", messcode);
            messageItem.put("messValue", RnbaseUtil.getMessLangJson(messcode));
            messcodeformat.put(messcode, messageItem);
            //"messValue": {
            //"en": "OK",
            //"tc": "確定",
            //"sc": "确定"
            //}
        }
        core.put("messcode", messcodeformat);

        JSONObject result = new JSONObject();
        result.put("core", core);
        return result;
    }

    // True when rnportalsetting has at least one row, whatever the row contains.
    @Override
    public boolean checkRnportalSetting() {
        String mysql = "select * from rnportalsetting";
        SqlTable myTable = CawDs.getSqlResult(mysql);
        if (myTable != null && myTable.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String encryptedByProxyPublicKey(String plainText) {
        String cipherText = "";
        String proxyPublicKeyStr = "";

        //fall back to reading "rnportalsetting" directly
        RnportalSetting rnportalSetting = RnbasePortalUtil.getRnportalSetting();
        if (rnportalSetting != null) {
            proxyPublicKeyStr = rnportalSetting.getProxyPublicKey();
        } else {
            String mysql = "select * from rnportalsetting";
            SqlTable myTable = CawDs.getSqlResult(mysql);
            if (myTable != null && myTable.size() > 0) {
                proxyPublicKeyStr = myTable.getString(1, "proxyPublicKey");
            }
        }

        if (StringLib.isNotEmpty(proxyPublicKeyStr)) {
            PublicKey proxyPublicKey = RnbaseCipher.loadPublicKey(proxyPublicKeyStr);
            byte[] cipherTextByte = null;
            try {
                cipherTextByte = RnbaseCipher.encrypt(proxyPublicKey, plainText.getBytes());
                cipherText = Base64.getEncoder().encodeToString(cipherTextByte);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cipherText;
    }

}
