/*
 * Implements DwQueryDao for the template. fastjson serializes the body map, a RestTemplate POST
 * carries it, and the response text comes back unparsed for the caller to map into rows.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query.dao.impl;

import com.alibaba.fastjson.JSON;

import io.gitee.mingbaobaba.apijson.querycondition.query.conditions.ApiJsonQuery;
import io.gitee.mingbaobaba.apijson.querycondition.query.dao.DwQueryDao;
import io.gitee.mingbaobaba.apijson.querycondition.query.properties.ApiJsonQueryProperties;

import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/**
 * 默认HTTP查询：请求体以JSON提交至配置的url，业务标识放在header biSigns中
 *
 * @className: DefaultHttpApiJsonQueryDaoImpl
 */
public class DefaultHttpApiJsonQueryDaoImpl implements DwQueryDao {

    private final ApiJsonQueryProperties apiJsonQueryProperties;

    /**
     * One RestTemplate per DAO, reused for every call.
     */
    private final RestTemplate restTemplate = new RestTemplate();

    public DefaultHttpApiJsonQueryDaoImpl(ApiJsonQueryProperties apiJsonQueryProperties) {
        this.apiJsonQueryProperties = apiJsonQueryProperties;
    }

    @Override
    public String getData(Map<String, Object> bodyParams, ApiJsonQuery apiJsonQuery) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("biSigns", apiJsonQuery.getBiSigns());
        // The URL is read on each call from the shared properties object, so a later setUrl on
        // that object applies to later requests.
        return restTemplate.postForObject(apiJsonQueryProperties.getUrl(),
                new HttpEntity<>(JSON.toJSONString(bodyParams), headers), String.class);
    }
}
