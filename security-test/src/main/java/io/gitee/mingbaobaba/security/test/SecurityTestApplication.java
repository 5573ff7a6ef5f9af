/*
 * Spring Boot entry point of the demo app; scanning its package picks up the controller, the MVC
 * configuration and the permission component.
 */
package io.gitee.mingbaobaba.security.test;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class SecurityTestApplication {

    public static void main(String[] args) {
        SpringApplication.run(SecurityTestApplication.class, args);
    }
}
