/*
 * Enumerates the rnbase errors and serves them through the ICawMsg interface. Each constant pairs
 * a numeric id, the HTTP status to answer with, a short English text and a message-resource key;
 * getMsgKey builds a second key from a fixed prefix and the id.
 */
package com.zaldator.rnbase.share.message;

import com.zaldator.core.share.message.ICawMsg;

import javax.ws.rs.core.Response;

/**
 * Declare the rnbase error code here
 **/
public enum RnbaseError implements ICawMsg {
	/**
	 * FAILED and UNKNOW_ERROR share status, text and message key, so only the errorId tells them
	 * apart.
	 */
	FAILED                         (101001, Response.Status.INTERNAL_SERVER_ERROR, "op. failed", "msg.failed"),
	UNKNOW_ERROR                   (101002, Response.Status.INTERNAL_SERVER_ERROR, "op. failed", "msg.failed"),
	DUPUSERIDENTITY                (101003, Response.Status.BAD_REQUEST, "duplicated User identity", "mac_rnbase.error.dupUserIdentity"),
	MISSINGPORTALINFO              (101004, Response.Status.NOT_FOUND, "missing portal info", "mac_rnbase.error.missPortalInfo"),
	INVALIDTOKEN                   (101005, Response.Status.BAD_REQUEST, "invalid access token", "mac_rnbase.error.invalidAccessToken"),
	INVALIDACTION                  (101006, Response.Status.BAD_REQUEST, "invalid rnbase action", "mac_rnbase.error.invalidRnbaseAction");
	
	private int errorId;
	private Response.Status status;
	private String info = "";
	private String mess = "";
	private static String errorKey = "mac_rnbase_";
	
    RnbaseError(int errorId, Response.Status status, String info, String mess) {
        this.errorId = errorId;
        this.status = status;
        this.info = info;
        this.mess = mess;
    }
    
    public int getErrorId() {
		return this.errorId;
	}
	/**
	 * Each enum constant is one shared instance, so every setter changes the value that all users
	 * of that constant see, and changing errorId also changes what getMsgKey returns.
	 */
	public void setErrorId(int errorId) {
		this.errorId = errorId;
	}

	public Response.Status getStatus() {
		return status;
	}

	public void setStatus(Response.Status status) {
		this.status = status;
	}

	public String getInfo() {
		return info;
	}
	
	public void setInfo(String info) {
		this.info = info;
	}
	
	public String getMess() {
		return mess;
	}
	
	public void setMess(String mess) {
		this.mess = mess;
	}

	/**
	 * Built from the id, not from mess: INVALIDTOKEN yields "mac_rnbase_101005", while its getMess
	 * returns "mac_rnbase.error.invalidAccessToken".
	 */
	public String getMsgKey() {
		return errorKey + errorId;
	}
}
