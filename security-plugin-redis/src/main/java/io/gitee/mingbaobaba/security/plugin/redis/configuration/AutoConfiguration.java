/*
 * Spring configuration that logs a startup message and creates Redis-backed session and captcha
 * repositories. Both repositories are built on the same injected StringRedisTemplate and handed to
 * SecurityFactory through its setter consumers, so registration happens as a side effect of Spring
 * calling the bean methods.
 */
package io.gitee.mingbaobaba.security.plugin.redis.configuration;

import io.gitee.mingbaobaba.security.core.factory.SecurityFactory;
import io.gitee.mingbaobaba.security.plugin.redis.repository.SecurityCaptchaRedisRepository;
import io.gitee.mingbaobaba.security.plugin.redis.repository.SecurityRedisRepository;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * redis plugin自动配置
 *
 */
@Configuration(proxyBeanMethods = false)
public class AutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(AutoConfiguration.class);

    /**
     * Field-injected template shared by both repositories; the bean methods read it, so it must be
     * set before they run.
     */
    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /**
     * 加载时输出日志
     */
    @PostConstruct
    public void postConstruct() {
        log.info("Athena-Security [athena-security-plugin-redis] Configure.");
    }

    @Bean
    public void securityRedisRepository() {
        // Replaces the factory's security repository with the Redis implementation.
        SecurityFactory.setSecurityRepository.accept(new SecurityRedisRepository(stringRedisTemplate));
    }

    @Bean
    public void securityCaptchaRedisRepository() {
        // Same pattern for captcha storage, through a separate factory setter.
        SecurityFactory.setSecurityCaptchaRepository.accept(new SecurityCaptchaRedisRepository(stringRedisTemplate));
    }
}
