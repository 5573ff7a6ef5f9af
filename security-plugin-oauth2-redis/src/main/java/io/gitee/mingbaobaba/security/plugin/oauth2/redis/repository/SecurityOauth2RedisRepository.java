/*
 * Stores OAuth2 authorization codes and refresh-to-access token links in Redis as plain strings
 * with a time-to-live in seconds. Each method builds its key by substituting the code or refresh
 * token into a MessageFormat pattern, so the save, read and delete calls for one code or token
 * meet on the same key. Authorization codes map to the client serialized as JSON, and refresh
 * tokens map to their access token.
 */
package io.gitee.mingbaobaba.security.plugin.oauth2.redis.repository;

import io.gitee.mingbaobaba.security.core.utils.JsonUtil;
import io.gitee.mingbaobaba.security.oauth2.domain.SecurityOauth2Client;
import io.gitee.mingbaobaba.security.oauth2.repository.SecurityOauth2Repository;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

import static io.gitee.mingbaobaba.security.plugin.oauth2.redis.constants.SecurityOauth2RedisConstant.AUTHORIZATION_CODE_KEY;
import static io.gitee.mingbaobaba.security.plugin.oauth2.redis.constants.SecurityOauth2RedisConstant.TOKEN_KEY;

/**
 * Security Oauth2 Redis Repository
 */
public class SecurityOauth2RedisRepository implements SecurityOauth2Repository {

    private static final Logger log = LoggerFactory.getLogger(SecurityOauth2RedisRepository.class);

    private final StringRedisTemplate stringRedisTemplate;


    public SecurityOauth2RedisRepository(StringRedisTemplate stringRedisTemplate) {
        this.stringRedisTemplate = stringRedisTemplate;
    }

    @Override
    public void saveAuthorizationCode(String authorizationCode, SecurityOauth2Client securityClientModel, long timeout) {
        String redisKey = MessageFormat.format(AUTHORIZATION_CODE_KEY, authorizationCode);
        // Passing the timeout lets Redis drop a code that is never redeemed once that many seconds
        // have passed.
        stringRedisTemplate.opsForValue().set(redisKey, JsonUtil.objectToJsonStr(securityClientModel), timeout, TimeUnit.SECONDS);
    }

    @Override
    public SecurityOauth2Client getClientModelByAuthorizationCode(String authorizationCode) {
        String redisKey = MessageFormat.format(AUTHORIZATION_CODE_KEY, authorizationCode);
        String strJson = stringRedisTemplate.opsForValue().get(redisKey);

        // A missing or expired key gives null. isBlank also treats an empty or whitespace value as
        // absent, so callers get null instead of a failed JSON parse.
        if (StringUtils.isBlank(strJson)) {
            return null;
        }

        return JsonUtil.jsonStrToObject(strJson, SecurityOauth2Client.class);
    }

    @Override
    public void removeAuthorizationCode(String authorizationCode) {
        String redisKey = MessageFormat.format(AUTHORIZATION_CODE_KEY, authorizationCode);
        stringRedisTemplate.delete(redisKey);
    }

    @Override
    public boolean saveAccessAndRefreshToken(String accessToken, String refreshToken, Long timeout) {
        // The refresh token is the key, so one refresh token points to a single access token.
        // Saving again replaces it and restarts the timeout.
        String redisKey = MessageFormat.format(TOKEN_KEY, refreshToken);
        // 存在覆盖保存
        stringRedisTemplate.opsForValue().set(redisKey, accessToken, timeout, TimeUnit.SECONDS);

        return true;
    }

    @Override
    public String accessTokenByRefreshToken(String refreshToken) {
        String redisKey = MessageFormat.format(TOKEN_KEY, refreshToken);
        return stringRedisTemplate.opsForValue().get(redisKey);
    }

    @Override
    public Long refreshTokenTimeOut(String refreshToken) {
        String redisKey = MessageFormat.format(TOKEN_KEY, refreshToken);

        // The result is the remaining lifetime in seconds. Redis reports -2 for a missing key and
        // -1 for a key with no expiry.
        return stringRedisTemplate.getExpire(redisKey);
    }
}
