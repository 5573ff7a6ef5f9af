/*
 * Runs the token lifecycle over the repository, properties and request context that it fetches
 * from SecurityFactory on each call. Login reuses or creates the login id's session, adds a random
 * token and hands it to the request attribute and a cookie; checks read the token from the request
 * and refuse it by status or timeout; logout, kick-out, ban and unseal change or delete tokens
 * while keeping the session's token list in step. Each change is published to the listeners, and
 * an identity switch overrides the current login id for one thread.
 */
package io.gitee.mingbaobaba.security.core.service;

import io.gitee.mingbaobaba.security.core.constants.SecurityConstant;
import io.gitee.mingbaobaba.security.core.context.SecurityContext;
import io.gitee.mingbaobaba.security.core.domain.SecurityLoginParams;
import io.gitee.mingbaobaba.security.core.domain.SecurityPagination;
import io.gitee.mingbaobaba.security.core.domain.SecuritySession;
import io.gitee.mingbaobaba.security.core.domain.SecurityToken;
import io.gitee.mingbaobaba.security.core.exception.SecurityBaseException;
import io.gitee.mingbaobaba.security.core.factory.SecurityFactory;
import io.gitee.mingbaobaba.security.core.func.IdentitySwitchFunc;
import io.gitee.mingbaobaba.security.core.listener.SecurityListener;
import io.gitee.mingbaobaba.security.core.listener.SecurityListenerManager;
import io.gitee.mingbaobaba.security.core.properties.SecurityProperties;
import io.gitee.mingbaobaba.security.core.repository.SecurityRepository;
import io.gitee.mingbaobaba.security.core.request.SecurityRequest;
import io.gitee.mingbaobaba.security.core.utils.DateUtil;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Security核心服务：登录、校验、注销、踢出、封禁、会话查询
 */
public class SecurityService {

    /**
     * 身份切换中的loginId
     */
    private final ThreadLocal<String> switchLoginId = new ThreadLocal<>();

    /**
     * Fetched anew on each call instead of cached, so a repository replaced through
     * SecurityFactory takes effect at once.
     */
    private SecurityRepository repository() {
        return SecurityFactory.getSecurityRepository.get();
    }

    /**
     * 登录
     */
    public void doLogin(String loginId, SecurityLoginParams loginParams) {
        SecurityProperties config = SecurityFactory.getConfig.get();
        SecurityRepository repository = repository();
        // A live session is reused, so a second login for the same id adds a token to it; an
        // expired session reads as null and is rebuilt, firing the created event.
        SecuritySession session = repository.getSecuritySessionByLoginId(loginId);
        if (null == session) {
            session = new SecuritySession();
            session.setLoginId(loginId);
            SecurityListenerManager.publish(listener -> listener.doCreatedSecuritySession(loginId));
        }
        // Each login restarts the session clock with the current timeout, while tokens already in
        // the session keep their own create time.
        session.setCreateTime(DateUtil.localDateTimeToStr.apply(LocalDateTime.now()));
        session.setTimeout(config.getTimeout());
        // 清除已失效的token
        session.getTokenList().removeIf(value -> null == repository.getSecurityTokenByTokenValue(value));
        // 不允许并发登录时，顶下同设备类型的token
        if (Boolean.FALSE.equals(config.getConcurrent())) {
            // Runs before the new token is added, so only earlier NORMAL tokens of the same device
            // type become REPLACED; kicked or banned tokens keep their status. Example: with one
            // web token and one app token, an app login replaces only the app token.
            session.getTokenList().stream().map(repository::getSecurityTokenByTokenValue).filter(Objects::nonNull)
                    .filter(token -> loginParams.getDeviceType().equals(token.getDeviceType())
                            && SecurityToken.Status.NORMAL.equals(token.getStatus()))
                    .forEach(token -> changeStatus(token, SecurityToken.Status.REPLACED, SecurityListener::doReplaceOut));
        }
        SecurityToken token = new SecurityToken();
        token.setToken(UUID.randomUUID().toString());
        token.setLoginId(loginId);
        token.setDeviceType(loginParams.getDeviceType());
        token.setTimeout(config.getTimeout());
        token.setActivityTimeout(config.getActivityTimeout());
        token.setCreateTime(session.getCreateTime());
        token.setStatus(SecurityToken.Status.NORMAL);
        repository.saveToken(token);
        session.getTokenList().add(token.getToken());
        session.getAttributes().putAll(loginParams.getAttributes());
        repository.saveSecuritySession(session);
        SecurityContext context = SecurityFactory.getSecurityContext.get();
        // The request attribute lets getCurrentTokenValue find the new token within this same
        // request, before the client sends it back.
        context.securityRequest().setAttribute(config.getTokenName(), token.getToken());
        // The cookie lasts as long as the token, 2592000 seconds by default; a timeout of -1 gives
        // a cookie that ends when the browser closes.
        context.securityResponse().addCookie(config.getTokenName(), token.getToken(), config.getTimeout().intValue());
        SecurityListenerManager.publish(listener -> listener.doLogin(loginId, token.getToken(), loginParams));
    }

