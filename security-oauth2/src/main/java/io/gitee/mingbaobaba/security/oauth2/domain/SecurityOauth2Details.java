/*
 * Result of an access-token lookup, carrying only the owning login id.
 */
package io.gitee.mingbaobaba.security.oauth2.domain;

import lombok.Data;

/**
 * 访问令牌对应的用户
 */
@Data
public class SecurityOauth2Details {

    private String loginId;
}
