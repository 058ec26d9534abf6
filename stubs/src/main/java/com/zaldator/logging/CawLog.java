// Stand-in for the ERP platform: logging to standard error.
package com.zaldator.logging;

public class CawLog {

    public static void info(String msg) {
        System.err.println("caw info: " + msg);
    }

    public static void error(Throwable e) {
        System.err.println("caw error: " + e);
        e.printStackTrace();
    }

    public static void logException(Throwable e) {
        error(e);
    }
}
