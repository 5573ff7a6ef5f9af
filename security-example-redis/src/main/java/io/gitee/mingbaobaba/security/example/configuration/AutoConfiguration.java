/*
 * Registers a login listener with the framework's static listener manager while the context
 * starts, and logs a message at each step. The listener is kept by the manager, not by Spring.
 */
package io.gitee.mingbaobaba.security.example.configuration;

import io.gitee.mingbaobaba.security.core.listener.SecurityListenerManager;
import io.gitee.mingbaobaba.security.example.listener.MyLoginListener;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

/**
 * @packageName: io.gitee.mingbaobaba.security.example.configuration
 * 启动初始化配置
 */
@Configuration
@Component
public class AutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(AutoConfiguration.class);

    // 启动执行：静态注册监听器
    @Bean
    public void regListener() {
        log.info("注册监听");
        // The listener goes into a static manager rather than the Spring context, so registration
        // happens as a side effect of Spring invoking this method at startup.
        SecurityListenerManager.registerListener(new MyLoginListener());
    }

    // 启动执行：执行security配置
    @PostConstruct
    public void postConstruct(){
        // Runs after this configuration bean is constructed and injected, and only writes a log
        // line.
        log.info("配置启动");
    }
}
