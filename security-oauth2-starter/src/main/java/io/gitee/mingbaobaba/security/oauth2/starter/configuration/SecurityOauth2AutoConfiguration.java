/*
 * Spring configuration that imports the OAuth2 properties binding and the endpoint. It copies the
 * bound properties into the static manager once this bean is built, and it registers a Thymeleaf
 * template resolver for the OAuth2 pages.
 */
package io.gitee.mingbaobaba.security.oauth2.starter.configuration;

import io.gitee.mingbaobaba.security.oauth2.SecurityOauth2Manager;
import io.gitee.mingbaobaba.security.oauth2.properties.SecurityOauth2Properties;
import io.gitee.mingbaobaba.security.oauth2.starter.endpoint.SecurityOauth2Endpoint;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.thymeleaf.spring5.templateresolver.SpringResourceTemplateResolver;

/**
 * oauth2 自动配置
 */
@Configuration(proxyBeanMethods = false)
@Import({SecurityOauth2PropertiesConfiguration.class, SecurityOauth2Endpoint.class})
public class SecurityOauth2AutoConfiguration {

    @Autowired
    private SecurityOauth2Properties securityOauth2Properties;

    // Runs after field injection; until it runs, the manager keeps its own default-constructed
    // properties.
    @PostConstruct
    public void postConstruct() {
        SecurityOauth2Manager.setConfig(securityOauth2Properties);
    }

    /**
     * 视图名带.html后缀：classpath:/templates/下存在的模板先于默认解析
     */
    @Bean
    @ConditionalOnMissingBean(name = "securityTemplateResolver")
    public SpringResourceTemplateResolver securityTemplateResolver() {
        SpringResourceTemplateResolver resolver = new SpringResourceTemplateResolver();
        // An application bean named securityTemplateResolver replaces this resolver entirely.
        resolver.setPrefix("classpath:/templates/");
        resolver.setCharacterEncoding("UTF-8");
        // With existence checking on, a view with no matching file under templates/ falls through
        // to the next resolver instead of failing here.
        resolver.setCheckExistence(true);
        // Order 0 places this resolver ahead of resolvers with higher order values.
        resolver.setOrder(0);
        return resolver;
    }
}
