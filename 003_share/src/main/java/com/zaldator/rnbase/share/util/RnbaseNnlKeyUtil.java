/*
 * Forwards each static call to an EJB found through JNDI under "mac_rnbase/rnbaseNnlKeyEJB" and
 * kept in a volatile field, so callers need no injection. The calls read a user code by session
 * id, a key's record and cookie, and a user's portal key and portal-user flag, and they write a
 * key's cookie and two int status values. No setup call is needed, because the first call of any
 * method does the lookup.
 */
package com.zaldator.rnbase.share.util;

import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.util.JNDILocator;
import com.zaldator.rnbase.share.interfaces.local.RnbaseNnlKeyLocal;

public class RnbaseNnlKeyUtil {
	private static volatile RnbaseNnlKeyLocal rnbaseNnlKey;

	/**
	 * Double-checked locking: the volatile read lets later callers skip the lock, and the second
	 * null check inside it keeps threads that waited behind the first caller from repeating the
	 * lookup.
	 */
	private static RnbaseNnlKeyLocal getRnbaseNnlKey() {
		if (rnbaseNnlKey == null) {
			synchronized (RnbaseNnlKeyUtil.class) {
				if (rnbaseNnlKey == null) {
					try {
						rnbaseNnlKey = (RnbaseNnlKeyLocal) JNDILocator.getInstance()
								.lookupEJB("mac_rnbase/rnbaseNnlKeyEJB", RnbaseNnlKeyLocal.class);
					} catch (Exception e) {
						// On a failed lookup the field stays null. The next call retries, and this
						// call fails with the lookup's cause.
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return rnbaseNnlKey;
	}

	public static String getUserCode(String sessionId) {
		return getRnbaseNnlKey().getUserCode(sessionId);
	}

	public static SqlTable getNnlKeyRecord(String nnlKey) {
		return getRnbaseNnlKey().getNnlKeyRecord(nnlKey);
	}

	public static String getPortalNnlKey(String userCode) {
		return getRnbaseNnlKey().getPortalNnlKey(userCode);
	}

	public static String getRnbaseCookie(String nnlKey) {
		return getRnbaseNnlKey().getRnbaseCookie(nnlKey);
	}

	public static boolean getPortalUserFlag(String userCode) {
		return getRnbaseNnlKey().getPortalUserFlag(userCode);
	}

	public static void updateRnbaseCookie(String nnlKey, String cookie) {
		getRnbaseNnlKey().updateRnbaseCookie(nnlKey, cookie);
	}

	public static void updatePortalUserFlag(String nnlKey, int status) {
		getRnbaseNnlKey().updatePortalUserFlag(nnlKey, status);
	}

	public static void updateForbitLoginStatus(String nnlKey, int status) {
		getRnbaseNnlKey().updateForbitLoginStatus(nnlKey, status);
	}

}
