// Stand-in for the ERP platform: the database in use.
package com.zaldator.core.ejb.ds;

import com.zaldator.core.share.lib.CawLib;

public class CawDsInfo {
    public static String dbName = dbName(CawLib.getConfig("caw.db.url"));

    /**
     * The schema named in a jdbc:mariadb://host:port/schema?options url.
     */
    public static String dbName(String url) {
        String path = url.substring(url.indexOf("//") + 2);
        path = path.contains("/") ? path.substring(path.indexOf('/') + 1) : "";
        return path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
    }
}
