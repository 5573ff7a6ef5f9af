package io.gitee.mingbaobaba.security.plugin.jpa.repository;

import io.gitee.mingbaobaba.security.plugin.jpa.entity.SecuritySessionEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * 会话仓库
 *
 */

@Repository
public interface SecuritySessionRepository extends JpaRepository<SecuritySessionEntity, String> {
}
