// Stand-in for the platform framework library (com.ai.abc): the signed-in user's context (user, org, region, privileges).
package com.ai.abc.core.session;

import lombok.Data;

import java.util.List;

/**
 * 登录用户上下文
 */
@Data
public class SessionContext {
    private Long userId;
    private String orgId;
    private String regionId;
    private List<String> privObject;
    private List<String> privOrg;
}
