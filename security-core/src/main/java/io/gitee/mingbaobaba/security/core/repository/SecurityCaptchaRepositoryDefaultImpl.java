/*
 * Keeps captchas in memory, keyed by sequence id plus code, each mapped to its expiry in epoch
 * milliseconds.
 */
package io.gitee.mingbaobaba.security.core.repository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 验证码内存存储
 */
public class SecurityCaptchaRepositoryDefaultImpl implements SecurityCaptchaRepository {

    /**
     * seqId:code -> 过期时间毫秒
     */
    private final Map<String, Long> captchaMap = new ConcurrentHashMap<>();

    @Override
    public Boolean validCaptcha(String captchaSeqId, String code) {
        // Removing before comparing makes a code single use: a lookup consumes it even when it has
        // already expired.
        Long expireTime = captchaMap.remove(captchaSeqId + ":" + code);
        return null != expireTime && expireTime > System.currentTimeMillis();
    }

    @Override
    public boolean saveCaptcha(String captchaSeqId, String code, long timeout) {
        // A 60 second timeout saved at time t stores t + 60000.
        captchaMap.put(captchaSeqId + ":" + code, System.currentTimeMillis() + timeout * 1000);
        return true;
    }
}
