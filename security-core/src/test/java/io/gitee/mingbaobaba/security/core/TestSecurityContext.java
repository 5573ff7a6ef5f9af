/*
 * Serves as request, response and context in one object for core tests: securityRequest,
 * securityResponse and target all return this same instance, so headers, attributes and cookies
 * written on one side are read back from the same maps on the other. Parameters and the URI, URL,
 * servlet and context paths always come back null.
 */
package io.gitee.mingbaobaba.security.core;

import io.gitee.mingbaobaba.security.core.context.SecurityContext;
import io.gitee.mingbaobaba.security.core.request.SecurityRequest;
import io.gitee.mingbaobaba.security.core.response.SecurityResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 测试用请求上下文：一个实例即一次请求
 */
public class TestSecurityContext implements SecurityContext, SecurityRequest, SecurityResponse {

    /**
     * Tests fill this map directly, and getHeader reads it with exact-case keys, so "Token" and
     * "token" are different headers.
     */
    final Map<String, String> headers = new HashMap<>();
    final Map<String, Object> attributes = new HashMap<>();
    final Map<String, String> cookies = new HashMap<>();

    @Override
    public SecurityRequest securityRequest() {
        return this;
    }

    @Override
    public SecurityResponse securityResponse() {
        return this;
    }

    @Override
    public void addCookie(String name, String value, int maxAge) {
        // maxAge is dropped: the cookie is stored at once, with no expiry, and getCookie on this
        // same instance returns it.
        cookies.put(name, value);
    }

    @Override
    public Object target() {
        return this;
    }

    @Override
    public String getHeader(String name) {
        return headers.get(name);
    }

    @Override
    public String getParameter(String name) {
        return null;
    }

    @Override
    public String getParameterNonNull(String name) {
        return null;
    }

    @Override
    public SecurityRequest setAttribute(String name, Object value) {
        // Returns this so calls can be chained; setting a name that is already present replaces
        // its value.
        attributes.put(name, value);
        return this;
    }

    @Override
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public void removeAttribute(String name) {
        attributes.remove(name);
    }

    @Override
    public String getCookie(String name) {
        return cookies.get(name);
    }

    @Override
    public String getRequestURI() {
        return null;
    }

    @Override
    public String getRequestURL() {
        return null;
    }

    @Override
    public String getServletPath() {
        return null;
    }

    @Override
    public String getContextPath() {
        return null;
    }
}
