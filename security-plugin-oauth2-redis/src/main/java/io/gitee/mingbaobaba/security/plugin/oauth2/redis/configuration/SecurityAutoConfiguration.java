/*
 * Wires the Redis plugin into the OAuth2 core. Once this configuration is created, its bean method
 * builds a Redis-backed repository around the injected StringRedisTemplate and installs it through
 * SecurityOauth2Manager's static setter. A post-construct hook logs that the plugin was
 * configured.
 */
package io.gitee.mingbaobaba.security.plugin.oauth2.redis.configuration;

import io.gitee.mingbaobaba.security.oauth2.SecurityOauth2Manager;
import io.gitee.mingbaobaba.security.plugin.oauth2.redis.repository.SecurityOauth2RedisRepository;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.StringRedisTemplate;

@Configuration(proxyBeanMethods = false)
public class SecurityAutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(SecurityAutoConfiguration.class);

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @PostConstruct
    public void postConstruct() {
        log.info("Athena-Security [athena-security-plugin-oauth2-redis] Configure.");
    }

    @Bean
    public void securityOauth2RedisRepository() {
        // The repository is not returned to the container; it is handed to the manager as a side
        // effect, so the manager's static field is what holds it.
        SecurityOauth2Manager.setSecurityOauth2Repository(new SecurityOauth2RedisRepository(stringRedisTemplate));
    }
}
