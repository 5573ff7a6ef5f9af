/*
 * Hooks the application supplies to the login flow: a user lookup by login id or by username, a
 * pre-check that can veto login, a transform of the submitted password before it is compared with
 * the user's, and a final callback.
 */
package io.gitee.mingbaobaba.security.core.service;

import io.gitee.mingbaobaba.security.core.context.SecurityContext;
import io.gitee.mingbaobaba.security.core.domain.SecurityLoginParams;
import io.gitee.mingbaobaba.security.core.domain.SecurityUserDetails;

/**
 * 用户信息服务接口
 */
public interface SecurityUserDetailsService {

    SecurityUserDetails findSecurityUserDetailsByLoginId(String loginId);

    SecurityUserDetails findSecurityUserDetailsByUsername(String username);

    /**
     * 登录前置处理，返回false时拒绝登录
     */
    Boolean preHandle(String username, SecurityLoginParams loginParams, SecurityContext securityContext);

    /**
     * 密码策略：返回用于和用户密码比较的值
     */
    String passwordPolicy(String password, SecurityUserDetails userDetails, SecurityContext securityContext);

    /**
     * 登录完成后续操作
     */
    void afterCompletion();
}
