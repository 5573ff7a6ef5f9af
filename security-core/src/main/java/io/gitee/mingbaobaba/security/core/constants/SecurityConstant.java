package io.gitee.mingbaobaba.security.core.constants;

/**
 * 常量定义
 */
public interface SecurityConstant {

    /**
     * 永不过期
     */
    Long NON_EXPIRING = -1L;
}
