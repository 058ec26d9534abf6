// Stand-in for the ERP platform: value conversions; null and unreadable values give "" or 0.
package com.zaldator.core.share.lib;

import java.math.BigDecimal;

public class ConvertLib {

    public static String toString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static int toInteger(Object value) {
        return (int) toLong(value);
    }

    public static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        String str = toString(value).trim();
        if (str.isEmpty()) {
            return 0;
        }
        try {
            return new BigDecimal(str).longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
