/*
 * Quickstart auto-configuration. It imports the quickstart properties and endpoint, pushes the
 * properties into the static SecurityQuickManager and the manager's user details service into
 * SecurityFactory while beans are created, and registers a Thymeleaf resolver for classpath
 * templates.
 */
package io.gitee.mingbaobaba.security.quickstart.configuration;

import io.gitee.mingbaobaba.security.core.factory.SecurityFactory;
import io.gitee.mingbaobaba.security.quickstart.SecurityQuickManager;
import io.gitee.mingbaobaba.security.quickstart.endpoint.QuickstartEndpoint;
import io.gitee.mingbaobaba.security.quickstart.properties.SecurityQuickProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.thymeleaf.spring5.templateresolver.SpringResourceTemplateResolver;

/**
 * <p>
 * 自动配置类
 * </p>
 */
@Configuration(proxyBeanMethods = false)
@Import({SecurityQuickProperties.class, QuickstartEndpoint.class})
public class SecurityAutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(SecurityAutoConfiguration.class);

    // Because the bean is optional, this field can stay null, and it is then passed on to the
    // manager as null.
    @Autowired(required = false)
    private SecurityQuickProperties securityLoginProperties;

    @Bean
    public void setLoginConfig() {
        SecurityQuickManager.setConfig(securityLoginProperties);
        // Core code that looks up the user details service through SecurityFactory then gets the
        // quickstart one.
        SecurityFactory.setSecurityUserDetailsService.accept(SecurityQuickManager.getUserDetailsService());
    }

    /**
     * 视图名带.html后缀：classpath:/templates/下存在的模板先于默认解析
     */
    @Bean
    @ConditionalOnMissingBean(name = "securityTemplateResolver")
    public SpringResourceTemplateResolver securityTemplateResolver() {
        SpringResourceTemplateResolver resolver = new SpringResourceTemplateResolver();
        resolver.setPrefix("classpath:/templates/");
        resolver.setCharacterEncoding("UTF-8");
        // Checking for existence makes a template that is missing here fall through to resolvers
        // of later order instead of failing, and order 0 makes this resolver the first one tried.
        resolver.setCheckExistence(true);
        resolver.setOrder(0);
        return resolver;
    }
}
