package io.gitee.mingbaobaba.security.core.repository;

/**
 * 验证码持久化接口
 */
public interface SecurityCaptchaRepository {

    /**
     * 校验验证码，校验通过即失效
     */
    Boolean validCaptcha(String captchaSeqId, String code);

    /**
     * 保存验证码
     *
     * @param timeout 超时秒数
     */
    boolean saveCaptcha(String captchaSeqId, String code, long timeout);
}
