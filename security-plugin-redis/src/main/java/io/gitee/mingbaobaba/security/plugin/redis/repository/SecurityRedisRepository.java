/*
 * Keeps sessions and tokens in Redis as JSON strings, one key per login id or token value, plus a
 * separate activity key per token that holds the last activity time. Expiry is left to Redis: the
 * private set helper turns a create time plus a timeout into a key TTL, and the timeout getters
 * read that TTL back in seconds. Both saveToken and renewalTokenByTokenValue go through renewal,
 * which rewrites the activity key with the current time and the token's activity timeout. A token
 * whose activity key has lapsed therefore reports an activity timeout of 0 while its token key can
 * still be alive.
 */
package io.gitee.mingbaobaba.security.plugin.redis.repository;

import io.gitee.mingbaobaba.security.core.constants.SecurityConstant;
import io.gitee.mingbaobaba.security.core.domain.SecuritySession;
import io.gitee.mingbaobaba.security.core.domain.SecurityToken;
import io.gitee.mingbaobaba.security.core.repository.SecurityRepository;
import io.gitee.mingbaobaba.security.core.utils.DateUtil;
import io.gitee.mingbaobaba.security.core.utils.JsonUtil;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.core.StringRedisTemplate;

import static io.gitee.mingbaobaba.security.plugin.redis.constants.SecurityRedisConstant.ACTIVITY_KEY;
import static io.gitee.mingbaobaba.security.plugin.redis.constants.SecurityRedisConstant.SESSION_INFO_KEY;
import static io.gitee.mingbaobaba.security.plugin.redis.constants.SecurityRedisConstant.TOKEN_REL_LOGIN_ID_KEY;

/**
 * redis 持久化：会话与令牌以JSON保存，超时即key的过期时间
 */
public class SecurityRedisRepository implements SecurityRepository {

    private final StringRedisTemplate stringRedisTemplate;

    public SecurityRedisRepository(StringRedisTemplate stringRedisTemplate) {
        this.stringRedisTemplate = stringRedisTemplate;
    }

    @Override
    public SecuritySession getSecuritySessionByLoginId(String loginId) {
        String json = stringRedisTemplate.opsForValue().get(MessageFormat.format(SESSION_INFO_KEY, loginId));
        // A missing or blank value gives null, so callers see a lapsed session and an absent one
        // the same way.
        return StringUtils.isBlank(json) ? null : JsonUtil.jsonStrToObject(json, SecuritySession.class);
    }

    @Override
    public Long getSessionTimeoutByLoginId(String loginId) {
        Long timeout = stringRedisTemplate.getExpire(MessageFormat.format(SESSION_INFO_KEY, loginId));
        // Redis reports a TTL of -2 for a missing key and -1 for a key with no expiry. A missing
        // session therefore maps to 0, while a non-expiring session passes -1 through.
        return null == timeout || timeout == -2 ? 0L : timeout;
    }

    @Override
    public boolean saveSecuritySession(SecuritySession session) {
        set(MessageFormat.format(SESSION_INFO_KEY, session.getLoginId()), JsonUtil.objectToJsonStr(session),
                session.getCreateTime(), session.getTimeout());
        return true;
    }

    @Override
    public boolean removeSecuritySessionByLoginId(String loginId) {
        stringRedisTemplate.delete(MessageFormat.format(SESSION_INFO_KEY, loginId));
        return true;
    }

    @Override
    public SecurityToken getSecurityTokenByTokenValue(String tokenValue) {
        String json = stringRedisTemplate.opsForValue().get(MessageFormat.format(TOKEN_REL_LOGIN_ID_KEY, tokenValue));
        return StringUtils.isBlank(json) ? null : JsonUtil.jsonStrToObject(json, SecurityToken.class);
    }

    @Override
    public String getActivityTimeByTokenValue(String tokenValue) {
        return stringRedisTemplate.opsForValue().get(MessageFormat.format(ACTIVITY_KEY, tokenValue));
    }

    @Override
    public Long getTokenTimeOutByTokenValue(String tokenValue) {
        Long timeout = stringRedisTemplate.getExpire(MessageFormat.format(TOKEN_REL_LOGIN_ID_KEY, tokenValue));
        // Unlike the session getter, a missing token gives null rather than 0, and the tests rely
        // on that difference.
        return null == timeout || timeout == -2 ? null : timeout;
    }

