/*
 * Default in-memory store that expires lazily: nothing is evicted in the background, and reads
 * compute the remaining seconds from a stored start time and delete entries found at zero. The
 * activity map mirrors the token map key for key, and saveToken and removeTokenByTokenValue keep
 * the two in step. Token keys stay in insertion order for queryTokenList.
 */
package io.gitee.mingbaobaba.security.core.repository;

import io.gitee.mingbaobaba.security.core.constants.SecurityConstant;
import io.gitee.mingbaobaba.security.core.domain.SecuritySession;
import io.gitee.mingbaobaba.security.core.domain.SecurityToken;
import io.gitee.mingbaobaba.security.core.utils.DateUtil;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * 内存持久化（默认），按超时时间失效
 */
public class SecurityRepositoryDefaultImpl implements SecurityRepository {

    private final Map<String, SecuritySession> sessionMap = new ConcurrentHashMap<>();

    /**
     * 按保存顺序
     */
    private final Map<String, SecurityToken> tokenMap = Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * Last activity per token value, set on save and renewal and read for the activity timeout.
     */
    private final Map<String, LocalDateTime> activityTimeMap = new ConcurrentHashMap<>();

    @Override
    public SecuritySession getSecuritySessionByLoginId(String loginId) {
        SecuritySession session = sessionMap.get(loginId);
        // An expired session is deleted on read, so every caller sees it as absent.
        if (null != session && getSessionTimeoutByLoginId(loginId) == 0) {
            removeSecuritySessionByLoginId(loginId);
            return null;
        }
        return session;
    }

    @Override
    public Long getSessionTimeoutByLoginId(String loginId) {
        SecuritySession session = sessionMap.get(loginId);
        if (null == session) {
            return 0L;
        }
        return remaining(DateUtil.strToLocalDateTime.apply(session.getCreateTime()), session.getTimeout());
    }

    @Override
    public boolean saveSecuritySession(SecuritySession session) {
        sessionMap.put(session.getLoginId(), session);
        return true;
    }

    @Override
    public boolean removeSecuritySessionByLoginId(String loginId) {
        sessionMap.remove(loginId);
        return true;
    }

    @Override
    public SecurityToken getSecurityTokenByTokenValue(String tokenValue) {
        if (null == tokenValue) {
            return null;
        }
        Long timeout = getTokenTimeOutByTokenValue(tokenValue);
        // Unknown tokens fall through to a null lookup; only an expired token is removed, together
        // with its activity entry.
        if (null != timeout && timeout == 0) {
            removeTokenByTokenValue(tokenValue);
            return null;
        }
        return tokenMap.get(tokenValue);
    }

    @Override
    public String getActivityTimeByTokenValue(String tokenValue) {
        LocalDateTime activityTime = activityTimeMap.get(tokenValue);
        return null == activityTime ? null : DateUtil.localDateTimeToStr.apply(activityTime);
    }

    @Override
    public Long getTokenTimeOutByTokenValue(String tokenValue) {
        SecurityToken token = tokenMap.get(tokenValue);
        if (null == token) {
            return null;
        }
        return remaining(DateUtil.strToLocalDateTime.apply(token.getCreateTime()), token.getTimeout());
    }

    @Override
    public Long getTokenActivityTimeOutByTokenValue(String tokenValue) {
        SecurityToken token = tokenMap.get(tokenValue);
        if (null == token) {
            return null;
        }
        // Measured from the last save or renewal, so each renewal restarts the activity window.
        return remaining(activityTimeMap.get(tokenValue), token.getActivityTimeout());
    }

    @Override
    public boolean saveToken(SecurityToken securityToken) {
        tokenMap.put(securityToken.getToken(), securityToken);
        // Saving also resets the activity time to now, including when only the token's status has
        // changed.
        activityTimeMap.put(securityToken.getToken(), LocalDateTime.now());
        return true;
    }

    @Override
    public boolean removeTokenByTokenValue(String tokenValue) {
        tokenMap.remove(tokenValue);
        activityTimeMap.remove(tokenValue);
        return true;
    }

    @Override
    public boolean renewalTokenByTokenValue(String tokenValue) {
        // Unknown tokens get no activity entry, which keeps the two maps in step.
        if (!tokenMap.containsKey(tokenValue)) {
            return false;
        }
        activityTimeMap.put(tokenValue, LocalDateTime.now());
        return true;
    }

    /**
     * Example of the LIKE conversion: %ab% becomes \Q\E.*\Qab\E.*\Q\E, which matches any key
     * containing ab; text without % must equal the whole key.
     */
    @Override
    public List<String> queryTokenList(String tokenValue, boolean sortedDesc) {
        // LIKE匹配式转正则：%为任意字符串，其余按字面匹配
        Pattern pattern = Pattern.compile(Pattern.quote(tokenValue).replace("%", "\\E.*\\Q"));
        List<String> list;
        // Keys are copied under the map's own lock, as iterating a synchronized map requires, so
        // the filter below runs without holding it.
        synchronized (tokenMap) {
            list = new ArrayList<>(tokenMap.keySet());
        }
        list = list.stream().filter(value -> pattern.matcher(value).matches()
                && null != getSecurityTokenByTokenValue(value)).collect(Collectors.toList());
        if (sortedDesc) {
            // Reversing puts the newest saved token first; saving an existing key again keeps its
            // original position.
            Collections.reverse(list);
        }
        return list;
    }

    /**
     * 剩余秒数（向上取整），-1永不过期，0已过期
     */
    private static Long remaining(LocalDateTime from, Long timeout) {
        if (SecurityConstant.NON_EXPIRING.equals(timeout)) {
            return SecurityConstant.NON_EXPIRING;
        }
        // Example: a token created at 10:00:00 with timeout 60 and checked at 10:00:59.200 has 800
        // ms left, which rounds up to 1; from 10:01:00 on the result is 0.
        long millis = Duration.between(LocalDateTime.now(), from.plusSeconds(timeout)).toMillis();
        return millis > 0 ? (millis + 999) / 1000 : 0L;
    }
}
