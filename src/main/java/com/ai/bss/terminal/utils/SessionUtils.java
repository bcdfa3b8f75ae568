/*
 * Reads the current user's session context from SessionManager and gets the region id from it.
 * Failures are logged and turned into null instead of being thrown, so callers must handle a null
 * context or region.
 */
package com.ai.bss.terminal.utils;

import com.ai.abc.core.session.SessionContext;
import com.ai.abc.core.session.SessionManager;
import com.alibaba.fastjson.JSON;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionUtils {
    private static final Logger log = LoggerFactory.getLogger(SessionUtils.class);
    @Nullable
    public static SessionContext getSessionContext(){
        SessionContext iotSecSessionUser = null;
        // Any exception while getting the session, including a missing session, is logged and
        // gives null.
        try {
            iotSecSessionUser = SessionManager.getInstance().getSession().getSessionContext();
            log.debug("iotSecSessionUser:{}", JSON.toJSONString(iotSecSessionUser));

        } catch (Exception e) {
            log.error("用户权限获取失败",e);
        }
        return iotSecSessionUser;
    }

    public static String getRegionId(){
        SessionContext sessionContext = getSessionContext();
        // Returns null when no session context could be obtained, so callers cannot tell a missing
        // session from a missing region id.
        if(sessionContext != null){
            String regionId = sessionContext.getRegionId();
            log.debug("regionId:{}", regionId);
            return regionId;
        }
        return null;
    }
}
