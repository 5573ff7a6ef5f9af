/*
 * User record with login id, username, password and name.
 */
package io.gitee.mingbaobaba.security.core.domain;

import lombok.Data;

/**
 * 用户信息
 */
@Data
public class SecurityUserDetails {

    private String loginId;

    private String username;

    private String password;

    private String name;
}
