/*
 * Default wrapper that returns a map of code, data and errorFlag and declares it as JSON.
 */
package io.gitee.mingbaobaba.security.core.response;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 默认响应包装：code、data、errorFlag
 */
public class SecurityResponseWrapperDefaultImpl implements SecurityResponseWrapper {

    @Override
    public String contentType() {
        return "application/json;charset=UTF-8";
    }

    @Override
    public Object wrapper(String code, Object data, Boolean errorFlag) {
        // LinkedHashMap keeps code, data and errorFlag in insertion order for whatever serializes
        // the map.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("data", data);
        result.put("errorFlag", errorFlag);
        return result;
    }
}
