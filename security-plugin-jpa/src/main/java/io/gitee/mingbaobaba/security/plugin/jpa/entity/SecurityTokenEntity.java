/*
 * Token row keyed by the token value itself. It holds the owner's login id, the overall and
 * activity timeouts with the last activity time, timestamps, and the token payload as JSON in a
 * text column.
 */
package io.gitee.mingbaobaba.security.plugin.jpa.entity;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 令牌
 */
@Data
@Entity
@Table(name = "security_token")
public class SecurityTokenEntity {

    @Id
    private String token;

    private String loginId;

    private Long timeout;

    private LocalDateTime activityTime;

    private Long activityTimeout;

    private LocalDateTime createTime;

    private LocalDateTime updateTime;

    /**
     * 令牌数据JSON
     */
    @Column(columnDefinition = "text")
    private String tokenData;
}
