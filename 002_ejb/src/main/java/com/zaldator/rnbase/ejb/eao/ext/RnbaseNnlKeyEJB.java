/*
 * Looks up and updates rows in the onlineuser and nnlkey tables through named-parameter queries
 * run by CawDs, as a stateless local EJB. The two tables are linked when nnlkey.rnbasePortalCookie
 * equals onlineuser.sessionId, and rnbasePortalUser = 1 marks a key as a portal user. The update
 * methods write that link and flag, and the read methods use them. Lookups read only the first
 * returned row. They return "", null or false when nothing matches.
 */
package com.zaldator.rnbase.ejb.eao.ext;

import com.zaldator.core.ejb.ds.CawDs;
import com.zaldator.core.ejb.ds.MacQuery;
import com.zaldator.core.ejb.eao.curd.action.CawEntityCurdAction;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.rnbase.share.interfaces.local.RnbaseNnlKeyLocal;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;

@Stateless(name = "mac_rnbase/rnbaseNnlKeyEJB")
@Local(RnbaseNnlKeyLocal.class)
public class RnbaseNnlKeyEJB implements RnbaseNnlKeyLocal {

    @EJB
    CawEntityCurdAction curdEJB;


    @Override
    public String getUserCode(String sessionId) {
        String mysql = "select a.* from onlineuser as a where a.sessionId = :sessionId";
        MacQuery query = new MacQuery(mysql);
        query.addParam("sessionId", sessionId);
        SqlTable myTable = CawDs.getSqlResult(query);
        if (myTable != null && myTable.size() > 0) {
            return myTable.getString(1, "code");
        }
        return "";

    }

    @Override
    public SqlTable getNnlKeyRecord(String nnlKey) {

        String mysql = "select a.* from nnlkey as a where a.nnlkey = :nnlKey and a.rnbasePortalUser = 1";
        MacQuery query = new MacQuery(mysql);
        query.addParam("nnlKey", nnlKey);
        SqlTable myTable = CawDs.getSqlResult(query);
        if (myTable != null && myTable.size() > 0) {
            return myTable;
        }
        return null;
    }

    @Override
    public String getPortalNnlKey(String userCode) {
        String mysql = "select a.* from onlineuser as a where a.code = :userCode";
        MacQuery query = new MacQuery(mysql);
        query.addParam("userCode", userCode);
        SqlTable myTable = CawDs.getSqlResult(query);
        if (myTable != null && myTable.size() > 0) {
            String sessionId = myTable.getString(1, "sessionId");
            String mysql1 = "select a.* from nnlkey as a where a.rnbasePortalCookie = :sessionId and a.rnbasePortalUser = 1";
            MacQuery query1 = new MacQuery(mysql1);
            query1.addParam("sessionId", sessionId);
            SqlTable myTable1 = CawDs.getSqlResult(query1);
            if (myTable1 != null && myTable1.size() > 0) {
                return myTable1.getString(1, "nnlkey");
            }
        }
        return "";
    }

    @Override
    public String getRnbaseCookie(String nnlKey) {
        String mysql = "select a.* from nnlkey as a where a.nnlkey = :nnlKey";
        MacQuery query = new MacQuery(mysql);
        query.addParam("nnlKey", nnlKey);
        SqlTable myTable = CawDs.getSqlResult(query);
        if (myTable != null && myTable.size() > 0) {
            return myTable.getString(1, "rnbasePortalCookie");
        }
        return "";
    }

    @Override
    public boolean getPortalUserFlag(String userCode) {
        String mysql = "select a.* from onlineuser as a where a.code = :userCode";
        MacQuery query = new MacQuery(mysql);
        query.addParam("userCode", userCode);
        SqlTable myTable = CawDs.getSqlResult(query);
        if (myTable != null && myTable.size() > 0) {
            String sessionId = myTable.getString(1, "sessionId");
            String mysql1 = "select a.* from nnlkey as a where a.rnbasePortalCookie = :sessionId";
            MacQuery query1 = new MacQuery(mysql1);
            query1.addParam("sessionId", sessionId);
            SqlTable myTable1 = CawDs.getSqlResult(query1);
            if (myTable1 != null && myTable1.size() > 0) {
                if (myTable1.getInteger(1, "rnbasePortalUser") == 1) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public void updateRnbaseCookie(String nnlKey, String cookie) {
        String mysql = "update nnlkey set rnbasePortalCookie = :cookie where nnlkey = :nnlKey ";
        MacQuery query = new MacQuery(mysql);
        query.addParam("cookie", cookie);
        query.addParam("nnlKey", nnlKey);
        CawDs.getSqlResult(query);
    }

    @Override
    public void updatePortalUserFlag(String nnlKey, int status) {
        String mysql = "update nnlkey set rnbasePortalUser = :status where nnlkey = :nnlKey ";
        MacQuery query = new MacQuery(mysql);
        query.addParam("status", status);
        query.addParam("nnlKey", nnlKey);
        CawDs.getSqlResult(query);
    }

    @Override
    public void updateForbitLoginStatus(String nnlKey, int status) {
        String mysql = "update nnlkey set forbitLogin = :status where nnlkey = :nnlKey ";
        MacQuery query = new MacQuery(mysql);
        query.addParam("status", status);
        query.addParam("nnlKey", nnlKey);
        CawDs.getSqlResult(query);
    }
}
