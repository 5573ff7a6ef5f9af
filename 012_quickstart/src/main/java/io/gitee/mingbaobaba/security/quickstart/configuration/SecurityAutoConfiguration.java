package io.gitee.mingbaobaba.security.quickstart.configuration;

import io.gitee.mingbaobaba.security.quickstart.SecurityQuickManager;
import io.gitee.mingbaobaba.security.quickstart.endpoint.QuickstartEndpoint;
import io.gitee.mingbaobaba.security.quickstart.properties.SecurityQuickProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * <p>
 * 自动配置类
 * </p>
 */
@Configuration(proxyBeanMethods = false)
@Import({SecurityQuickProperties.class, QuickstartEndpoint.class})
public class SecurityAutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(SecurityAutoConfiguration.class);

    @Autowired(required = false)
    private SecurityQuickProperties securityLoginProperties;

    @Bean
    public void setLoginConfig() {
        SecurityQuickManager.setConfig(securityLoginProperties);
    }
}
