/*
 * Stores captchas in Redis under a key built from both the sequence id and the code, so checking
 * one is a single delete of that key. Only the exact pair saved earlier exists, and the stored
 * value is never read back.
 */
package io.gitee.mingbaobaba.security.plugin.redis.repository;

import io.gitee.mingbaobaba.security.core.repository.SecurityCaptchaRepository;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.StringRedisTemplate;

import static io.gitee.mingbaobaba.security.plugin.redis.constants.SecurityRedisConstant.CAPTCHA_KEY;

/**
 * 验证码 redis 持久化
 */
public class SecurityCaptchaRedisRepository implements SecurityCaptchaRepository {

    private final StringRedisTemplate stringRedisTemplate;

    public SecurityCaptchaRedisRepository(StringRedisTemplate stringRedisTemplate) {
        this.stringRedisTemplate = stringRedisTemplate;
    }

    /**
     * Because the code is part of the key, a wrong code, an expired captcha or a second check of a
     * pair already used all target a missing key, so delete reports false.
     */
    @Override
    public Boolean validCaptcha(String captchaSeqId, String code) {
        // 删除成功即校验通过，验证码随之失效
        return stringRedisTemplate.delete(MessageFormat.format(CAPTCHA_KEY, captchaSeqId, code));
    }

    @Override
    public boolean saveCaptcha(String captchaSeqId, String code, long timeout) {
        // The timeout is given in seconds, and Redis drops a captcha that is never checked once
        // that time is up.
        stringRedisTemplate.opsForValue().set(MessageFormat.format(CAPTCHA_KEY, captchaSeqId, code), code, timeout, TimeUnit.SECONDS);
        return true;
    }
}
