/*
 * Holds the id and name that are stored in the session; Lombok generates the accessors.
 */
package io.gitee.mingbaobaba.security.example.domain;

import lombok.Data;

/**
 * 示例用户
 */
@Data
public class User {

    private Integer id;

    private String name;
}
