/*
 * Gives static access to the rnbase portal, and most methods forward to an EJB looked up once
 * through JNDI under "mac_rnbase/rnbasePortalEJB" and cached in a volatile field. Two helpers work
 * without the EJB. getRnportalSetting reads the portal setting from the system cache and loads it
 * on a miss. getRnbasePortalToken prefers a configured token and otherwise uses that setting's
 * pass phase.
 */
package com.zaldator.rnbase.share.util;

import com.zaldator.core.server.CawCache;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.lib.CawLib;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.core.share.message.CheckMsg;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.core.share.util.JNDILocator;
import com.zaldator.rnbase.share.dto.RnportalSetting;
import com.zaldator.rnbase.share.interfaces.local.RnbasePortalLocal;

import java.util.List;

public class RnbasePortalUtil {
	private static volatile RnbasePortalLocal rnbasePortal;

	/**
	 * Same double-checked locking as the other lookups: a thread that sees the field non-null
	 * skips the lock, and the inner null check stops threads that waited from doing a second
	 * lookup.
	 */
	private static RnbasePortalLocal getRnbasePortal() {
		if (rnbasePortal == null) {
			synchronized (RnbasePortalUtil.class) {
				if (rnbasePortal == null) {
					try {
						rnbasePortal = (RnbasePortalLocal) JNDILocator.getInstance()
								.lookupEJB("mac_rnbase/rnbasePortalEJB", RnbasePortalLocal.class);
					} catch (Exception e) {
						// If the lookup fails, the field stays null and the next call retries. The
						// delegating method then fails with the lookup's cause.
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return rnbasePortal;
	}

	public static SqlTable searchData(String tableName, String cond) {
		return getRnbasePortal().searchData(tableName, cond);
	}

	public static long getCurrentPortalId(long beId, String type) {
		return getRnbasePortal().getCurrentPortalId(beId, type);
	}

	public static List<CheckMsg> publishRnbasePortal(long portalId, String appName) {
		return getRnbasePortal().publishRnbasePortal(portalId, appName);
	}

	public static List<CheckMsg> stopRnbasePortal(long portalId) {
		return getRnbasePortal().stopRnbasePortal(portalId);
	}

	public static SqlTable getViewPortalQueueList(long portalId) {
		return getRnbasePortal().getViewPortalQueueList(portalId);
	}
	public static SqlTable getViewPortalQueueList(long portalId,String myCond) {
		return getRnbasePortal().getViewPortalQueueList(portalId,myCond);
	}

	public static SqlEntity openPortalQueueListRecord(long id) {
		return getRnbasePortal().openPortalQueueListRecord(id);
	}

	/**
	 * The portal setting, and so the cache, is only consulted when the configured value is empty
	 * by StringLib.isEmpty; a configured token always wins.
	 */
	public static String getRnbasePortalToken() {
		String rnbaseToken = CawLib.getConfig("caw.rnbase.token");
		// 如果沒有設置token 則以portal setting的phase為準
		if (StringLib.isEmpty(rnbaseToken)) {
			rnbaseToken = getRnportalSetting().getM18PassPhase();
		}
		return rnbaseToken;
	}

	public static String sendReqCheckPortalUrlUsed(String portalUrl,String uuid,String prevUrlQueueId) {
		return getRnbasePortal().sendReqCheckPortalUrlUsed(portalUrl,uuid,prevUrlQueueId);
	}

	public static String getCheckPortalUrlProgress(String chkUrlQueueId) {
		return getRnbasePortal().getCheckPortalUrlProgress(chkUrlQueueId);
	}

	public static RnportalSetting getRnportalSetting() {
		// Looks in cache group "sysObject" under "rnportalObject.rnportalSetting". On a miss,
		// CawGlobal.initEntity is asked to build the entity and the cache is read again.
		RnportalSetting rnportalSetting = (RnportalSetting) CawCache.getObject("sysObject", "rnportalObject.rnportalSetting");
		if(rnportalSetting == null) {
			CawGlobal.initEntity("rnportalSetting");
			rnportalSetting = (RnportalSetting) CawCache.getObject("sysObject", "rnportalObject.rnportalSetting");
			// If the cache is still empty, a blank RnportalSetting is returned without being
			// cached. The result is therefore never null, and the next call retries the load.
			if(rnportalSetting == null) {
				rnportalSetting = new RnportalSetting();
			}
		}
		return rnportalSetting;
	}

	/**
	 * Asks the EJB rather than checking the cached copy that getRnportalSetting returns.
	 */
	public static boolean checkRnportalSetting() {
		return getRnbasePortal().checkRnportalSetting();
	}

	public static String encryptedByProxyPublicKey(String plainText) {
		return getRnbasePortal().encryptedByProxyPublicKey(plainText);
	}
}
