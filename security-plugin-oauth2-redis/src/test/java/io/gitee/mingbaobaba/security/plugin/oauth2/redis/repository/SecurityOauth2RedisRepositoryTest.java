/*
 * Checks the OAuth2 Redis repository against a live Redis reached through the factory's default
 * local connection. An authorization code is saved, read back and removed, and then a refresh
 * token is linked to an access token and its remaining lifetime is read. Each key is built from a
 * random UUID, so repeated runs do not hit leftover data.
 */
package io.gitee.mingbaobaba.security.plugin.oauth2.redis.repository;

import io.gitee.mingbaobaba.security.oauth2.domain.SecurityOauth2Client;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 需要 localhost:6379 上的 redis-server
 */
class SecurityOauth2RedisRepositoryTest {

    @Test
    void codeAndRefreshTokenRoundTrip() {
        LettuceConnectionFactory connectionFactory = new LettuceConnectionFactory();
        // The factory must be initialised before any template can use it, and the finally block
        // destroys it even when an assertion fails, so the connection is always released.
        connectionFactory.afterPropertiesSet();
        try {
            SecurityOauth2RedisRepository repository = new SecurityOauth2RedisRepository(new StringRedisTemplate(connectionFactory));
            String code = UUID.randomUUID().toString();
            repository.saveAuthorizationCode(code, SecurityOauth2Client.builder().clientId("c1").loginId("u1").state("s").build(), 60);
            SecurityOauth2Client client = repository.getClientModelByAuthorizationCode(code);
            assertEquals("c1", client.getClientId());
            assertEquals("u1", client.getLoginId());
            repository.removeAuthorizationCode(code);
            // Once the code is removed, the lookup returns null instead of throwing.
            assertNull(repository.getClientModelByAuthorizationCode(code));

            String refreshToken = UUID.randomUUID().toString();
            repository.saveAccessAndRefreshToken("access", refreshToken, 100L);
            assertEquals("access", repository.accessTokenByRefreshToken(refreshToken));
            long timeout = repository.refreshTokenTimeOut(refreshToken);
            // The lifetime was saved as 100, so a reading just above 90 up to 100 allows for the
            // time that passes between the save and this read.
            assertTrue(timeout > 90 && timeout <= 100);
            assertNull(repository.accessTokenByRefreshToken("unknown"));
        } finally {
            connectionFactory.destroy();
        }
    }
}
