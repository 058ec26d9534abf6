// Stand-in for the ERP platform: string helpers.
package com.zaldator.core.share.lib;

public class StringLib {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * Pads the value on the left with padChar up to length characters.
     */
    public static String padl(String value, int length, char padChar) {
        StringBuilder sb = new StringBuilder();
        String str = value == null ? "" : value;
        for (int i = str.length(); i < length; i++) {
            sb.append(padChar);
        }
        return sb.append(str).toString();
    }
}
