// Stand-in for the ERP platform: configuration and the client code.
package com.zaldator.core.share.lib;

import com.zaldator.fde.Ec;

public class CawLib {

    public static String getConfig(String key) {
        return ConvertLib.toString(Ec.c(key));
    }

    public static String getCawId() {
        return getConfig("caw.cawId");
    }
}
