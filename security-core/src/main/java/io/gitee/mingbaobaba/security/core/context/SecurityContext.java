/*
 * Abstracts the current request and response; SecurityFactory.getSecurityRequest goes through the
 * registered context.
 */
package io.gitee.mingbaobaba.security.core.context;

import io.gitee.mingbaobaba.security.core.request.SecurityRequest;
import io.gitee.mingbaobaba.security.core.response.SecurityResponse;

/**
 * 请求上下文
 */
public interface SecurityContext {

    SecurityRequest securityRequest();

    SecurityResponse securityResponse();
}
