/*
 * Business-level variant of SecurityBaseException; the message-only constructor leaves the code
 * null, which setCode can fill later.
 */
package io.gitee.mingbaobaba.security.core.exception;

/**
 * 业务异常
 */
public class SecurityBusinessException extends SecurityBaseException {

    public SecurityBusinessException(String code, String message) {
        super(code, message);
    }

    public SecurityBusinessException(String message) {
        super(null, message);
    }
}
