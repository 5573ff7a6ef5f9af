package io.gitee.mingbaobaba.security.core.response;

/**
 * 响应对象接口
 */
public interface SecurityResponse {

    /**
     * 写入cookie
     *
     * @param maxAge 有效秒数，-1为浏览器关闭失效
     */
    void addCookie(String name, String value, int maxAge);
}
