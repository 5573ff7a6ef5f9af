/*
 * Grant types the OAuth2 service tells apart; each carries its lowercase OAuth2 code string.
 */
package io.gitee.mingbaobaba.security.oauth2.enums;

/**
 * 授权类型
 */
public enum GrantType {

    AUTHORIZATION_CODE("authorization_code"),

    PASSWORD("password"),

    CLIENT_CREDENTIALS("client_credentials");

    private final String code;

    GrantType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
