/*
 * Plain data holder for an example user, pairing a name with a date-time; Lombok generates the
 * accessors.
 */
package io.gitee.mingbaobaba.security.example.domain;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * @packageName: io.gitee.mingbaobaba.security.example.domain
 * 示例用户
 */
@Data
public class User {

    private String name;

    private LocalDateTime time;
}
