/*
 * Keeps codes and refresh tokens in two concurrent maps, with each value paired with an absolute
 * deadline in epoch milliseconds. Expiry is checked lazily on read: an expired entry is deleted
 * only when it is looked up, and entries that are never read again stay in memory. All data lives
 * in this process only.
 */
package io.gitee.mingbaobaba.security.oauth2.repository;

import io.gitee.mingbaobaba.security.oauth2.domain.SecurityOauth2Client;

import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Oauth2内存持久化（默认），值与过期时间毫秒一起保存
 */
public class SecurityOauth2RepositoryDefaultImpl implements SecurityOauth2Repository {

    private final Map<String, Map.Entry<SecurityOauth2Client, Long>> codeMap = new ConcurrentHashMap<>();

    private final Map<String, Map.Entry<String, Long>> refreshTokenMap = new ConcurrentHashMap<>();

    @Override
    public void saveAuthorizationCode(String authorizationCode, SecurityOauth2Client securityClientModel, long timeout) {
        codeMap.put(authorizationCode, new AbstractMap.SimpleEntry<>(securityClientModel, expireTime(timeout)));
    }

    @Override
    public SecurityOauth2Client getClientModelByAuthorizationCode(String authorizationCode) {
        return valid(codeMap, authorizationCode);
    }

    @Override
    public void removeAuthorizationCode(String authorizationCode) {
        codeMap.remove(authorizationCode);
    }

    @Override
    public boolean saveAccessAndRefreshToken(String accessToken, String refreshToken, Long timeout) {
        // Always reports success, because a map put cannot fail here.
        refreshTokenMap.put(refreshToken, new AbstractMap.SimpleEntry<>(accessToken, expireTime(timeout)));
        return true;
    }

    @Override
    public String accessTokenByRefreshToken(String refreshToken) {
        return valid(refreshTokenMap, refreshToken);
    }

    @Override
    public Long refreshTokenTimeOut(String refreshToken) {
        // Returns -2 when the token is unknown or expired, otherwise the remaining whole seconds;
        // for example, 2500 ms left gives 2.
        return null == valid(refreshTokenMap, refreshToken) ? -2L
                : (refreshTokenMap.get(refreshToken).getValue() - System.currentTimeMillis()) / 1000;
    }

    private static long expireTime(long timeout) {
        // Converts seconds to an absolute deadline: timeout 300 at now = 1,000,000 ms gives
        // 1,300,000 ms.
        return System.currentTimeMillis() + timeout * 1000;
    }

    /**
     * 未过期的值，过期即删除
     */
    private static <T> T valid(Map<String, Map.Entry<T, Long>> map, String key) {
        // A null key returns null instead of reaching ConcurrentHashMap.get, which rejects null
        // keys.
        Map.Entry<T, Long> entry = null == key ? null : map.get(key);
        if (null == entry) {
            return null;
        }
        // An entry still counts at its exact deadline millisecond; only strictly earlier deadlines
        // are removed.
        if (entry.getValue() < System.currentTimeMillis()) {
            map.remove(key);
            return null;
        }
        return entry.getKey();
    }
}
