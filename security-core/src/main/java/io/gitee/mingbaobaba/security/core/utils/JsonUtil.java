/*
 * JSON conversion over one shared ObjectMapper, with Jackson's checked processing errors rethrown
 * as SecurityBusinessException code 1011 carrying the cause's message.
 */
package io.gitee.mingbaobaba.security.core.utils;

import io.gitee.mingbaobaba.security.core.exception.SecurityBusinessException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON工具类
 */
public class JsonUtil {

    private JsonUtil() {
    }

    /**
     * findAndRegisterModules registers the Jackson modules found on the classpath, and unknown
     * JSON fields are ignored instead of failing the read.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper().findAndRegisterModules()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String objectToJsonStr(Object object) {
        try {
            return OBJECT_MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new SecurityBusinessException("1011", "对象转JSON失败：" + e.getMessage());
        }
    }

    public static <T> T jsonStrToObject(String json, Class<T> clazz) {
        try {
            return OBJECT_MAPPER.readValue(json, clazz);
        } catch (JsonProcessingException e) {
            throw new SecurityBusinessException("1011", "JSON转对象失败：" + e.getMessage());
        }
    }
}
