/*
 * Checks RnbaseHttpSessionListener.sessionDestroyed using mocked sessions and seeded onlineuser
 * and nnlkey rows. Key K1 has rnbasePortalCookie S1 and is marked as a portal user; K2 has S2 and
 * is not. Ending S1 inside a JSF request clears two cookies on the Faces response and sets
 * forbitLogin on K1. Ending S1 with no current FacesContext only sets forbitLogin, and ending S2
 * or an unknown session changes nothing.
 */
package com.zaldator.rnbase.bean.view.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.zaldator.rnbase.ejb.TestDb;

import javax.faces.context.FacesContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class RnbaseHttpSessionListenerTest {

    @BeforeEach
    void setUp() {
        TestDb.reset();
        TestDb.insert("insert into onlineuser (code, sessionId) values ('alice', 'S1'), ('bob', 'S2')");
        TestDb.insert("insert into nnlkey (nnlkey, rnbasePortalUser, rnbasePortalCookie) values ('K1', 1, 'S1'), ('K2', 0, 'S2')");
    }

    /**
     * Ends a mocked session with the given id; the session also carries a response under
     * M18.HttpServletResponse, which is returned so tests can check that it got no cookies.
     */
    private static HttpServletResponse endSession(String sessionId) {
        HttpSession session = mock(HttpSession.class);
        HttpServletResponse response = mock(HttpServletResponse.class);
        when(session.getId()).thenReturn(sessionId);
        when(session.getAttribute("M18.HttpServletResponse")).thenReturn(response);
        new RnbaseHttpSessionListener().sessionDestroyed(new HttpSessionEvent(session));
        return response;
    }

    private static int forbitLogin(String nnlKey) {
        return TestDb.query("select forbitLogin from nnlkey where nnlkey = '" + nnlKey + "'").getInteger(1, "forbitLogin");
    }

    /**
     * setCurrentInstance is protected on FacesContext, so a subclass is needed to install or clear
     * the current context from a test.
     */
    private abstract static class CurrentFaces extends FacesContext {
        static void set(FacesContext context) {
            setCurrentInstance(context);
        }
    }

    @Test
    void portalUserSessionEndInARequestClearsCookiesAndForbidsLogin() {
        HttpServletResponse response = mock(HttpServletResponse.class);
        // Deep stubs let getExternalContext().getResponse() be stubbed in one call.
        FacesContext context = mock(FacesContext.class, RETURNS_DEEP_STUBS);
        when(context.getExternalContext().getResponse()).thenReturn(response);
        CurrentFaces.set(context);
        try {
            endSession("S1");
        } finally {
            // Clearing in finally keeps the mock context from leaking into later tests on this
            // thread.
            CurrentFaces.set(null);
        }
        ArgumentCaptor<Cookie> cookies = ArgumentCaptor.forClass(Cookie.class);
        // Exactly two cookies go to the Faces response, the portal one first and then the M18 one;
        // the second has max age 0, so it expires at once.
        verify(response, times(2)).addCookie(cookies.capture());
        assertEquals("nnlKeyPassPortal", cookies.getAllValues().get(0).getName());
        assertEquals("nnlKeyPassM18", cookies.getAllValues().get(1).getName());
        assertEquals(0, cookies.getAllValues().get(1).getMaxAge());
        assertEquals(1, forbitLogin("K1"));
    }

    @Test
    void timedOutPortalSessionForbidsLoginAndLeavesAnEarlierResponseAlone() {
        // With no current FacesContext, no cookie is written, not even to the response stored on
        // the session, yet login is still forbidden.
        verify(endSession("S1"), never()).addCookie(any());
        assertEquals(1, forbitLogin("K1"));
    }

    @Test
    void otherSessionsChangeNothing() {
        // S2's key is not a portal user and S9 matches no row, so K2 keeps forbitLogin 0.
        verify(endSession("S2"), never()).addCookie(any());
        verify(endSession("S9"), never()).addCookie(any());
        assertEquals(0, forbitLogin("K2"));
    }
}
