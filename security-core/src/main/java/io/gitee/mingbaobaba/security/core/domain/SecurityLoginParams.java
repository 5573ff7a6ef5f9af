/*
 * Carries login options: a device type that starts as default and an attribute map. setAttribute
 * returns this so calls chain, and getAttribute gives null for an absent name.
 */
package io.gitee.mingbaobaba.security.core.domain;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 登录参数
 */
@Data
public class SecurityLoginParams {

    /**
     * 设备类型
     */
    private String deviceType = "default";

    /**
     * 登录时写入会话的属性
     */
    private Map<String, Object> attributes = new HashMap<>();

    public SecurityLoginParams setAttribute(String name, Object value) {
        attributes.put(name, value);
        return this;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }
}
