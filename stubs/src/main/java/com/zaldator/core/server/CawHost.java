// Stand-in for the ERP platform: the host; start-up, the web app in Jetty, then the console on standard input.
package com.zaldator.core.server;

import com.zaldator.core.share.lib.CawLib;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

public class CawHost {

    public static void main(String[] args) throws Exception {
        CawStartup.start();
        Server server = startWeb(Integer.parseInt(CawLib.getConfig("caw.http.port")));
        System.out.println("mac_rnbase started on http://127.0.0.1:" + CawLib.getConfig("caw.http.port") + "/rfws/rnbase/action");
        new CawConsole(System.in, System.out).run();
        server.join();
    }

    /**
     * Serves the web app (caw.web.dir, with its classes in caw.web.classes) from web.xml and an annotation scan;
     * its classes come from this class loader first, so it shares the platform's state with the console.
     */
    public static Server startWeb(int port) throws Exception {
        Server server = new Server(port);
        WebAppContext context = new WebAppContext();
        context.setContextPath("/");
        context.setResourceBase(CawLib.getConfig("caw.web.dir"));
        context.setExtraClasspath(CawLib.getConfig("caw.web.classes"));
        context.setParentLoaderPriority(true);
        context.setConfigurations(new Configuration[] {new WebInfConfiguration(), new WebXmlConfiguration(),
                new MetaInfConfiguration(), new FragmentConfiguration(), new AnnotationConfiguration()});
        server.setHandler(context);
        server.start();
        return server;
    }
}
