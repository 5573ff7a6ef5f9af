/*
 * Answers the core's permission and role lookups with fixed values. The user id is ignored, and
 * each call returns an immutable one-element list, so a caller that tries to add to it gets an
 * exception.
 */
package io.gitee.mingbaobaba.security.example.permission;

import io.gitee.mingbaobaba.security.core.permission.SecurityPermission;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * @packageName: io.gitee.mingbaobaba.security.example.permission
 * 示例权限：每个用户拥有角色admin与权限btn:add
 */
@Component
public class MySecurityPermission implements SecurityPermission {

    @Override
    public List<String> getPermissionCodeList(String userId) {
        return Collections.singletonList("btn:add");
    }

    @Override
    public List<String> getRoleCodeList(String userId) {
        return Collections.singletonList("admin");
    }
}
