/*
 * Fallback permission source that grants nothing: both lookups return a new empty list for any
 * user id, so SecurityRouter refuses any required role or permission.
 */
package io.gitee.mingbaobaba.security.core.permission;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认权限实现：无任何角色与权限
 */
public class SecurityPermissionDefaultImpl implements SecurityPermission {

    @Override
    public List<String> getPermissionCodeList(String userId) {
        return new ArrayList<>();
    }

    @Override
    public List<String> getRoleCodeList(String userId) {
        return new ArrayList<>();
    }
}
