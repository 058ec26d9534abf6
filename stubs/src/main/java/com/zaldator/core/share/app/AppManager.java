// Stand-in for the ERP platform: the apps on the class path, one META-INF/caw-app.json each.
package com.zaldator.core.share.app;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class AppManager {
    private static List<App> apps;

    public static synchronized List<App> getApps() {
        if (apps == null) {
            List<App> list = new ArrayList<>();
            try {
                Enumeration<URL> urls = AppManager.class.getClassLoader().getResources("META-INF/caw-app.json");
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        list.add(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), App.class));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            apps = list;
        }
        return apps;
    }

    public static App getApp(String name) {
        for (App app : getApps()) {
            if (app.getName().equals(name)) return app;
        }
        return null;
    }
}
