package io.gitee.mingbaobaba.security.quickstart.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * With proxyBeanMethods = false, the class is registered as a plain bean that Spring binds the
 * properties into.
 */
@Configuration(proxyBeanMethods = false)
@ConfigurationProperties(prefix = "athena-security.login")
@Data
public class SecurityLoginProperties {
    /**
     * 登录用户名
     */
    private String username="admin";
    /**
     * 登录密码
     */
    private String password="admin@123";
    /**
     * 登录成功页面
     */
    private String successPage;

    /**
     * 是否禁用登录
     */
    private boolean disabled=false;
    
    /**
     * 登录页面顶部标题
     */
    private String loginTitle="欢迎使用Athena-Security登录";
    /**
     * 登录页面底部版权
     */
    private String copyright="Copyright 2023 Athena-Security. All Rights Reserved";
}
