/*
 * OAuth2 error carrying a code and a message through the core's base exception; the one-argument
 * form leaves the code null.
 */
package io.gitee.mingbaobaba.security.oauth2.exception;

import io.gitee.mingbaobaba.security.core.exception.SecurityBaseException;

/**
 * Oauth2异常
 */
public class SecurityOauth2Exception extends SecurityBaseException {

    public SecurityOauth2Exception(String code, String message) {
        super(code, message);
    }

    public SecurityOauth2Exception(String message) {
        super(null, message);
    }
}
