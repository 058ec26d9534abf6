/*
 * Reacts to the end of an HTTP session by logging out a portal user. sessionDestroyed maps the
 * session id to a user key and stops unless that user is flagged as a portal user. When a JSF
 * response is available, it clears two login cookies and reloads the page. Finally it marks the
 * user's portal key as forbidden to log in.
 */
package com.zaldator.rnbase.bean.view.listener;

import com.zaldator.bean.view.ViewController;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.rnbase.share.util.RnbaseNnlKeyUtil;
import com.zaldator.ui.util.FacesUtil;

import javax.faces.context.FacesContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * <pre>
 * http 会话监听
 * </pre>
 */
public class RnbaseHttpSessionListener implements HttpSessionListener {

    ViewController controller;

    @Override
    public void sessionCreated(HttpSessionEvent se) {
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent se) {
        HttpSession session = se.getSession();
        String sessionId = session.getId();
        String userKey = RnbaseNnlKeyUtil.getUserCode(sessionId);
        // Sessions with no user key recorded skip all of this.
        if (StringLib.isNotEmpty(userKey)) {
            try {
                boolean isPortalUser = RnbaseNnlKeyUtil.getPortalUserFlag(userKey);
                if (!isPortalUser) {
                    return;
                }
                HttpServletResponse response = null;
                // FacesContext is null when the session ends outside a JSF request, such as on
                // timeout; a response kept from an earlier request is already sent, so only the
                // login is forbidden then.
                FacesContext context = FacesContext.getCurrentInstance();
                if (context != null) {
                    response = (HttpServletResponse) context.getExternalContext().getResponse();
                }
                if (response != null) {
                    Cookie cookie1 = new Cookie("nnlKeyPassPortal", "");
                    cookie1.setPath("/");
                    // A max age of 0 with the same path "/" tells the browser to delete the
                    // cookie; the empty value is not used.
                    cookie1.setMaxAge(0);
                    response.addCookie(cookie1);

                    Cookie cookie2 = new Cookie("nnlKeyPassM18", "");
                    cookie2.setPath("/");
                    cookie2.setMaxAge(0);
                    response.addCookie(cookie2);
                    // The page reload is sent as script through the Faces assistant, in the same
                    // response as the expired cookies.
                    FacesUtil.getAssistant().execute("location.reload(true)");
                }

                String nnlKey = RnbaseNnlKeyUtil.getPortalNnlKey(userKey);
                if (StringLib.isNotEmpty(nnlKey)) {
                    // Status 1 is written to the portal key whether or not the cookies could be
                    // cleared.
                    RnbaseNnlKeyUtil.updateForbitLoginStatus(nnlKey, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
