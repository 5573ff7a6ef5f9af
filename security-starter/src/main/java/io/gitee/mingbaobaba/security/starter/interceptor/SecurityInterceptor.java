/*
 * Spring MVC interceptor that passes each controller method to a Router before the method runs.
 * The router's boolean decides whether the request goes on, and a SecurityBaseException is turned
 * into a JSON body from the configured response wrapper, which ends the request.
 */
package io.gitee.mingbaobaba.security.starter.interceptor;

import io.gitee.mingbaobaba.security.core.exception.SecurityBaseException;
import io.gitee.mingbaobaba.security.core.factory.SecurityFactory;
import io.gitee.mingbaobaba.security.core.response.SecurityResponseWrapper;
import io.gitee.mingbaobaba.security.core.router.Router;
import io.gitee.mingbaobaba.security.core.utils.JsonUtil;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Security拦截器：按路由校验处理方法，校验失败时输出包装后的JSON并终止请求
 */
public class SecurityInterceptor implements HandlerInterceptor {

    private final Router<Method> router;

    public SecurityInterceptor(Router<Method> router) {
        this.router = router;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws IOException {
        // Handlers that are not controller methods, such as static resources, pass without any
        // check.
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        try {
            // If the router returns false, the request stops without a body being written.
            return router.run(((HandlerMethod) handler).getMethod());
        } catch (SecurityBaseException e) {
            SecurityResponseWrapper responseWrapper = SecurityFactory.getSecurityResponseWrapper.get();
            response.setContentType(responseWrapper.contentType());
            // No status is set, so the response keeps the container's default status, and
            // exceptions other than SecurityBaseException propagate.
            response.getWriter().write(JsonUtil.objectToJsonStr(responseWrapper.wrapper(null, true, e)));
            return false;
        }
    }
}
