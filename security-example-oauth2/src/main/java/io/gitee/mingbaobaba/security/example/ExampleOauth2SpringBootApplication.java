/*
 * Starts the Spring Boot example application, with components scanned under the example package.
 */
package io.gitee.mingbaobaba.security.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Component scanning only finds beans inside this package tree.
 */
@SpringBootApplication(scanBasePackages = {"io.gitee.mingbaobaba.security.example"})
public class ExampleOauth2SpringBootApplication {
    public static void main(String[] args) {
        SpringApplication.run(ExampleOauth2SpringBootApplication.class, args);
    }
}
