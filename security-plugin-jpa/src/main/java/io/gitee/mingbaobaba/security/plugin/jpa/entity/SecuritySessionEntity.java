/*
 * Session row keyed by login id, storing the timeout, timestamps and the session payload as JSON
 * text. The @Version column gives JPA optimistic locking, so a save made with a stale version
 * fails.
 */
package io.gitee.mingbaobaba.security.plugin.jpa.entity;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Version;

import lombok.Data;

/**
 * 会话
 */
@Data
@Entity
@Table(name = "security_session")
public class SecuritySessionEntity {

    @Id
    private String loginId;

    private Long timeout;

    private LocalDateTime createTime;

    private LocalDateTime updateTime;

    @Version
    private Integer version;

    /**
     * 会话数据JSON
     */
    @Column(columnDefinition = "text")
    private String sessionData;
}
