/*
 * Holds process-wide static copies of the quickstart properties and the user details service, so
 * code that cannot use injection can still reach them. getConfig creates default properties the
 * first time it finds none, and each setter replaces its value outright. The user details service
 * starts as the default implementation until setUserDetailsService swaps it.
 */
package io.gitee.mingbaobaba.security.quickstart;

import io.gitee.mingbaobaba.security.quickstart.properties.SecurityQuickProperties;
import io.gitee.mingbaobaba.security.quickstart.service.UserDetailsService;
import io.gitee.mingbaobaba.security.quickstart.service.UserDetailsServiceDefaultImpl;

import java.util.Objects;

/**
 * 登录安全配置静态管理器
 * <p>
 * <b>无特殊情况下请依赖注入{@link SecurityQuickProperties}使用配置，本类仅供本组件内部使用</b>
 *
 */
public class SecurityQuickManager {

    private SecurityQuickManager() {
    }

    private static SecurityQuickProperties config = null;

    private static UserDetailsService userDetailsService = new UserDetailsServiceDefaultImpl();

    public static SecurityQuickProperties getConfig() {
        if (Objects.isNull(config)) {
            synchronized (SecurityQuickManager.class) {
                // Checked again inside the lock so that two threads that both saw a null config do
                // not each build and store their own defaults.
                if (Objects.isNull(config)) {
                    setConfig(new SecurityQuickProperties());
                }
            }
        }
        return config;
    }

    public static void setConfig(SecurityQuickProperties config) {
        SecurityQuickManager.config = config;
    }

    public static UserDetailsService getUserDetailsService() {
        return userDetailsService;
    }

    public static void setUserDetailsService(UserDetailsService userDetailsService) {
        SecurityQuickManager.userDetailsService = userDetailsService;
    }
}