    @Override
    public Long getTokenActivityTimeOutByTokenValue(String tokenValue) {
        SecurityToken token = getSecurityTokenByTokenValue(tokenValue);
        if (null == token) {
            return null;
        }
        // A non-expiring activity key is stored without a TTL, so Redis would report -1 and the
        // line below would turn that into 0. This check returns the non-expiring marker first to
        // avoid that.
        if (SecurityConstant.NON_EXPIRING.equals(token.getActivityTimeout())) {
            return SecurityConstant.NON_EXPIRING;
        }
        Long timeout = stringRedisTemplate.getExpire(MessageFormat.format(ACTIVITY_KEY, tokenValue));
        // Any negative TTL, whether -2 for a lapsed activity key or -1, becomes 0, which means the
        // idle time has run out.
        return null == timeout || timeout < 0 ? 0L : timeout;
    }

    @Override
    public boolean saveToken(SecurityToken securityToken) {
        set(MessageFormat.format(TOKEN_REL_LOGIN_ID_KEY, securityToken.getToken()), JsonUtil.objectToJsonStr(securityToken),
                securityToken.getCreateTime(), securityToken.getTimeout());
        // The token key is written first, and then the activity key is set to now with the token's
        // activity timeout.
        renewal(securityToken);
        return true;
    }

    @Override
    public boolean removeTokenByTokenValue(String tokenValue) {
        // Both keys are deleted. Otherwise the activity key would stay behind until its own TTL
        // ran out.
        stringRedisTemplate.delete(MessageFormat.format(TOKEN_REL_LOGIN_ID_KEY, tokenValue));
        stringRedisTemplate.delete(MessageFormat.format(ACTIVITY_KEY, tokenValue));
        return true;
    }

    @Override
    public boolean renewalTokenByTokenValue(String tokenValue) {
        // The stored token is needed to learn its activity timeout, so an unknown token returns
        // false and writes nothing.
        SecurityToken token = getSecurityTokenByTokenValue(tokenValue);
        if (null == token) {
            return false;
        }
        renewal(token);
        return true;
    }

    @Override
    public List<String> queryTokenList(String tokenValue, boolean sortedDesc) {
        // Formatting with an empty value gives the key prefix. This only lines up if the token
        // value is the last part of the key pattern, because the prefix length is cut off each key
        // below.
        String tokenKey = MessageFormat.format(TOKEN_REL_LOGIN_ID_KEY, "");
        // The SQL-like % becomes the Redis glob *. For example, "abc%" matches every token key
        // whose value starts with abc, and "%abc%" matches any value that contains it.
        Set<String> keys = stringRedisTemplate.keys(tokenKey + tokenValue.replace("%", "*"));
        // A null result from the template is treated as no match.
        if (null == keys) {
            return Collections.emptyList();
        }
        // After the prefix is removed, the token values are sorted as plain strings in ascending
        // order, and the next step reverses them for descending order.
        List<String> list = keys.stream().map(key -> key.substring(tokenKey.length())).sorted().collect(Collectors.toList());
        if (sortedDesc) {
            Collections.reverse(list);
        }
        return list;
    }

    /**
     * 活跃时间记为当前，过期时间为活跃超时
     */
    private void renewal(SecurityToken token) {
        set(MessageFormat.format(ACTIVITY_KEY, token.getToken()), DateUtil.localDateTimeToStr.apply(LocalDateTime.now()),
                null, token.getActivityTimeout());
    }

    /**
     * 保存值，过期时间为自from起timeout秒（from为空时自当前起），-1不过期
     */
    private void set(String key, String value, String from, Long timeout) {
        // A non-expiring timeout stores the value with no TTL at all.
        if (SecurityConstant.NON_EXPIRING.equals(timeout)) {
            stringRedisTemplate.opsForValue().set(key, value);
            return;
        }
        // With a create time, the TTL is the time left until create time plus timeout. For
        // example, a session created 30 s ago with timeout 100 gets about 70000 ms. Without a
        // create time, the TTL is simply timeout × 1000.
        long millis = null == from ? timeout * 1000
                : Duration.between(LocalDateTime.now(), DateUtil.strToLocalDateTime.apply(from).plusSeconds(timeout)).toMillis();
        // A time left that is already past or zero is clamped to 1 ms. For example, a session
        // created 120 s ago with timeout 100 gives −20000, so the key is still written and expires
        // almost at once instead of being given a non-positive expiry.
        stringRedisTemplate.opsForValue().set(key, value, Math.max(millis, 1), TimeUnit.MILLISECONDS);
    }
}
