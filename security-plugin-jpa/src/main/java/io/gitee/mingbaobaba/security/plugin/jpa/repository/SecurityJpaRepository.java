/*
 * Persists login sessions and tokens through two Spring Data JPA repositories, implementing the
 * core SecurityRepository contract. Sessions are keyed by login id and tokens by token value. Each
 * object is stored whole as a JSON string, while timeouts, creation time and activity time are
 * kept as separate columns, so remaining lifetimes can be computed without parsing the JSON. A
 * session read after its timeout is deleted and reported as absent. Token reads never delete
 * anything; the timeout getters only report the seconds left, clamped at zero.
 */
package io.gitee.mingbaobaba.security.plugin.jpa.repository;

import io.gitee.mingbaobaba.security.core.constants.SecurityConstant;
import io.gitee.mingbaobaba.security.core.domain.SecuritySession;
import io.gitee.mingbaobaba.security.core.domain.SecurityToken;
import io.gitee.mingbaobaba.security.core.repository.SecurityRepository;
import io.gitee.mingbaobaba.security.core.utils.DateUtil;
import io.gitee.mingbaobaba.security.core.utils.JsonUtil;
import io.gitee.mingbaobaba.security.plugin.jpa.entity.SecuritySessionEntity;
import io.gitee.mingbaobaba.security.plugin.jpa.entity.SecurityTokenEntity;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * jpa 持久化
 */
public class SecurityJpaRepository implements SecurityRepository {

    /**
     * Session rows, looked up by login id as primary key.
     */
    @Autowired
    private SecuritySessionServiceRepository securitySessionRepository;

    /**
     * Token rows, looked up by token value as primary key; also supplies the pattern query used by
     * queryTokenList.
     */
    @Autowired
    private SecurityTokenServiceRepository securityTokenRepository;

    @Override
    public SecuritySession getSecuritySessionByLoginId(String loginId) {
        Optional<SecuritySessionEntity> optional = securitySessionRepository.findById(loginId);
        if(!optional.isPresent()){
            return null;
        }
        SecuritySessionEntity securitySessionEntity = optional.get();
        // Expiry is lazy: a row whose timeout is not NON_EXPIRING and whose createTime plus
        // timeout seconds lies before now is deleted during this read. For example, created
        // 10:00:00 with timeout 1800, a read at 10:30:01 removes the row and returns null.
        if(!SecurityConstant.NON_EXPIRING.equals(securitySessionEntity.getTimeout())
                && securitySessionEntity.getCreateTime().plusSeconds(securitySessionEntity.getTimeout()).isBefore(LocalDateTime.now())){
            removeSecuritySessionByLoginId(securitySessionEntity.getLoginId());
            return null;
        }

        // 将persistent中读取的session数据转换为SecuritySession
        SecuritySession securitySession = JsonUtil.jsonStrToObject(securitySessionEntity.getSessionData(), SecuritySession.class);
        // 设置乐观锁版本号
        securitySession.setVersion(securitySessionEntity.getVersion());
        return securitySession;
    }

    @Override
    public Long getSessionTimeoutByLoginId(String loginId) {
        Optional<SecuritySessionEntity> optional = securitySessionRepository.findById(loginId);
        if(!optional.isPresent()){
            return 0L;
        }
        SecuritySessionEntity securitySessionEntity = optional.get();
        if(SecurityConstant.NON_EXPIRING.equals(securitySessionEntity.getTimeout())){
            return SecurityConstant.NON_EXPIRING;
        }
        // Both instants use the same +8 offset, so it cancels out and only the difference counts.
        // For example, created 10:00:00 with timeout 600, a call at 10:07:00 gives 180. A missing
        // row yields 0 here, whereas the token getters return null.
        long timeout = securitySessionEntity.getCreateTime().plusSeconds(securitySessionEntity.getTimeout()).toEpochSecond( ZoneOffset.ofHours( 8 ))
                - LocalDateTime.now().toEpochSecond( ZoneOffset.ofHours( 8 ) );
        return timeout > 0 ? timeout : 0;
    }

    @Override
    public boolean saveSecuritySession(SecuritySession session) {
        SecuritySessionEntity securitySessionEntity = new SecuritySessionEntity();
        securitySessionEntity.setLoginId(session.getLoginId());
        securitySessionEntity.setTimeout(session.getTimeout());
        // createTime comes from the session's own string, so resaving keeps the original start of
        // the timeout window, while updateTime is always reset.
        securitySessionEntity.setCreateTime(DateUtil.strToLocalDateTime.apply(session.getCreateTime()));
        securitySessionEntity.setUpdateTime(LocalDateTime.now());
        securitySessionEntity.setVersion(session.getVersion());

        // 将session数据转换为JSON字符串存储到persistent中
        securitySessionEntity.setSessionData(JsonUtil.objectToJsonStr(session));
        // The entity is built fresh with the login id as key, so save either inserts a row or
        // replaces every column of an existing one.
        securitySessionRepository.save(securitySessionEntity);
        return true;
    }

    @Override
    public boolean removeSecuritySessionByLoginId(String loginId) {
        // Reports true whether or not a row existed.
        securitySessionRepository.deleteById(loginId);
        return true;
    }

