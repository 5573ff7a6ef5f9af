/*
 * Storage contract behind SecurityService: sessions keyed by login id, tokens keyed by token
 * value, and each token's last activity time. SecurityService refuses a token when a lookup here
 * returns null or a zero remaining time.
 */
package io.gitee.mingbaobaba.security.core.repository;

import io.gitee.mingbaobaba.security.core.domain.SecuritySession;
import io.gitee.mingbaobaba.security.core.domain.SecurityToken;

import java.util.List;

/**
 * 会话与令牌持久化接口，超时均为剩余秒数（-1永不过期，0已过期）
 */
public interface SecurityRepository {

    /**
     * 获取会话，超时返回null
     */
    SecuritySession getSecuritySessionByLoginId(String loginId);

    Long getSessionTimeoutByLoginId(String loginId);

    boolean saveSecuritySession(SecuritySession session);

    boolean removeSecuritySessionByLoginId(String loginId);

    /**
     * A null result is what SecurityService reports as an unknown token.
     */
    SecurityToken getSecurityTokenByTokenValue(String tokenValue);

    /**
     * 最后活跃时间 yyyy-MM-dd HH:mm:ss
     */
    String getActivityTimeByTokenValue(String tokenValue);

    /**
     * token剩余秒数，不存在返回null
     */
    Long getTokenTimeOutByTokenValue(String tokenValue);

    /**
     * token活跃剩余秒数，不存在返回null
     */
    Long getTokenActivityTimeOutByTokenValue(String tokenValue);

    /**
     * 保存token，并记为活跃
     */
    boolean saveToken(SecurityToken securityToken);

    /**
     * SecurityService updates the session's token list separately after calling this.
     */
    boolean removeTokenByTokenValue(String tokenValue);

    /**
     * 续期：活跃时间记为当前
     */
    boolean renewalTokenByTokenValue(String tokenValue);

    /**
     * 查询token值列表
     *
     * @param tokenValue SQL LIKE 匹配式（%为任意字符）
     */
    List<String> queryTokenList(String tokenValue, boolean sortedDesc);
}
