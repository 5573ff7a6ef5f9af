/*
 * Wires the core module into Spring at startup. Once injection is done, it hands the bound
 * SecurityProperties, a Servlet-backed request and response pair wrapped in an anonymous
 * SecurityContext, and the application's SecurityPermission, when one exists, to the static
 * setters of SecurityFactory. Core code then reaches all of these through SecurityFactory rather
 * than through Spring.
 */
package io.gitee.mingbaobaba.security.starter.configuration;

import io.gitee.mingbaobaba.security.core.context.SecurityContext;
import io.gitee.mingbaobaba.security.core.factory.SecurityFactory;
import io.gitee.mingbaobaba.security.core.permission.SecurityPermission;
import io.gitee.mingbaobaba.security.core.properties.SecurityProperties;
import io.gitee.mingbaobaba.security.core.request.SecurityRequest;
import io.gitee.mingbaobaba.security.core.response.SecurityResponse;
import io.gitee.mingbaobaba.security.starter.request.SecurityHttpServletRequest;
import io.gitee.mingbaobaba.security.starter.response.SecurityHttpServletResponse;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * starter自动配置：配置、Servlet上下文与应用的权限实现交给SecurityFactory
 */
@Configuration(proxyBeanMethods = false)
@Import(SecurityPropertiesConfiguration.class)
public class SecurityAutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(SecurityAutoConfiguration.class);

    @Autowired
    private SecurityProperties securityProperties;

    /**
     * This bean is optional, and an application supplies it to grant roles and permissions.
     */
    @Autowired(required = false)
    private SecurityPermission securityPermission;

    @PostConstruct
    public void postConstruct() {
        log.info("Athena-Security [athena-security-starter] Configure.");
        SecurityFactory.setConfig.accept(securityProperties);
        // A single request object and a single response object serve every HTTP request. They must
        // therefore look up the current request on each call, as the response class does through
        // ServletUtil.
        SecurityRequest securityRequest = new SecurityHttpServletRequest();
        SecurityResponse securityResponse = new SecurityHttpServletResponse();
        SecurityFactory.setSecurityContext.accept(new SecurityContext() {
            @Override
            public SecurityRequest securityRequest() {
                return securityRequest;
            }

            @Override
            public SecurityResponse securityResponse() {
                return securityResponse;
            }
        });
        // Without a permission bean, nothing is passed, and SecurityFactory keeps whatever it
        // already held.
        if (null != securityPermission) {
            SecurityFactory.setSecurityPermission.accept(securityPermission);
        }
    }
}
