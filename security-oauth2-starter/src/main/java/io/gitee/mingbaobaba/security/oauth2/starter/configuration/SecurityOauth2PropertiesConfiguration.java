/*
 * Registers the OAuth2 settings as a Spring bean whose fields are bound from properties under the
 * athena-security.oauth2 prefix, so other components can read them from the context.
 */
package io.gitee.mingbaobaba.security.oauth2.starter.configuration;

import io.gitee.mingbaobaba.security.oauth2.properties.SecurityOauth2Properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * athena-security oauth2 配置类
 *
 */
public class SecurityOauth2PropertiesConfiguration {

    /**
     * 注入athena-security oauth2配置bean
     */
    @Bean
    @ConfigurationProperties(prefix = "athena-security.oauth2")
    public SecurityOauth2Properties getSecurityOauth2Properties() {
        return new SecurityOauth2Properties();
    }
}
