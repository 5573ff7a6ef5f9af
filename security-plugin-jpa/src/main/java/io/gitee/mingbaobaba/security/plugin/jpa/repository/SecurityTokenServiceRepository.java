/*
 * Spring Data JPA repository for token rows keyed by token value, with one pattern-matching
 * lookup.
 */
package io.gitee.mingbaobaba.security.plugin.jpa.repository;

import io.gitee.mingbaobaba.security.plugin.jpa.entity.SecurityTokenEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * 令牌
 *
 */
@Repository
public interface SecurityTokenServiceRepository extends JpaRepository<SecurityTokenEntity, String>, JpaSpecificationExecutor<SecurityTokenEntity> {

    /**
     * Derived query on token LIKE the argument, which is used unchanged as the pattern.
     */
    List<SecurityTokenEntity> findByTokenLike(String tokenValue);
}