    /**
     * 当前token值：依次取请求属性、header、cookie、参数
     */
    public String getCurrentTokenValue() {
        String tokenName = SecurityFactory.getConfig.get().getTokenName();
        SecurityRequest request = SecurityFactory.getSecurityRequest.get();
        // The attribute comes first, so a token issued earlier in this request wins over anything
        // the client sent.
        Object value = request.getAttribute(tokenName);
        if (null != value) {
            return value.toString();
        }
        String token = request.getHeader(tokenName);
        // A blank value falls through to the next source; if all are blank, the parameter value is
        // returned as is, possibly null.
        if (StringUtils.isBlank(token)) {
            token = request.getCookie(tokenName);
        }
        if (StringUtils.isBlank(token)) {
            token = request.getParameter(tokenName);
        }
        return token;
    }

    /**
     * 校验token，通过且开启活跃超时时续期
     */
    public void checkToken(String tokenValue) {
        if (StringUtils.isBlank(tokenValue)) {
            throw new SecurityBaseException("1001", "未登录");
        }
        SecurityRepository repository = repository();
        // This lookup already deletes a token whose total timeout has run out, so an expired token
        // reads as null here and gets 1002.
        SecurityToken token = repository.getSecurityTokenByTokenValue(tokenValue);
        Long timeout = repository.getTokenTimeOutByTokenValue(tokenValue);
        if (null == token || null == timeout || timeout == 0) {
            throw new SecurityBaseException("1002", "无效的token");
        }
        // Status is checked only after existence, so 1003, 1004 and 1005 are reported only for
        // tokens that are still stored.
        if (SecurityToken.Status.KICK_OUT.equals(token.getStatus())) {
            throw new SecurityBaseException("1003", "已被踢下线");
        }
        if (SecurityToken.Status.REPLACED.equals(token.getStatus())) {
            throw new SecurityBaseException("1004", "已被顶下线");
        }
        if (SecurityToken.Status.BANNED.equals(token.getStatus())) {
            throw new SecurityBaseException("1005", "已被封禁");
        }
        Long activityTimeout = repository.getTokenActivityTimeOutByTokenValue(tokenValue);
        if (null != activityTimeout && activityTimeout == 0) {
            // An idle token is deleted for good, which fires the remove event and may destroy the
            // session, so later checks see it as unknown.
            removeToken(token, SecurityListener::doRemove);
            throw new SecurityBaseException("1002", "无效的token");
        }
        // Renewal is skipped when the configured activity timeout is the never-expiring value;
        // otherwise every accepted check refreshes the activity time and fires renewal.
        if (!SecurityConstant.NON_EXPIRING.equals(SecurityFactory.getConfig.get().getActivityTimeout())) {
            repository.renewalTokenByTokenValue(tokenValue);
            publish(token, SecurityListener::doRenewal);
        }
    }

    public SecurityToken getCurrentSecurityToken() {
        String tokenValue = getCurrentTokenValue();
        return StringUtils.isBlank(tokenValue) ? null : repository().getSecurityTokenByTokenValue(tokenValue);
    }

    /**
     * 当前会话，身份切换中为切换后的会话
     */
    public SecuritySession getCurrentSecuritySession() {
        String loginId = switchLoginId.get();
        if (null == loginId) {
            SecurityToken token = getCurrentSecurityToken();
            if (null == token) {
                return null;
            }
            loginId = token.getLoginId();
        }
        return repository().getSecuritySessionByLoginId(loginId);
    }

    /**
     * 注销当前token
     */
    public void logout() {
        SecurityToken token = getCurrentSecurityToken();
        if (null != token) {
            // Status is not checked, so a kicked, replaced or banned token is removed all the
            // same.
            removeToken(token, SecurityListener::doLoginOut);
        }
        // Clearing the attribute stops a token set earlier in this request from being found again;
        // a header or cookie value stays.
        SecurityFactory.getSecurityRequest.get().removeAttribute(SecurityFactory.getConfig.get().getTokenName());
    }

    public void kickOut(String loginId) {
        changeStatus(loginId, SecurityToken.Status.KICK_OUT, SecurityListener::doKickOut);
    }

