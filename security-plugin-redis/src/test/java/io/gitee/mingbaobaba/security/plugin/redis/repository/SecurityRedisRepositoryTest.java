/*
 * Runs the Redis session, token and captcha repositories against a live Redis on the default local
 * connection. One factory, template and repository are shared by all tests through static fields
 * that are set up once and closed once. The tests cover round trips and the timeout rules: TTLs
 * read back in seconds, missing keys mapping to 0 or null, an activity key that lapses and is
 * renewed, non-expiring entries that report -1, and % patterns in token queries.
 */
package io.gitee.mingbaobaba.security.plugin.redis.repository;

import io.gitee.mingbaobaba.security.core.domain.SecuritySession;
import io.gitee.mingbaobaba.security.core.domain.SecurityToken;
import io.gitee.mingbaobaba.security.core.utils.DateUtil;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 需要 localhost:6379 上的 redis-server
 */
class SecurityRedisRepositoryTest {

    static LettuceConnectionFactory connectionFactory;
    static StringRedisTemplate template;
    static SecurityRedisRepository repository;

    @BeforeAll
    static void connect() {
        connectionFactory = new LettuceConnectionFactory();
        connectionFactory.afterPropertiesSet();
        template = new StringRedisTemplate(connectionFactory);
        repository = new SecurityRedisRepository(template);
    }

    @AfterAll
    static void close() {
        connectionFactory.destroy();
    }

    static String now() {
        return DateUtil.localDateTimeToStr.apply(LocalDateTime.now());
    }

    /**
     * Builds a token whose create time is now, so the TTLs derived by the repository start from
     * the full timeout.
     */
    static SecurityToken token(String value, long timeout, long activityTimeout) {
        SecurityToken token = new SecurityToken();
        token.setToken(value);
        token.setLoginId("redis-test");
        token.setTimeout(timeout);
        token.setActivityTimeout(activityTimeout);
        token.setCreateTime(now());
        token.setStatus(SecurityToken.Status.NORMAL);
        return token;
    }

    @Test
    void sessionRoundTripWithTimeout() {
        SecuritySession session = new SecuritySession();
        session.setLoginId("redis-test");
        session.setCreateTime(now());
        session.setTimeout(100L);
        session.getTokenList().add("t1");
        session.getAttributes().put("k", "v");
        repository.saveSecuritySession(session);
        SecuritySession read = repository.getSecuritySessionByLoginId("redis-test");
        assertEquals(Arrays.asList("t1"), read.getTokenList());
        assertEquals("v", read.getAttribute("k"));
        long timeout = repository.getSessionTimeoutByLoginId("redis-test");
        // The session was created just now with timeout 100, so its TTL should lie just under or
        // at 100.
        assertTrue(timeout > 90 && timeout <= 100);
        repository.removeSecuritySessionByLoginId("redis-test");
        assertNull(repository.getSecuritySessionByLoginId("redis-test"));
        // A missing session reports 0 rather than null.
        assertEquals(0L, repository.getSessionTimeoutByLoginId("redis-test"));
    }

    @Test
    void tokenRoundTripTimeoutsAndRenewal() throws InterruptedException {
        String value = UUID.randomUUID().toString();
        // An activity timeout of 1 second is short enough to watch the activity key lapse within
        // the test.
        repository.saveToken(token(value, 100, 1));
        assertEquals("redis-test", repository.getSecurityTokenByTokenValue(value).getLoginId());
        assertTrue(repository.getTokenTimeOutByTokenValue(value) > 90);
        assertEquals(1L, repository.getTokenActivityTimeOutByTokenValue(value));
        // Sleeping 1200 ms outlasts the 1 s activity TTL, so the activity key is gone and the
        // timeout reads 0 while the 100 s token key still lives.
        Thread.sleep(1200);
        assertEquals(0L, repository.getTokenActivityTimeOutByTokenValue(value));
        assertTrue(repository.renewalTokenByTokenValue(value));
        // Renewal rewrites the activity key with a fresh 1 s TTL.
        assertEquals(1L, repository.getTokenActivityTimeOutByTokenValue(value));
        // Only a 16-character prefix of the two formatted times is compared, which tolerates the
        // short delay between the renewal and this check.
        assertEquals(now().substring(0, 16), repository.getActivityTimeByTokenValue(value).substring(0, 16));

        String forever = UUID.randomUUID().toString();
        // A timeout of -1 for both values stores both keys without a TTL. The token timeout comes
        // back as -1 from Redis, and the activity timeout comes back as -1 through the
        // repository's non-expiring check.
        repository.saveToken(token(forever, -1, -1));
        assertEquals(-1L, repository.getTokenTimeOutByTokenValue(forever));
        assertEquals(-1L, repository.getTokenActivityTimeOutByTokenValue(forever));

        repository.removeTokenByTokenValue(value);
        repository.removeTokenByTokenValue(forever);
        assertNull(repository.getSecurityTokenByTokenValue(value));
        assertNull(repository.getTokenTimeOutByTokenValue(value));
        // Renewal of a removed token returns false because no token can be read.
        assertFalse(repository.renewalTokenByTokenValue(value));
    }

    @Test
    void queryTokenListByLikePattern() {
        // A random prefix keeps this test's keys apart from any other data in Redis.
        String prefix = UUID.randomUUID().toString();
        repository.saveToken(token(prefix + "-a", 100, -1));
        repository.saveToken(token(prefix + "-b", 100, -1));
        repository.saveToken(token("other-" + prefix, 100, -1));
        // The pattern prefix% is anchored at the start, so "other-"+prefix does not match, and
        // ascending order puts -a before -b.
        assertEquals(Arrays.asList(prefix + "-a", prefix + "-b"), repository.queryTokenList(prefix + "%", false));
        List<String> desc = repository.queryTokenList("%" + prefix + "%", true);
        // With %prefix% all three match. In descending order "other-…" comes first, because 'o'
        // sorts after every hex digit a UUID can start with.
        assertEquals(Arrays.asList("other-" + prefix, prefix + "-b", prefix + "-a"), desc);
        // Removes the three tokens so later runs start clean.
        desc.forEach(repository::removeTokenByTokenValue);
    }

    @Test
    void captchaValidOnceThenUsedUp() {
        SecurityCaptchaRedisRepository captchaRepository = new SecurityCaptchaRedisRepository(template);
        captchaRepository.saveCaptcha("seq1", "1234", 60);
        // A wrong code addresses a key that does not exist, so the check fails and the saved
        // captcha is left in place.
        assertFalse(captchaRepository.validCaptcha("seq1", "0000"));
        assertTrue(captchaRepository.validCaptcha("seq1", "1234"));
        // The successful check deleted the key, so using the same pair again fails.
        assertFalse(captchaRepository.validCaptcha("seq1", "1234"));
    }
}
