// Stand-in for the platform framework library (com.ai.abc): the sign-in session, which here never has a signed-in user.
package com.ai.abc.core.session;

/**
 * 会话管理（无登录用户）
 */
public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private final Session session = new Session();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public Session getSession() {
        return session;
    }

    /**
     * 当前会话
     */
    public static class Session {
        public SessionContext getSessionContext() {
            return null;
        }
    }
}