    public void banned(String loginId) {
        changeStatus(loginId, SecurityToken.Status.BANNED, SecurityListener::doBanned);
    }

    public void unseal(String loginId) {
        // Only BANNED tokens are restored, so kicked and replaced tokens stay refused.
        changeStatus(loginId, SecurityToken.Status.NORMAL, SecurityListener::doUnseal);
    }

    /**
     * 分页查询会话，按token顺序每个会话一条
     */
    public SecurityPagination querySecuritySessionList(String tokenValue, Integer page, Integer limit, boolean sortedDesc) {
        // Example: a page of 0 or null becomes 1 and a null limit becomes 10; page 2 with limit 2
        // skips 2 sessions.
        int pageNo = null == page || page < 1 ? 1 : page;
        int pageSize = null == limit || limit < 1 ? 10 : limit;
        SecurityRepository repository = repository();
        // Wrapping the filter in % makes it a contains match, and a null filter lists every token;
        // distinct keeps each session once, at the place of its first token.
        List<SecuritySession> sessionList = repository.queryTokenList("%" + StringUtils.defaultString(tokenValue) + "%", sortedDesc)
                .stream().map(repository::getSecurityTokenByTokenValue).filter(Objects::nonNull)
                .map(SecurityToken::getLoginId).distinct()
                .map(repository::getSecuritySessionByLoginId).filter(Objects::nonNull)
                .collect(Collectors.toList());
        SecurityPagination pagination = new SecurityPagination();
        pagination.setPage(pageNo);
        pagination.setLimit(pageSize);
        pagination.setTotal(sessionList.size());
        // The long cast keeps the skip count from overflowing int for large page numbers.
        pagination.setData(sessionList.stream().skip((long) (pageNo - 1) * pageSize).limit(pageSize).collect(Collectors.toList()));
        return pagination;
    }

    /**
     * 以loginId的身份运行方法，结束后恢复
     */
    public void switchIdentity(String loginId, IdentitySwitchFunc func) {
        // Saving the previous value lets switches nest, and the finally block restores it even
        // when func throws.
        String before = switchLoginId.get();
        switchLoginId.set(loginId);
        try {
            func.run();
        } finally {
            if (null == before) {
                switchLoginId.remove();
            } else {
                switchLoginId.set(before);
            }
        }
    }

    private void changeStatus(String loginId, SecurityToken.Status status, TokenEvent event) {
        SecuritySession session = repository().getSecuritySessionByLoginId(loginId);
        if (null != session) {
            // Each token is read back from the store, so expired ones are skipped and each of the
            // rest is changed with its own event.
            session.getTokenList().stream().map(repository()::getSecurityTokenByTokenValue).filter(Objects::nonNull)
                    // 解封只恢复被封禁的token
                    .filter(token -> !SecurityToken.Status.NORMAL.equals(status) || SecurityToken.Status.BANNED.equals(token.getStatus()))
                    .forEach(token -> changeStatus(token, status, event));
        }
    }

    private void changeStatus(SecurityToken token, SecurityToken.Status status, TokenEvent event) {
        // The new status goes back through saveToken, which by the repository contract also marks
        // the token active now.
        token.setStatus(status);
        repository().saveToken(token);
        publish(token, event);
    }

    /**
     * 删除token并从会话中移除，会话无token时销毁会话
     */
    private void removeToken(SecurityToken token, TokenEvent event) {
        SecurityRepository repository = repository();
        repository.removeTokenByTokenValue(token.getToken());
        SecuritySession session = repository.getSecuritySessionByLoginId(token.getLoginId());
        if (null != session) {
            session.getTokenList().remove(token.getToken());
            // A session is destroyed with its last token, so the next login for that id fires the
            // created event again.
            if (session.getTokenList().isEmpty()) {
                repository.removeSecuritySessionByLoginId(token.getLoginId());
                SecurityListenerManager.publish(listener -> listener.doDestroySecuritySession(token.getLoginId()));
            } else {
                repository.saveSecuritySession(session);
            }
        }
        // The token event fires last, after the token is gone and any session event has been
        // published.
        publish(token, event);
    }

    private void publish(SecurityToken token, TokenEvent event) {
        // Adapts a listener method taking login id, token and device type into the Consumer that
        // the manager expects, filling the arguments from the token.
        SecurityListenerManager.publish(listener -> event.accept(listener, token.getLoginId(), token.getToken(), token.getDeviceType()));
    }

    /**
     * token事件：监听器方法(loginId, token, deviceType)
     */
    @FunctionalInterface
    private interface TokenEvent {
        void accept(SecurityListener listener, String loginId, String token, String deviceType);
    }
}
