package io.gitee.mingbaobaba.security.plugin.jpa.repository;

import io.gitee.mingbaobaba.security.plugin.jpa.entity.SecurityTokenEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * 令牌仓库
 *
 */
@Repository
public interface SecurityTokenRepository extends JpaRepository<SecurityTokenEntity, String> , JpaSpecificationExecutor<SecurityTokenEntity> {
    /**
     * 通过token查询
     * @param token 令牌
     * @return 令牌信息
     */
    List<SecurityTokenEntity> findByTokenLike(String token);

}
