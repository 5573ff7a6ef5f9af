/*
 * Extends the core SecurityUserDetailsService so that implementers supply only a few simple hooks:
 * the password lookup, the login id lookup, the login parameters, a password policy and a
 * post-login action. The default methods below map the core interface's calls onto these hooks.
 * Building user details, lookup by login id, pre-handling, the core password policy and completion
 * all come from the hooks, so an implementer never has to write them.
 */
package io.gitee.mingbaobaba.security.quickstart.service;

import io.gitee.mingbaobaba.security.core.context.SecurityContext;
import io.gitee.mingbaobaba.security.core.domain.SecurityLoginParams;
import io.gitee.mingbaobaba.security.core.domain.SecurityUserDetails;
import io.gitee.mingbaobaba.security.core.service.SecurityUserDetailsService;

import org.apache.commons.lang3.StringUtils;

/**
 * UserDetails处理服务接口
 *
 */
public interface UserDetailsService extends SecurityUserDetailsService {

    /**
     * 根据用户名获取用户密码
     *
     * @param username
     * @return String
     */
    String findPasswordByUsername(String username);

    /**
     * 根据用户名获取登录账号id，一般与用户名一致，但不排除进行长度截取或者加盐等运算操作，再返回的场景
     * 因此提供此方法可对登录账号再次进行规则处理
     *
     * @param username
     * @return String
     */
    String findLoginIdByUsername(String username);

    /**
     * 获取登录参数
     *
     * @return SecurityLoginParams
     */
    SecurityLoginParams getSecurityLoginParams();

    /**
     * 密码策略
     * <p>默认无处理，直接返回原值，可根据需求重写进行解密或者其他操作</p>
     *
     * @param username 用户名
     * @param password 密码
     * @return String
     */
    String passwordPolicy(String username, String password);

    /**
     * 登录结束后续操作
     * <p>开发者可重写该方法进行登录后的操作，比如初始化用户信息到SecurityUtil的session中</p>
     */
    void loginFinished();

    /**
     * 按用户名查询用户：密码为空即用户不存在
     */
    @Override
    default SecurityUserDetails findSecurityUserDetailsByUsername(String username) {
        // A blank or null password is taken to mean the user does not exist, and callers get null.
        String password = findPasswordByUsername(username);
        if (StringUtils.isBlank(password)) {
            return null;
        }
        SecurityUserDetails userDetails = new SecurityUserDetails();
        // The login id comes from findLoginIdByUsername, while the display name is simply the
        // username.
        userDetails.setLoginId(findLoginIdByUsername(username));
        userDetails.setUsername(username);
        userDetails.setPassword(password);
        userDetails.setName(username);
        return userDetails;
    }

    /**
     * 登录账号与用户名一致时按用户名查询
     */
    @Override
    default SecurityUserDetails findSecurityUserDetailsByLoginId(String loginId) {
        // This matches only when findLoginIdByUsername returns the username unchanged; a
        // transformed id is looked up here as if it were a username.
        return findSecurityUserDetailsByUsername(loginId);
    }

    @Override
    default Boolean preHandle(String username, SecurityLoginParams loginParams, SecurityContext securityContext) {
        // Accepts every login attempt without any pre-check.
        return true;
    }

    @Override
    default String passwordPolicy(String password, SecurityUserDetails userDetails, SecurityContext securityContext) {
        // Swaps the core argument order, passing (username, password) to the two-argument hook;
        // userDetails must be non-null.
        return passwordPolicy(userDetails.getUsername(), password);
    }

    @Override
    default void afterCompletion() {
        // The core completion callback simply runs the loginFinished hook.
        loginFinished();
    }
}
