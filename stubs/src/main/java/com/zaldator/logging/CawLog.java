// Stand-in for the ERP platform: logging to standard error.
package com.zaldator.logging;

public class CawLog {

    public static void info(String msg) {
        System.err.println("[INFO] " + msg);
    }

    public static void error(Throwable e) {
        System.err.println("[ERROR] " + e);
        e.printStackTrace();
    }

    public static void logException(Throwable e) {
        error(e);
    }
}
