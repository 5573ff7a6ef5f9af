package io.gitee.mingbaobaba.security.plugin.jpa.repository;

import io.gitee.mingbaobaba.security.plugin.jpa.entity.SecurityCaptchaEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * 验证码
 *
 */
@Repository
public interface SecurityCaptchaServiceRepository extends JpaRepository<SecurityCaptchaEntity, String> {

}
