/*
 * Fetches the current servlet request and response from Spring's thread-bound
 * RequestContextHolder. When no request context is bound to the calling thread, it throws a
 * SecurityBusinessException instead of returning null.
 */
package io.gitee.mingbaobaba.security.starter.utils;

import io.gitee.mingbaobaba.security.core.exception.SecurityBusinessException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Servlet请求上下文工具类
 */
public class ServletUtil {

    /**
     * The private constructor keeps this static-only helper from being instantiated.
     */
    private ServletUtil() { }

    /**
     * 根据上下文获取HttpServletRequest对象
     *
     * @return {@link HttpServletRequest}
     */
    public static HttpServletRequest getRequest() {
        // The cast assumes servlet-based attributes, so attributes of any other RequestAttributes
        // type would fail with a ClassCastException.
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();

        // Null attributes mean the call runs outside a request-handling thread, and code 1012
        // marks the request lookup.
        if (servletRequestAttributes == null) {
            throw new SecurityBusinessException("1012", "根据上下文获取HttpServletRequest对象失败");
        }

        return servletRequestAttributes.getRequest();
    }

    /**
     * 根据上下文获取HttpServletResponse对象
     *
     * @return {@link HttpServletResponse}
     */
    public static HttpServletResponse getResponse() {
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();

        // This is the same check as getRequest but reports code 1013, and the returned response
        // may still be null if the attributes were created without one.
        if (servletRequestAttributes == null) {
            throw new SecurityBusinessException("1013", "根据上下文获取HttpServletResponse对象失败");
        }

        return servletRequestAttributes.getResponse();
    }
}
