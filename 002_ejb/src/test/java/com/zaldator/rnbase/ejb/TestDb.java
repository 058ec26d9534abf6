/*
 * Shared database helper for the tests. The static block drops the mac_rnbase_test database once,
 * when the class loads. reset starts the platform, deletes the rows of the tables the tests write
 * while keeping dept 1, and evicts the cached setting. insert and query run SQL through CawDs, and
 * accessToken and registeredSetting build the key material the servlet and dialogs read from
 * rnportalsetting.
 */
package com.zaldator.rnbase.ejb;

import com.zaldator.core.ejb.ds.CawDs;
import com.zaldator.core.server.CawCache;
import com.zaldator.core.server.CawStartup;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.rnbase.share.lib.RnbaseCipher;

import java.security.KeyPair;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Base64;

/**
 * The tests' database: made anew once per test run, emptied before each test.
 */
public class TestDb {
    /**
     * The pass phrase stored by registeredSetting and encrypted by accessToken.
     */
    public static final String PASS_PHRASE = "open sesame";

    static {
        try (Connection conn = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "")) {
            conn.createStatement().execute("drop database if exists mac_rnbase_test");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void reset() {
        CawStartup.start();
        CawDs.getSqlResult("delete from rnportal; delete from rnptlogin; delete from rnportalqlist; delete from rnptloginqlist;"
                + " delete from rnportalsetting; delete from onlineuser; delete from nnlkey; delete from image; delete from dept where id > 1");
        // Without this, a setting cached by an earlier test would outlive its deleted row.
        CawCache.removeObject("sysObject", "rnportalObject.rnportalSetting");
    }

    public static long insert(String sql) {
        // Appends last_insert_id so the generated id of the inserted row comes back; callers that
        // send updates through it ignore the result.
        return CawDs.getSqlResult(sql + "; select last_insert_id() as id").getLong(1, "id");
    }

    public static SqlTable query(String sql) {
        return CawDs.getSqlResult(sql);
    }

    /**
     * What the proxy sends the app as accessToken: the text encrypted with the stored public key, in Base64.
     */
    public static String accessToken(String plain) throws Exception {
        // Needs a setting row to exist, for example from registeredSetting; the key is read from
        // row 1.
        String publicKey = query("select m18PublicKey from rnportalsetting").getString(1, "m18PublicKey");
        return Base64.getEncoder().encodeToString(RnbaseCipher.encrypt(RnbaseCipher.loadPublicKey(publicKey), plain.getBytes()));
    }

    /**
     * A setting registered with a proxy whose key pair is returned.
     */
    public static KeyPair registeredSetting() throws Exception {
        // Builds two fresh pairs: the app's pair is stored whole, while only the proxy's public
        // key is stored and its full pair is returned to the caller.
        KeyPair m18 = RnbaseCipher.buildKeyPair();
        KeyPair proxy = RnbaseCipher.buildKeyPair();
        insert("insert into rnportalsetting (m18ProxyId, m18PassPhase, proxyToken, m18PublicKey, m18PrivateKey, proxyPublicKey) values ('P1', '"
                + PASS_PHRASE + "', 'ptoken', '" + RnbaseCipher.savePublicKey(m18.getPublic()) + "', '" + RnbaseCipher.savePrivateKey(m18.getPrivate())
                + "', '" + RnbaseCipher.savePublicKey(proxy.getPublic()) + "')");
        return proxy;
    }
}
