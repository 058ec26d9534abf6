/*
 * Holds one rnportalsetting row: its id, proxy id, pass phrase, proxy token, the m18 key pair and
 * the proxy's public key. Every string field starts as "" and id as 0. So a setting that was never
 * loaded reads as empty rather than null, and RnportalSettingCheckerTest uses id 0 to tell that no
 * row exists yet. The class only carries values; reading, caching and saving them happen
 * elsewhere.
 */
package com.zaldator.rnbase.share.dto;

import java.io.Serializable;

/**
 * The portal global setting, kept in the system cache under "sysObject" /
 * "rnportalObject.rnportalSetting".
 */
public class RnportalSetting implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 0 until a stored row is loaded.
     */
    private long id;
    private String m18ProxyId = "";
    private String m18PassPhase = "";
    /**
     * Empty until registration with the proxy stores a token, which the tests expect to be 36
     * characters.
     */
    private String proxyToken = "";
    /**
     * The key strings are loaded with RnbaseCipher before use, so they must be in its Base64 form.
     */
    private String m18PublicKey = "";
    private String m18PrivateKey = "";
    private String proxyPublicKey = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getM18ProxyId() {
        return m18ProxyId;
    }

    public void setM18ProxyId(String m18ProxyId) {
        this.m18ProxyId = m18ProxyId;
    }

    public String getM18PassPhase() {
        return m18PassPhase;
    }

    public void setM18PassPhase(String m18PassPhase) {
        this.m18PassPhase = m18PassPhase;
    }

    public String getProxyToken() {
        return proxyToken;
    }

    public void setProxyToken(String proxyToken) {
        this.proxyToken = proxyToken;
    }

    public String getM18PublicKey() {
        return m18PublicKey;
    }

    public void setM18PublicKey(String m18PublicKey) {
        this.m18PublicKey = m18PublicKey;
    }

    public String getM18PrivateKey() {
        return m18PrivateKey;
    }

    public void setM18PrivateKey(String m18PrivateKey) {
        this.m18PrivateKey = m18PrivateKey;
    }

    public String getProxyPublicKey() {
        return proxyPublicKey;
    }

    public void setProxyPublicKey(String proxyPublicKey) {
        this.proxyPublicKey = proxyPublicKey;
    }
}
