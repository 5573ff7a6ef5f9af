/*
 * Declares a bean that hands out an empty SecurityProperties, which Spring Boot then fills from
 * configuration keys under the athena-security prefix.
 */
package io.gitee.mingbaobaba.security.starter.configuration;

import io.gitee.mingbaobaba.security.core.properties.SecurityProperties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * 用户配置文件初始化配置类
 */
public class SecurityPropertiesConfiguration {

    @Bean
    @ConfigurationProperties(prefix = "athena-security")
	public SecurityProperties getSecurityProperties() {
		return new SecurityProperties();
    }
}
