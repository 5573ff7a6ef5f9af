/*
 * Boots the quick-start Spring Boot application, with component scanning limited to the example
 * package and its subpackages so its configuration classes are registered.
 */
package io.gitee.mingbaobaba.security.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 快速开始启动类
 */
@SpringBootApplication(scanBasePackages = {
        "io.gitee.mingbaobaba.security.example",
})
public class ExampleQuickStartApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleQuickStartApplication.class,args);
    }

}
