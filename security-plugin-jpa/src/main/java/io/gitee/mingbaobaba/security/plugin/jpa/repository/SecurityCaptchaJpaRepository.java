/*
 * Stores captcha codes through a Spring Data repository and validates each one at most once. A
 * wrong code leaves the row in place. A matching code deletes the row and then passes only if it
 * has not expired.
 */
package io.gitee.mingbaobaba.security.plugin.jpa.repository;

import io.gitee.mingbaobaba.security.core.repository.SecurityCaptchaRepository;
import io.gitee.mingbaobaba.security.plugin.jpa.entity.SecurityCaptchaEntity;

import java.time.LocalDateTime;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 验证码 jpa 持久化
 */
public class SecurityCaptchaJpaRepository implements SecurityCaptchaRepository {

    @Autowired
    private SecurityCaptchaServiceRepository securityCaptchaRepository;

    @Override
    public Boolean validCaptcha(String captchaSeqId, String code) {
        Optional<SecurityCaptchaEntity> optional = securityCaptchaRepository.findById(captchaSeqId);
        // The stored code is compared as an exact, case-sensitive string; an unknown id and a
        // wrong code both return false without deleting anything.
        if(!optional.isPresent() || !optional.get().getCode().equals(code)){
            return false;
        }
        // 校验通过即失效，过期的一并删除
        securityCaptchaRepository.deleteById(captchaSeqId);
        // Example: a captcha saved with timeout 1 and checked 1.1 s later is deleted, and false is
        // returned.
        return optional.get().getExpireTime().isAfter(LocalDateTime.now());
    }

    @Override
    public boolean saveCaptcha(String captchaSeqId, String code, long timeout) {
        SecurityCaptchaEntity securityCaptchaEntity = new SecurityCaptchaEntity();
        securityCaptchaEntity.setSeqId(captchaSeqId);
        securityCaptchaEntity.setCode(code);
        // The deadline comes from the server's local clock: now plus timeout seconds.
        securityCaptchaEntity.setExpireTime(LocalDateTime.now().plusSeconds(timeout));
        securityCaptchaRepository.save(securityCaptchaEntity);
        return true;
    }
}
