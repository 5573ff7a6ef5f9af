/*
 * Registers a MyLoginListener with SecurityListenerManager from a @Bean-annotated method and logs
 * a startup message once Spring has constructed this configuration.
 */
package io.gitee.mingbaobaba.security.test.configuration;

import io.gitee.mingbaobaba.security.core.listener.SecurityListenerManager;
import io.gitee.mingbaobaba.security.test.listener.MyLoginListener;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Configuration
@Component
public class AutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(AutoConfiguration.class);

    @Bean
    public void regListener() {
        log.info("注册监听");
        // The listener is created here and handed over through a static call, so Spring does not
        // manage it as a bean.
        SecurityListenerManager.registerListener(new MyLoginListener());
    }

    /**
     * Runs after construction and dependency injection of this class.
     */
    @PostConstruct
    public void postConstruct() {
        log.info("配置启动");
    }
}
