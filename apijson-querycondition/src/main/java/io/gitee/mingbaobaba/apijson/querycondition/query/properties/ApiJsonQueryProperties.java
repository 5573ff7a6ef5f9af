package io.gitee.mingbaobaba.apijson.querycondition.query.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * ApiJson查询配置
 *
 * @className: ApiJsonQueryProperties
 */
@Data
@Component
@ConfigurationProperties(prefix = "apijson.query")
public class ApiJsonQueryProperties {

    /**
     * ApiJson服务查询地址
     */
    private String url;
}
