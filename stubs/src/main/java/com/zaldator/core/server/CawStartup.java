// Stand-in for the ERP platform: start-up; the structure fix (platform tables, then each app's schema), then the apps' data fixes, each once per database.
package com.zaldator.core.server;

import com.zaldator.core.ejb.ds.CawDs;
import com.zaldator.core.ejb.ds.CawDsInfo;
import com.zaldator.core.ejb.ds.MacQuery;
import com.zaldator.core.share.app.App;
import com.zaldator.core.share.app.AppManager;
import com.zaldator.core.share.handler.DataFix;
import com.zaldator.core.share.lib.CawLib;
import com.zaldator.logging.CawLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class CawStartup {
    private static boolean started;

    public static synchronized void start() {
        if (started) return;
        String url = CawLib.getConfig("caw.db.url");
        String serverUrl = url.substring(0, url.indexOf('/', url.indexOf("//") + 2) + 1);
        try (Connection conn = DriverManager.getConnection(serverUrl, CawLib.getConfig("caw.db.user"), CawLib.getConfig("caw.db.password"));
             Statement stmt = conn.createStatement()) {
            stmt.execute("create database if not exists `" + CawDsInfo.dbName + "`");
        } catch (SQLException e) {
            throw new IllegalStateException("cannot reach the database at " + serverUrl, e);
        }
        CawDs.getSqlResult(read("caw/platform.sql"));
        for (App app : AppManager.getApps()) {
            if (app.getSchema() != null) CawDs.getSqlResult(read(app.getSchema()));
        }
        for (App app : AppManager.getApps()) {
            for (String className : app.getDataFixes()) {
                runDataFix(className);
            }
        }
        started = true;
    }

    private static void runDataFix(String className) {
        MacQuery done = new MacQuery("select * from cawdatafix where className = :className");
        done.addParam("className", className);
        if (CawDs.getSqlResult(done).size() > 0) return;
        try {
            DataFix fix = (DataFix) Class.forName(className).getDeclaredConstructor().newInstance();
            if (fix.getRange() != DataFix.RangeType.After_Db_StruFix) return;
            int result = fix.run();
            CawLog.info("data fix " + className + ": " + result);
            MacQuery record = new MacQuery("insert into cawdatafix (className, result, runDate) values (:className, :result, now())");
            record.addParam("className", className);
            record.addParam("result", result);
            CawDs.getSqlResult(record);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(String resource) {
        try (InputStream in = CawStartup.class.getClassLoader().getResourceAsStream(resource)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }
}
