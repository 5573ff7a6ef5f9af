/*
 * Boots a Spring context through auto-configuration and checks the JPA plugin end to end. It
 * covers the factory handoff, session save and read with version and expiry, one-time captcha
 * validation, token timeouts and renewal, and LIKE-pattern token listing. The tests share one
 * context and nothing is rolled back, so each test uses its own login ids and token values.
 */
package io.gitee.mingbaobaba.security.plugin.jpa.repository;

import io.gitee.mingbaobaba.security.core.constants.SecurityConstant;
import io.gitee.mingbaobaba.security.core.domain.SecuritySession;
import io.gitee.mingbaobaba.security.core.domain.SecurityToken;
import io.gitee.mingbaobaba.security.core.factory.SecurityFactory;
import io.gitee.mingbaobaba.security.core.utils.DateUtil;
import io.gitee.mingbaobaba.security.plugin.jpa.entity.SecurityTokenEntity;

import java.time.LocalDateTime;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringBootTest(classes = SecurityJpaRepositoryTest.Config.class)
class SecurityJpaRepositoryTest {

    /**
     * Empty configuration that relies on auto-configuration alone to create the repositories under
     * test.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Config {
    }

    @Autowired
    private SecurityJpaRepository repository;

    @Autowired
    private SecurityTokenServiceRepository tokenServiceRepository;

    /**
     * Builds a session with its createTime given as a formatted string, a 100-second timeout and
     * the single token "t1"; passing an earlier createTime makes it look older.
     */
    static SecuritySession session(String loginId, LocalDateTime createTime) {
        SecuritySession session = new SecuritySession();
        session.setLoginId(loginId);
        session.setCreateTime(DateUtil.localDateTimeToStr.apply(createTime));
        session.setTimeout(100L);
        session.getTokenList().add("t1");
        return session;
    }

    /**
     * Builds a normal token owned by login id "jpa", with overall and activity timeouts of 100
     * seconds, created now.
     */
    static SecurityToken token(String value) {
        SecurityToken token = new SecurityToken();
        token.setToken(value);
        token.setLoginId("jpa");
        token.setTimeout(100L);
        token.setActivityTimeout(100L);
        token.setCreateTime(DateUtil.localDateTimeToStr.apply(LocalDateTime.now()));
        token.setStatus(SecurityToken.Status.NORMAL);
        return token;
    }

    @Test
    void autoConfigurationHandsRepositoryToFactory() {
        // assertSame checks that the factory holds the very bean from the context.
        assertSame(repository, SecurityFactory.getSecurityRepository.get());
    }

    @Test
    void sessionSavedAndReadWithVersionAndTimeout() {
        repository.saveSecuritySession(session("jpa", LocalDateTime.now()));
        SecuritySession read = repository.getSecuritySessionByLoginId("jpa");
        assertEquals(Arrays.asList("t1"), read.getTokenList());
        // A new session is expected at version 0, and one more save should raise it to 1.
        assertEquals(0, read.getVersion());
        read.getAttributes().put("k", "v");
        repository.saveSecuritySession(read);
        read = repository.getSecuritySessionByLoginId("jpa");
        assertEquals(1, read.getVersion());
        assertEquals("v", read.getAttribute("k"));
        // Created just now with a 100-second timeout, so more than 90 seconds should remain.
        assertTrue(repository.getSessionTimeoutByLoginId("jpa") > 90);

        // Created 200 seconds ago with a 100-second timeout, so it is past expiry: the remaining
        // time reads 0 and the session reads as null.
        repository.saveSecuritySession(session("jpa-old", LocalDateTime.now().minusSeconds(200)));
        assertEquals(0L, repository.getSessionTimeoutByLoginId("jpa-old"));
        assertNull(repository.getSecuritySessionByLoginId("jpa-old"));

        SecuritySession nonExpiring = session("jpa-forever", LocalDateTime.now().minusSeconds(200));
        // With NON_EXPIRING set, the same 200-second age does not hide the session.
        nonExpiring.setTimeout(SecurityConstant.NON_EXPIRING);
        repository.saveSecuritySession(nonExpiring);
        assertEquals("jpa-forever", repository.getSecuritySessionByLoginId("jpa-forever").getLoginId());
    }

    @Test
    void captchaValidOnceRefusedWhenWrongOrExpired() throws InterruptedException {
        // seq1 lives 60 seconds; seq2 lives only 1 second.
        SecurityFactory.getSecurityCaptchaRepository.get().saveCaptcha("seq1", "4321", 60);
        SecurityFactory.getSecurityCaptchaRepository.get().saveCaptcha("seq2", "1234", 1);
        // A wrong code fails without consuming seq1, so the right code still passes on the next
        // line.
        assertFalse(SecurityFactory.getSecurityCaptchaRepository.get().validCaptcha("seq1", "0000"));
        assertTrue(SecurityFactory.getSecurityCaptchaRepository.get().validCaptcha("seq1", "4321"));
        // The successful check deleted the row, so the same code now fails.
        assertFalse(SecurityFactory.getSecurityCaptchaRepository.get().validCaptcha("seq1", "4321"));
        // Sleeping 1.1 s pushes seq2 past its 1-second expiry.
        Thread.sleep(1100);
        assertFalse(SecurityFactory.getSecurityCaptchaRepository.get().validCaptcha("seq2", "1234"));
    }

    @Test
    void tokenRoundTripAndRenewal() {
        repository.saveToken(token("jpa-token"));
        assertEquals("jpa", repository.getSecurityTokenByTokenValue("jpa-token").getLoginId());
        assertTrue(repository.getTokenTimeOutByTokenValue("jpa-token") > 90);
        // Moves the last activity 50 seconds back directly in the table, so at most 50 of the 100
        // activity seconds should remain.
        SecurityTokenEntity entity = tokenServiceRepository.findById("jpa-token").get();
        entity.setActivityTime(LocalDateTime.now().minusSeconds(50));
        tokenServiceRepository.save(entity);
        assertTrue(repository.getTokenActivityTimeOutByTokenValue("jpa-token") <= 50);
        // Renewal resets the activity time, bringing the remaining activity time back above 90
        // seconds.
        repository.renewalTokenByTokenValue("jpa-token");
        assertTrue(repository.getTokenActivityTimeOutByTokenValue("jpa-token") > 90);
        repository.removeTokenByTokenValue("jpa-token");
        assertNull(repository.getSecurityTokenByTokenValue("jpa-token"));
        // After removal, the timeout lookup gives null rather than a number.
        assertNull(repository.getTokenTimeOutByTokenValue("jpa-token"));
    }

    @Test
    void queryTokenListByLikePattern() {
        repository.saveToken(token("list-a"));
        repository.saveToken(token("list-b"));
        repository.saveToken(token("other"));
        // "list%" matches the two list tokens but not "other"; the test expects ascending order
        // when the flag is false and descending order when it is true.
        assertEquals(Arrays.asList("list-a", "list-b"), repository.queryTokenList("list%", false));
        assertEquals(Arrays.asList("list-b", "list-a"), repository.queryTokenList("%list%", true));
    }
}
