/*
 * Registers the security interceptor for the redis example. Every path goes through a new
 * SecurityRouter run on the handler, except /doLogin, which has to work before any token exists,
 * and /error, so Spring's error forwarding is left unchecked.
 */
package io.gitee.mingbaobaba.security.example.configuration;

import io.gitee.mingbaobaba.security.core.router.SecurityRouter;
import io.gitee.mingbaobaba.security.starter.interceptor.SecurityInterceptor;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * @packageName: io.gitee.mingbaobaba.security.example.configuration
 * 注册Security拦截器
 */
@Configuration
public class WebMvcConfiguration implements WebMvcConfigurer {
    @Override
    public void addInterceptors(InterceptorRegistry registry) { //添加Security拦截器
        registry.addInterceptor(
                new SecurityInterceptor(e -> SecurityRouter.build().run(e))).//注入拦截器
                addPathPatterns("/**")//拦截路由
                .excludePathPatterns("/doLogin","/error");//不拦截路由
    }
}
