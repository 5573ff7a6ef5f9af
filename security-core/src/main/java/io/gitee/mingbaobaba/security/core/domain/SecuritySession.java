/*
 * Holds one login's session state. setAttribute writes through to the repository held by
 * SecurityFactory after every change, while getAttribute only reads the local map. The current
 * token is not stored but fetched through SecurityUtil.securityService, and @JsonIgnore keeps it
 * out of Jackson output.
 */
package io.gitee.mingbaobaba.security.core.domain;

import io.gitee.mingbaobaba.security.core.factory.SecurityFactory;
import io.gitee.mingbaobaba.security.core.utils.SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;

/**
 * 会话：一个loginId一个会话，持有其全部token
 */
@Data
public class SecuritySession {

    private String loginId;

    /**
     * 创建时间 yyyy-MM-dd HH:mm:ss
     */
    private String createTime;

    /**
     * 超时秒数
     */
    private Long timeout;

    /**
     * 乐观锁版本号
     */
    private Integer version;

    private Map<String, Object> attributes = new HashMap<>();

    /**
     * token值列表
     */
    private List<String> tokenList = new ArrayList<>();

    /**
     * 设置属性并保存会话
     */
    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
        // Each call saves the whole session, so setting three attributes saves three times.
        SecurityFactory.getSecurityRepository.get().saveSecuritySession(this);
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * 当前请求的token
     */
    @JsonIgnore
    public SecurityToken getCurrentSecurityToken() {
        return SecurityUtil.securityService.get().getCurrentSecurityToken();
    }
}
