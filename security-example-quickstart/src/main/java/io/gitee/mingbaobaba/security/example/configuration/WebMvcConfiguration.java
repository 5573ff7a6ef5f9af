/*
 * Hooks the security library into Spring MVC by registering a security interceptor whose callback
 * hands a handler method to the security router, applied to all request paths with one exclusion.
 */
package io.gitee.mingbaobaba.security.example.configuration;

import io.gitee.mingbaobaba.security.core.router.SecurityRouter;
import io.gitee.mingbaobaba.security.starter.interceptor.SecurityInterceptor;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebMvcConfiguration implements WebMvcConfigurer {

    /**
     * SecurityRouter.build() sits inside the lambda, so a new router is built each time the
     * interceptor invokes the callback.
     */
    public void addInterceptors(InterceptorRegistry registry) {
        // every handler method but /doLogin is checked by the security router
        registry.addInterceptor(new SecurityInterceptor(method -> SecurityRouter.build().run(method)))
                .addPathPatterns("/**").excludePathPatterns("/doLogin");
    }
}
