/*
 * Boots the Spring application. Component scanning is limited to the example package and its
 * subpackages, so the configuration and controller below are picked up.
 */
package io.gitee.mingbaobaba.security.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * @packageName: io.gitee.mingbaobaba.security.example
 * SpringBoot启动类 FastSecurity示例程序
 */
@SpringBootApplication(scanBasePackages = "io.gitee.mingbaobaba.security.example")
public class ExampleRedisSpringBootApplication {

    public static void main(String[] args){
        // Builds and starts the Spring context, passing the command-line arguments through.
        SpringApplication.run(ExampleRedisSpringBootApplication.class, args);
    }

}