    @Override
    public SecurityToken getSecurityTokenByTokenValue(String tokenValue) {
        Optional<SecurityTokenEntity> optional = securityTokenRepository.findById(tokenValue);
        if(!optional.isPresent()){
            return null;
        }
        SecurityTokenEntity securityTokenEntity = optional.get();

        // The token is returned without any expiry check; callers must use the timeout getters to
        // decide whether it is still valid.
        return JsonUtil.jsonStrToObject(securityTokenEntity.getTokenData(), SecurityToken.class);
    }

    @Override
    public String getActivityTimeByTokenValue(String tokenValue) {
        Optional<SecurityTokenEntity> optional = securityTokenRepository.findById(tokenValue);
        if(!optional.isPresent()){
            return null;
        }
        SecurityTokenEntity securityTokenEntity = optional.get();
        return DateUtil.localDateTimeToStr.apply(securityTokenEntity.getActivityTime());
    }

    @Override
    public Long getTokenTimeOutByTokenValue(String tokenValue) {
        Optional<SecurityTokenEntity> optional = securityTokenRepository.findById(tokenValue);
        if(!optional.isPresent()){
            return null;
        }
        SecurityTokenEntity securityTokenEntity = optional.get();

        if(SecurityConstant.NON_EXPIRING.equals(securityTokenEntity.getTimeout())){
            return SecurityConstant.NON_EXPIRING;
        }
        // Absolute lifetime, counted from createTime, which saveToken preserves across resaves.
        // Renewal therefore never extends this value.
        long timeout = securityTokenEntity.getCreateTime().plusSeconds(securityTokenEntity.getTimeout()).toEpochSecond( ZoneOffset.ofHours( 8 ))
                - LocalDateTime.now().toEpochSecond( ZoneOffset.ofHours( 8 ) );
        return timeout > 0 ? timeout : 0;
    }

    @Override
    public Long getTokenActivityTimeOutByTokenValue(String tokenValue) {
        Optional<SecurityTokenEntity> optional = securityTokenRepository.findById(tokenValue);
        if(!optional.isPresent()){
            return null;
        }
        SecurityTokenEntity securityTokenEntity = optional.get();
        if(SecurityConstant.NON_EXPIRING.equals(securityTokenEntity.getActivityTimeout())){
            return SecurityConstant.NON_EXPIRING;
        }
        // Idle lifetime, counted from the last activity time, so each renewal or save moves it
        // forward. For example, last activity 09:00:00 with activityTimeout 300, a call at
        // 09:04:00 gives 60.
        long timeout = securityTokenEntity.getActivityTime().plusSeconds(securityTokenEntity.getActivityTimeout()).toEpochSecond( ZoneOffset.ofHours( 8 ))
                - LocalDateTime.now().toEpochSecond( ZoneOffset.ofHours( 8 ) );
        return timeout > 0 ? timeout : 0 ;
    }

    @Override
    public boolean saveToken(SecurityToken securityToken) {
        SecurityTokenEntity securityTokenEntity = new SecurityTokenEntity();
        securityTokenEntity.setToken(securityToken.getToken());
        securityTokenEntity.setLoginId(securityToken.getLoginId());
        securityTokenEntity.setTimeout(securityToken.getTimeout());
        // Every save counts as activity, restarting the idle window.
        securityTokenEntity.setActivityTime(LocalDateTime.now());
        securityTokenEntity.setActivityTimeout(securityToken.getActivityTimeout());
        securityTokenEntity.setUpdateTime(LocalDateTime.now());
        securityTokenEntity.setTokenData(JsonUtil.objectToJsonStr(securityToken));
        // An existing row keeps its createTime, so saving the token again does not reset its
        // absolute timeout. Only a new token starts its window now.
        Optional<SecurityTokenEntity> optional = securityTokenRepository.findById(securityToken.getToken());
        if(optional.isPresent()){
            securityTokenEntity.setCreateTime(optional.get().getCreateTime());
        }else{
            securityTokenEntity.setCreateTime(LocalDateTime.now());
        }
        securityTokenRepository.save(securityTokenEntity);
        return true;
    }

    @Override
    public boolean removeTokenByTokenValue(String tokenValue) {
        securityTokenRepository.deleteById(tokenValue);
        return true;
    }

    @Override
    public boolean renewalTokenByTokenValue(String tokenValue) {
        // Only activity and update times change here. An unknown token returns false instead of
        // creating a row.
        Optional<SecurityTokenEntity> optional = securityTokenRepository.findById(tokenValue);
        if(!optional.isPresent()){
            return false;
        }
        SecurityTokenEntity securityTokenEntity = optional.get();
        securityTokenEntity.setActivityTime(LocalDateTime.now());
        securityTokenEntity.setUpdateTime(LocalDateTime.now());
        securityTokenRepository.save(securityTokenEntity);
        return true;
    }

    @Override
    public List<String> queryTokenList(String tokenValue, boolean sortedDesc) {
        // tokenValue is used unchanged as the LIKE pattern, so any wildcards must come from the
        // caller. No sort is requested, so sortedDesc only reverses whatever order the query
        // returns.
        List<SecurityTokenEntity> securityTokenEntityList = securityTokenRepository.findByTokenLike(tokenValue);
        if(null == securityTokenEntityList || securityTokenEntityList.isEmpty()){
            return new ArrayList<>();
        }
        List<String> list = securityTokenEntityList.stream().map(SecurityTokenEntity::getToken).collect(Collectors.toList());
        if(sortedDesc){
            Collections.reverse(list);
        }
        return list;
    }
}
