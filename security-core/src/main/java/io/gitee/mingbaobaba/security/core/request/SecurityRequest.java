/*
 * Abstracts the current request; SecurityService looks for the token name as an attribute, then a
 * header, cookie and parameter, and doLogin and logout set and clear that attribute.
 */
package io.gitee.mingbaobaba.security.core.request;

/**
 * 请求对象接口
 */
public interface SecurityRequest {

    Object target();

    String getHeader(String name);

    String getParameter(String name);

    /**
     * 获取参数值，为空时抛出异常
     */
    String getParameterNonNull(String name);

    SecurityRequest setAttribute(String name, Object value);

    Object getAttribute(String name);

    void removeAttribute(String name);

    String getCookie(String name);

    String getRequestURI();

    String getRequestURL();

    String getServletPath();

    String getContextPath();
}
