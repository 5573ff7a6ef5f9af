package io.gitee.mingbaobaba.security.oauth2.properties;

import lombok.Data;

/**
 * Oauth2配置
 */
@Data
public class SecurityOauth2Properties {

    /**
     * 自定义登录页，空为默认页面
     */
    private String loginPage;

    /**
     * 自定义授权确认页，空为默认页面
     */
    private String confirmPage;

    /**
     * 自定义撤销授权页，空为默认页面
     */
    private String revokePage;

    /**
     * 是否自动同意授权
     */
    private Boolean autoAgreeAuthorization = false;

    /**
     * 授权码超时秒数
     */
    private Long codeTimeout = 300L;

    /**
     * 刷新令牌超时秒数
     */
    private Long refreshTokenTimeout = 2592000L;
}
