/*
 * Unchecked exception carrying a string code beside the message; setCode returns this, so a code
 * can be attached inside the throw expression.
 */
package io.gitee.mingbaobaba.security.core.exception;

/**
 * Security基础异常
 */
public class SecurityBaseException extends RuntimeException {

    private String code;

    public SecurityBaseException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public SecurityBaseException setCode(String code) {
        this.code = code;
        return this;
    }
}
