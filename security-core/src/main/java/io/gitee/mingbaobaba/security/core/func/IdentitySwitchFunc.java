package io.gitee.mingbaobaba.security.core.func;

/**
 * 身份切换方法
 */
@FunctionalInterface
public interface IdentitySwitchFunc {
    /**
     * 运行身份切换的方法
     */
    public void run();
}
