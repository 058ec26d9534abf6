/*
 * Declares lookups from a session to a user code, from a user code to a key, and from a key to its
 * row or cookie. It also declares three updates of a key row's columns.
 */
package com.zaldator.rnbase.share.interfaces.local;

import com.zaldator.core.share.data.SqlTable;

import javax.ejb.Local;

/**
 * Local interface of the key bean "mac_rnbase/rnbaseNnlKeyEJB".
 */
@Local
public interface RnbaseNnlKeyLocal {

    /**
     * In the tests, a session with no online user gives "".
     */
    String getUserCode(String sessionId);

    /**
     * In the tests, null is returned for a key that is not flagged as a portal user.
     */
    SqlTable getNnlKeyRecord(String nnlKey);

    String getPortalNnlKey(String userCode);

    String getRnbaseCookie(String nnlKey);

    boolean getPortalUserFlag(String userCode);

    void updateRnbaseCookie(String nnlKey, String cookie);

    /**
     * status is written as the key's portal-user flag; 1 makes getNnlKeyRecord find the key.
     */
    void updatePortalUserFlag(String nnlKey, int status);

    void updateForbitLoginStatus(String nnlKey, int status);
}
