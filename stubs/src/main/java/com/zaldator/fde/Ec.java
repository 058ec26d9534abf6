// Stand-in for the ERP platform: configuration, from a system property, else caw.properties.
package com.zaldator.fde;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Ec {
    private static Properties props;

    public static String c(String key) {
        String value = System.getProperty(key);
        return value != null ? value : load().getProperty(key);
    }

    private static synchronized Properties load() {
        if (props == null) {
            props = new Properties();
            try (InputStream in = Ec.class.getResourceAsStream("/caw.properties")) {
                if (in != null) props.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return props;
    }
}
