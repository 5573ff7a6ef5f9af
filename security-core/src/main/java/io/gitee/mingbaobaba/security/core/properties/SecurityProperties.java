/*
 * Mutable settings bean, with accessors generated by Lombok, that SecurityService reads through
 * SecurityFactory on each call, so a change applies to the next login or check. The default token
 * timeout of 2592000 seconds is 30 days, and doLogin also passes the same value as the login
 * cookie's max age.
 */
package io.gitee.mingbaobaba.security.core.properties;

import lombok.Data;

/**
 * Security配置
 */
@Data
public class SecurityProperties {

    /**
     * token名称（请求属性、header、cookie、参数）
     */
    private String tokenName = "token";

    /**
     * token超时秒数，-1永不过期
     */
    private Long timeout = 2592000L;

    /**
     * token活跃超时秒数，-1不限制
     */
    private Long activityTimeout = -1L;

    /**
     * 是否允许同一设备类型并发登录
     */
    private Boolean concurrent = true;

    private LoginConfig loginConfig = new LoginConfig();

    /**
     * 登录页配置
     */
    @Data
    public static class LoginConfig {

        private boolean disabled = false;

        private boolean captchaEnabled = false;

        private String successPage;

        private String loginTitle = "欢迎使用Athena-Security登录";

        private String copyright = "Copyright 2023 Athena-Security. All Rights Reserved";
    }
}
