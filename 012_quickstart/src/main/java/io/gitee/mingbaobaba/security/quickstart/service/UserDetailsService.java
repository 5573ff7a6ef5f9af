package io.gitee.mingbaobaba.security.quickstart.service;

import io.gitee.mingbaobaba.security.core.domain.SecurityLoginParams;

/**
 * UserDetails处理服务接口
 *
 */
public interface UserDetailsService {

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
}
