/*
 * Adapts the core SecurityResponse to Servlet by adding cookies to the response of the current
 * request.
 */
package io.gitee.mingbaobaba.security.starter.response;

import io.gitee.mingbaobaba.security.core.response.SecurityResponse;
import io.gitee.mingbaobaba.security.starter.utils.ServletUtil;

import javax.servlet.http.Cookie;

/**
 * http响应处理类
 */
public class SecurityHttpServletResponse implements SecurityResponse {

    @Override
    public void addCookie(String name, String value, int maxAge) {
        Cookie cookie = new Cookie(name, value);
        // A path of "/" sends the cookie with every path. In the Servlet API, maxAge is in
        // seconds, 0 deletes the cookie and a negative value makes it last only for the browser
        // session.
        cookie.setPath("/");
        cookie.setMaxAge(maxAge);
        ServletUtil.getResponse().addCookie(cookie);
    }
}
