/*
 * A token with its owner, device type, creation time, status and two timeouts in seconds.
 */
package io.gitee.mingbaobaba.security.core.domain;

import lombok.Data;

/**
 * 令牌
 */
@Data
public class SecurityToken {

    private String token;

    private String loginId;

    private String deviceType;

    /**
     * 超时秒数
     */
    private Long timeout;

    /**
     * 活跃超时秒数
     */
    private Long activityTimeout;

    /**
     * 创建时间 yyyy-MM-dd HH:mm:ss
     */
    private String createTime;

    private Status status;

    /**
     * 令牌状态：正常、被踢下线、被顶下线、被封禁
     */
    public enum Status {
        NORMAL, KICK_OUT, REPLACED, BANNED
    }
}
