/*
 * Adapts the servlet request bound to the current thread to the SecurityRequest interface. Every
 * method fetches the request again through target(), which calls ServletUtil.getRequest(), and
 * then casts it, so no request is kept in a field. Calls therefore work only on a thread with a
 * bound request context; on any other thread ServletUtil throws. Headers, parameters, attributes
 * and paths are passed straight through to the servlet API.
 */
package io.gitee.mingbaobaba.security.starter.request;

import io.gitee.mingbaobaba.security.core.exception.SecurityBaseException;
import io.gitee.mingbaobaba.security.core.request.SecurityRequest;
import io.gitee.mingbaobaba.security.starter.utils.ServletUtil;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * http请求处理类
 */
public class SecurityHttpServletRequest implements SecurityRequest {

    @Override
    public Object target() {
        return ServletUtil.getRequest();
    }

    @Override
    public String getHeader(String name) {
        return ((HttpServletRequest) target()).getHeader(name);
    }

    @Override
    public String getParameter(String name) {
        return ((HttpServletRequest) target()).getParameter(name);
    }

    @Override
    public String getParameterNonNull(String name) {
        String value = getParameter(name);
        // Blank counts as missing, so a null, empty or whitespace-only value raises error code
        // 1018, which names the parameter.
        if (StringUtils.isBlank(value)) {
            throw new SecurityBaseException("1018", String.format("获取参数名为%s的值为空", name));
        }

        return value;
    }

	@Override
	public SecurityRequest setAttribute(String name, Object value) {
		((HttpServletRequest) target()).setAttribute(name, value);
		// Returning this lets callers chain several setAttribute calls.
		return this;
	}

	@Override
	public Object getAttribute(String name) {
		return ((HttpServletRequest) target()).getAttribute(name);
	}

	@Override
	public void removeAttribute(String name) {
		((HttpServletRequest) target()).removeAttribute(name);
	}

    @Override
    public String getCookie(String name) {
        Cookie[] cookies = ((HttpServletRequest) target()).getCookies();

        // getCookies() returns null rather than an empty array when the request carries no
        // cookies, hence the guard.
        if (null != cookies) {
            for (Cookie cookie : cookies) {
                // The first cookie whose name matches is returned, and later cookies with the same
                // name are ignored.
                if (name.equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        }

        // Null means no cookie had the name, or the request had no cookies at all.
        return null;
    }

    @Override
    public String getRequestURI() {
        return ((HttpServletRequest) target()).getRequestURI();
    }

    @Override
    public String getRequestURL() {
        // getRequestURL() builds a StringBuffer holding the scheme, host, port and path but not
        // the query string, so it is converted here.
        return ((HttpServletRequest) target()).getRequestURL().toString();
    }

    @Override
    public String getServletPath() {
        return ((HttpServletRequest) target()).getServletPath();
    }

    @Override
    public String getContextPath() {
        return ((HttpServletRequest) target()).getContextPath();
    }

}
