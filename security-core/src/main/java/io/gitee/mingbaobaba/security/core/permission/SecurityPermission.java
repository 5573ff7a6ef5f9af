package io.gitee.mingbaobaba.security.core.permission;

import java.util.List;

/**
 * @Description:权限接口
 */
public interface SecurityPermission {

    /**
     * 获取用户拥有的权限代码列表
     *
     * @param userId 用户的唯一标识符
     * @return 用户拥有的权限代码列表（字符串列表）
     */
    List<String> getPermissionCodeList(String userId);

    /**
     * 获取用户拥有的角色代码列表
     *
     * @param userId 用户的唯一标识符
     * @return 用户拥有的角色代码列表（字符串列表）
     */
    List<String> getRoleCodeList(String userId);

}
