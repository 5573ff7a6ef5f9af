/*
 * Registers a MyLoginListener with the static SecurityListenerManager while Spring builds this
 * configuration, so that the example's login and session events get logged.
 */
package io.gitee.mingbaobaba.security.example.configuration;

import io.gitee.mingbaobaba.security.core.listener.SecurityListenerManager;
import io.gitee.mingbaobaba.security.example.listener.MyLoginListener;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 启动执行：静态注册监听器
 */
@Configuration
public class ListenerConfiguration {

    @Bean
    public void regListener() {
        SecurityListenerManager.registerListener(new MyLoginListener());
    }
}
