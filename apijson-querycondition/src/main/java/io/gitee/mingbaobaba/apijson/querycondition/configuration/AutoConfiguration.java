/*
 * Spring configuration that scans the query package for components and registers a default
 * ApiJsonQueryTemplate bean. That bean is wired to a DefaultHttpApiJsonQueryDaoImpl built from the
 * injected ApiJsonQueryProperties. Because of @ConditionalOnMissingBean, it is created only when
 * the context holds no other ApiJsonQueryTemplate, so an application can replace it by declaring
 * its own.
 */
package io.gitee.mingbaobaba.apijson.querycondition.configuration;

import io.gitee.mingbaobaba.apijson.querycondition.query.dao.impl.DefaultHttpApiJsonQueryDaoImpl;
import io.gitee.mingbaobaba.apijson.querycondition.query.properties.ApiJsonQueryProperties;
import io.gitee.mingbaobaba.apijson.querycondition.query.template.ApiJsonQueryTemplate;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;

/**
 * 自动配置
 *
 * @className: AutoConfiguration
 */
@ComponentScan(basePackages = {"io.gitee.mingbaobaba.apijson.querycondition.query"})
public class AutoConfiguration {
    private static final Logger log = LoggerFactory.getLogger(AutoConfiguration.class);

    // Injected before the bean method runs, and handed unchanged to the default DAO's constructor.
    @Resource
    private ApiJsonQueryProperties dataWarehouseProperties;

    @PostConstruct
    public void postConstruct() {
        log.debug("ApiJson Configuration Start");
    }

    /**
     * ApiJson查询基础类
     *
     * @return {@link ApiJsonQueryTemplate}
     */
    @Bean
    @ConditionalOnMissingBean
    public ApiJsonQueryTemplate apiJsonQueryTemplate() {
        log.debug("加载默认ApiJson查询实现....");
        ApiJsonQueryTemplate apiJsonQueryTemplate = new ApiJsonQueryTemplate();
        apiJsonQueryTemplate.setDao(new DefaultHttpApiJsonQueryDaoImpl(this.dataWarehouseProperties));
        return apiJsonQueryTemplate;
    }

}
