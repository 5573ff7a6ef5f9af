package io.gitee.mingbaobaba.security.plugin.oauth2.redis.constants;

/**
 * Oauth2 redis key 常量
 */
public interface SecurityOauth2RedisConstant {

    /**
     * Oauth2.0
     */
    String KEY_PREFIX = "athena:security:oauth2";

    /**
     * 授权码 redis key
     */
    String AUTHORIZATION_CODE_KEY = KEY_PREFIX + ":code:{0}";

    /**
     * token redis key
     */
    String TOKEN_KEY = KEY_PREFIX + ":token:{0}";
}
