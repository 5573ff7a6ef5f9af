package io.gitee.mingbaobaba.security.plugin.redis.constants;

/**
 * 常量定义
 *
 */
public interface SecurityRedisConstant {

    /**
     * redis token session信息key
     */
    String SESSION_INFO_KEY = "athena:security:session:{0}";
    /**
     * redis token关联loginId key
     */
    String TOKEN_REL_LOGIN_ID_KEY = "athena:security:token:{0}";

    /**
     * key前缀
     */
    String KEY_PREFIX = "athena:security";

    /**
     * 验证码key
     */
    String CAPTCHA_KEY = "athena:security:captcha:{0}:{1}";

    /**
     * 令牌活跃时间key
     */
    String ACTIVITY_KEY = "athena:security:activity:{0}";

}
