package com.zaldator.rnbase.share.server;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Rnbase listening, set several action when system happen particular event
 * e.g. begin, close
 **/
public class RnbaseServerListener implements ServletContextListener {

    @Override
    public void contextDestroyed(ServletContextEvent e) {

    }

    @Override
    public void contextInitialized(ServletContextEvent e) {
        ServletContext sc = e.getServletContext();

        if (sc != null) {
            // Registered by class name, so that class must be loadable from the web application
            // when the context starts.
            sc.addListener("com.zaldator.rnbase.bean.view.listener.RnbaseHttpSessionListener");
        }
    }

}
