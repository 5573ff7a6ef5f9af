/*
 * One captcha row keyed by its sequence id, holding the expected code and the local date-time
 * after which it no longer validates.
 */
package io.gitee.mingbaobaba.security.plugin.jpa.entity;

import java.time.LocalDateTime;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 验证码
 */
@Data
@Entity
@Table(name = "security_captcha")
public class SecurityCaptchaEntity {

    @Id
    private String seqId;

    private String code;

    private LocalDateTime expireTime;
}
