/*
 * Registers the security interceptor on every path except /doLogin and /getOk2, so login works
 * without a token.
 */
package io.gitee.mingbaobaba.security.test.configuration;

import io.gitee.mingbaobaba.security.core.router.SecurityRouter;
import io.gitee.mingbaobaba.security.starter.interceptor.SecurityInterceptor;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebMvcConfiguration implements WebMvcConfigurer{


    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // The lambda builds a new SecurityRouter for each request and runs it on the controller
        // method being called.
        registry.addInterceptor(new SecurityInterceptor(handle -> SecurityRouter.build().run(handle)))
                .addPathPatterns("/**")
                .excludePathPatterns("/doLogin","/getOk2");
    }
}
