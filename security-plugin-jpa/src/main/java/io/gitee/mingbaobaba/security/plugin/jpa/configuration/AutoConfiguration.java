/*
 * Registers the JPA-backed session and token store and the captcha store as beans. As each bean is
 * created, it is installed into the core factory, so code that reads the factory uses JPA storage.
 * Spring Data is pointed at the plugin's repository package and JPA at its entity package.
 */
package io.gitee.mingbaobaba.security.plugin.jpa.configuration;

import io.gitee.mingbaobaba.security.core.factory.SecurityFactory;
import io.gitee.mingbaobaba.security.plugin.jpa.repository.SecurityCaptchaJpaRepository;
import io.gitee.mingbaobaba.security.plugin.jpa.repository.SecurityJpaRepository;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * jpa plugin自动配置
 */
@Configuration(proxyBeanMethods = false)
@EnableJpaRepositories(basePackages = "io.gitee.mingbaobaba.security.plugin.jpa.repository")
@EntityScan(basePackages = "io.gitee.mingbaobaba.security.plugin.jpa.entity")
public class AutoConfiguration {

    @Bean
    public SecurityJpaRepository securityJpaRepository() {
        SecurityJpaRepository securityJpaRepository = new SecurityJpaRepository();
        // The factory receives the instance before Spring injects its @Autowired fields, which
        // happens after this method returns.
        SecurityFactory.setSecurityRepository.accept(securityJpaRepository);
        return securityJpaRepository;
    }

    @Bean
    public SecurityCaptchaJpaRepository securityCaptchaJpaRepository() {
        SecurityCaptchaJpaRepository securityCaptchaJpaRepository = new SecurityCaptchaJpaRepository();
        SecurityFactory.setSecurityCaptchaRepository.accept(securityCaptchaJpaRepository);
        return securityCaptchaJpaRepository;
    }
}
