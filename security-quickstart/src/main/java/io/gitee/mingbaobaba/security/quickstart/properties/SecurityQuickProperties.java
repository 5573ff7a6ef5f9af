package io.gitee.mingbaobaba.security.quickstart.properties;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * <p>
 * 登录信息配置
 * </p>
 */
@Configuration(proxyBeanMethods = false)
@ConfigurationProperties(prefix = "athena-security.quick")
@Data
@EqualsAndHashCode(callSuper = false)
public class SecurityQuickProperties extends SecurityLoginProperties {

    /**
     * 凭证过期时间
     */
    private Long ticketTimeOut = 60L;
}
