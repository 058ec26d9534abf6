/*
 * Entity checks for portal records, run before delete and before save. Before a delete it reads
 * every rnportalqlist row that refers to the entity and refuses the delete unless each row's
 * portalStatus is "1". Before a save it fills defaults on the main row: a blank uuid and status
 * "1" for new records, port 80, a lower-case URL and a generated code. A later save check
 * renumbers item rows in the sub tables. Each check returns null when it has nothing to report, or
 * a CheckMsg describing the failure.
 */
package com.zaldator.rnbase.ejb.checker;

import com.alibaba.fastjson.JSONObject;
import com.zaldator.core.ejb.checker.base.CheckRange;
import com.zaldator.core.ejb.checker.base.CheckType;
import com.zaldator.core.ejb.checker.base.EntityCheck;
import com.zaldator.core.ejb.ds.CawDs;
import com.zaldator.core.ejb.eao.curd.SeDeleteParam;
import com.zaldator.core.ejb.eao.curd.SeSaveParam;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.core.share.message.CawError;
import com.zaldator.core.share.message.CheckMsg;
import com.zaldator.core.share.message.CheckMsgLib;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.rnbase.share.util.RnbasePortalUtil;

public class RnbasePortalChecker {

    @EntityCheck(type = CheckType.DELETE, range = CheckRange.BEFORE, checkOrder = -1)
    public CheckMsg checkPortalStatus(SeDeleteParam param){
        CheckMsg msg = null;
        long entityId = param.getEntityId();
        String mysql = "select * from rnportalqlist where refId = " + entityId + ";";
        SqlTable mainQList = CawDs.getSqlResult(mysql);
        if( mainQList == null || mainQList.size() < 0 ) return msg;

        boolean canDelete = true;

        // SqlTable rows are addressed from 1 to size(), so the loop is 1-based.
        for( int i = 1; i <= mainQList.size(); i++ ) {
            String portalStatus = mainQList.getString(i, "portalStatus");
            if( !portalStatus.equals("1") ) canDelete = false;
        }

        if( !canDelete ){   //cannot delete the record, with qlist status not yet to be 1
            msg = CheckMsgLib.createMsg(CawError.FAILED_DELETE, "");
            msg.setInfo_desc(CawGlobal.getMess("mac_rnbase.error.existPortalRunning"));
            return msg;
        }

        return msg;
    }

    @EntityCheck(type = CheckType.SAVE, range = CheckRange.BEFORE, checkOrder = 1)
    public CheckMsg beforeSaveCheck(SeSaveParam param) {
        CheckMsg msg = null;
        JSONObject jsonParam = param.getJsonParam();

        long entityId = param.getEntityId();
        SqlEntity mySqlEntity = param.getSqlEntity();

        if( mySqlEntity != null ){
            SqlTable mainTable = mySqlEntity.getMainData();
            // A new record (entityId 0) gets a blank uuid and status "1" unless the JSON parameter
            // sets ManualUuid to true, in which case the incoming uuid and status are not
            // overwritten.
            if( entityId == 0 && (jsonParam == null || !jsonParam.getBooleanValue("ManualUuid")) ) {
                //insert with default status
                mainTable.setString(1, "uuid", "");
                mainTable.setString(1, "portalStatus", "1");
            }

            int m18Port = mainTable.getInteger(1, "m18Port");
            if( m18Port == 0 ){ mainTable.setInteger(1, "m18Port", 80); }  //set default port

            String portalUrl = mainTable.getString(1, "portalUrl");
            if( StringLib.isNotEmpty(portalUrl) ){
                mainTable.setString(1, "portalUrl", portalUrl.toLowerCase());   //server will check lower case url
            }

            //generate code if null
            String code = mainTable.getString(1, "code");
            String type = mainTable.getString(1, "type");
            // Builds the code from the department whose id equals beId plus the upper-cased type,
            // e.g. department code HQ and type web give "HQ(WEB)"; if no department row is found
            // the code stays empty.
            if( StringLib.isEmpty(code) ){
                long beId = mainTable.getLong(1, "beId");
                SqlTable myDept = RnbasePortalUtil.searchData("dept", "a.id = " + beId);
                if( myDept != null && myDept.size() > 0 ){
                    String deptCode = myDept.getString(1, "code");
                    String genCode = deptCode + "(" + type.toUpperCase() + ")";
                    mainTable.setString(1, "code", genCode);
                }
            }
        }

        return msg;
    }

    @EntityCheck(range = CheckRange.BEFORE, type = CheckType.SAVE, checkOrder = 109)
    public CheckMsg resolveItemNo(SeSaveParam param){
        SqlEntity entity = param.getSqlEntity();
        for( SqlTable subData : entity.getSubDatas().values() ){
            if( ! subData.isFieldExist("itemNo") ) continue;
            for( int i = 1; i <= subData.size(); i++ ) {
                if( subData.isFieldExist("itemNo")) {
                    subData.setValue(i, "itemNo", StringLib.padl(i + "", 6, ' '));
                }
            }
        }
        return null;
    }
}
