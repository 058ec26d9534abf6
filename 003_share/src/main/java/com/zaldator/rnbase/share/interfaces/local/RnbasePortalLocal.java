/*
 * Declares the portal bean: searches and queue-list views, publish and stop calls that return
 * messages (an empty list on success in the tests), progress updates keyed by uuid and queue id,
 * images and JSON built for a queue row, a URL check that is requested and then polled, and
 * helpers for the stored setting and keys.
 */
package com.zaldator.rnbase.share.interfaces.local;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.dto.ge.ImageDto;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.message.CheckMsg;

import java.util.List;

import javax.ejb.Local;

/**
 * Local interface of the portal bean "mac_rnbase/rnbasePortalEJB".
 */
@Local
public interface RnbasePortalLocal {

    SqlTable searchData(String tableName, String cond);

    long getCurrentPortalId(long beId, String type);

    boolean checkM18PassPhase(String m18token);

    List<CheckMsg> publishRnbasePortal(long portalId, String appName);

    List<CheckMsg> stopRnbasePortal(long portalId);

    SqlTable getViewPortalQueueList(long portalId);

    /**
     * myCond is an extra SQL condition on the view's alias a, such as "a.portalStatus != '1'".
     */
    SqlTable getViewPortalQueueList(long portalId, String myCond);

    SqlEntity openPortalQueueListRecord(long id);

    /**
     * Returns "OK" when the uuid and queue id match a row and the result is handled, and "FAILED"
     * otherwise.
     */
    String updateProgress(String uuid, String queueId, String result, String resultDesc);

    long getPortalId(String uuid, String queueId);

    ImageDto getPortalImage(long portalId, String type);

    ImageDto getPortalLanguageImage(String type);

    JSONObject getPortalFormat(long portalId);

    /**
     * Returns the id to pass to getCheckPortalUrlProgress, or "" for an empty URL.
     */
    String sendReqCheckPortalUrlUsed(String portalUrl, String uuid, String prevUrlQueueId);

    String getCheckPortalUrlProgress(String chkUrlQueueId);

    JSONObject getPortalMess(JSONArray myMess);

    boolean checkRnportalSetting();

    String encryptedByProxyPublicKey(String plainText);
}
