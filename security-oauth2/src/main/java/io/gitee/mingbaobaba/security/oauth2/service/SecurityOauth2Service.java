/*
 * Runs the OAuth2 flows on top of the core login machinery. It validates the requesting client
 * against its registered application, issues single-use authorization codes bound to the logged-in
 * user, and turns codes, passwords, client credentials or refresh tokens into a token response.
 * Each token-issuing flow reads the current request from the core factory and ends with a core
 * login, so the access token handed out is that fresh login's token. Codes and refresh tokens go
 * through the manager's repository, with timeouts taken from the manager's properties.
 */
package io.gitee.mingbaobaba.security.oauth2.service;

import io.gitee.mingbaobaba.security.core.context.SecurityContext;
import io.gitee.mingbaobaba.security.core.domain.SecurityLoginParams;
import io.gitee.mingbaobaba.security.core.domain.SecurityToken;
import io.gitee.mingbaobaba.security.core.domain.SecurityUserDetails;
import io.gitee.mingbaobaba.security.core.exception.SecurityBusinessException;
import io.gitee.mingbaobaba.security.core.factory.SecurityFactory;
import io.gitee.mingbaobaba.security.core.request.SecurityRequest;
import io.gitee.mingbaobaba.security.core.service.SecurityUserDetailsService;
import io.gitee.mingbaobaba.security.core.utils.SecurityUtil;
import io.gitee.mingbaobaba.security.oauth2.SecurityOauth2Manager;
import io.gitee.mingbaobaba.security.oauth2.domain.SecurityOauth2Application;
import io.gitee.mingbaobaba.security.oauth2.domain.SecurityOauth2Client;
import io.gitee.mingbaobaba.security.oauth2.domain.SecurityOauth2Details;
import io.gitee.mingbaobaba.security.oauth2.enums.GrantType;
import io.gitee.mingbaobaba.security.oauth2.exception.SecurityOauth2Exception;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Oauth2服务：客户端校验、授权码、令牌签发与刷新
 */
public class SecurityOauth2Service {

    /**
     * 按请求构建客户端信息，并按应用定义校验
     */
    public SecurityOauth2Client buildLoginModel(GrantType grantType) {
        SecurityRequest request = SecurityFactory.getSecurityRequest.get();
        // client_id is read through getParameterNonNull. The other fields go through getValue, so
        // a request attribute set earlier takes precedence over a parameter the caller sent.
        SecurityOauth2Client client = SecurityOauth2Client.builder()
                .clientId(request.getParameterNonNull("client_id"))
                .clientSecret(getValue(request, "client_secret"))
                .responseType(getValue(request, "response_type"))
                .scope(getValue(request, "scope"))
                .redirectUri(getValue(request, "redirect_uri"))
                .state(getValue(request, "state")).build();
        SecurityOauth2Application application = SecurityOauth2Manager.getSecurityOauth2ApplicationService()
                .getOauth2ApplicationByClientId(client.getClientId());
        // An unknown client id fails before any other check, with the same code 2001 that a wrong
        // secret gets.
        if (null == application) {
            throw new SecurityOauth2Exception("2001", "无效的客户端");
        }
        // response_type is required whatever grantType is passed in.
        if (StringUtils.isBlank(client.getResponseType())) {
            throw new SecurityOauth2Exception("2002", "response_type不能为空");
        }
        // A blank application secret demands no secret. Example: application secret "s1" and
        // request secret null give a mismatch and error 2001.
        if (mismatch(application.getClientId(), client.getClientId())
                || mismatch(application.getClientSecret(), client.getClientSecret())) {
            throw new SecurityOauth2Exception("2001", "无效的客户端");
        }
        // Scope is compared as one exact string, so "read write" does not match "write read". A
        // blank application scope accepts any request scope, including none.
        if (mismatch(application.getScope(), client.getScope())) {
            throw new SecurityOauth2Exception("2003", "无效的授权范围");
        }
        // 回调地址仅授权码（及隐式）模式使用，须以应用的回调地址开头
        if (GrantType.AUTHORIZATION_CODE.equals(grantType) && (StringUtils.isBlank(client.getRedirectUri())
                || StringUtils.isNotBlank(application.getRedirectUri()) && !client.getRedirectUri().startsWith(application.getRedirectUri()))) {
            // Example: application value "/cb" accepts "/cb/done". A blank application value
            // accepts any non-blank redirect_uri, and a blank request value always fails.
            throw new SecurityOauth2Exception("2004", "无效的回调地址");
        }
        // The display name comes only from the registered application and never from the request.
        client.setClientName(application.getClientName());
        return client;
    }

    /**
     * 校验登录页提交的用户名与密码并登录，生成授权码
     */
    public String generateAuthorizationCode() {
        // login runs first so that its new token is the current token when the code is generated
        // for it.
        login();
        return generateAuthorizationCode(SecurityUtil.getCurrentTokenValue());
    }

    /**
     * 为已登录token的用户生成授权码
     */
    public String generateAuthorizationCode(String tokenValue) {
        // The client is validated before the token lookup, so a bad client fails even when the
        // token is valid.
        SecurityOauth2Client client = buildLoginModel(GrantType.AUTHORIZATION_CODE);
        SecurityToken token = SecurityFactory.getSecurityRepository.get().getSecurityTokenByTokenValue(tokenValue);
        client.setLoginId(token.getLoginId());
        // A UUID with its dashes removed gives a 32-hex-character code.
        String code = UUID.randomUUID().toString().replace("-", "");
        // Code lifetime is the manager's codeTimeout, which is 300 seconds unless configured.
        SecurityOauth2Manager.getSecurityOauth2Repository().saveAuthorizationCode(code, client, SecurityOauth2Manager.getConfig().getCodeTimeout());
        return code;
    }

    /**
     * 授权码回调地址
     */
    public String buildAuthorizationCodeUri(String code) {
        SecurityOauth2Client client = getClientByCode(code);
        // Uses "&" when the stored redirect_uri already has a query. Example: "/cb?x=1" with code
        // c gives "/cb?x=1&code=c&state=", and a null state becomes an empty value.
        return client.getRedirectUri() + (client.getRedirectUri().contains("?") ? "&" : "?") + "code=" + code
                + "&state=" + StringUtils.defaultString(client.getState());
    }

    /**
     * 撤销授权：授权码失效
     */
    public void revokeAuthorization(String code) {
        // In the default repository, removing an unknown or already-used code does nothing.
        SecurityOauth2Manager.getSecurityOauth2Repository().removeAuthorizationCode(code);
    }

    /**
     * 授权码换取令牌，授权码一次有效
     */
    public Map<String, Object> getAccessTokenByAuthorizationCode(String code) {
        // The code is looked up before the client_id check and removed only after that check
        // passes, so a request with the wrong client_id leaves the code usable.
        SecurityOauth2Client client = getClientByCode(code);
        if (!client.getClientId().equals(SecurityFactory.getSecurityRequest.get().getParameterNonNull("client_id"))) {
            throw new SecurityOauth2Exception("2001", "无效的客户端");
        }
        // Removing the code before doLogin makes it single-use even if token issuing fails
        // afterwards.
        SecurityOauth2Manager.getSecurityOauth2Repository().removeAuthorizationCode(code);
        // The user stored with the code is logged in afresh, and buildTokenResult then reads that
        // new login's token.
        SecurityUtil.doLogin(client.getLoginId());
        // The response echoes the scope stored with the code, not any scope sent now.
        return buildTokenResult(client.getScope());
    }

    /**
     * 密码模式校验用户登录，客户端模式以clientId登录，签发令牌
     */
    public Map<String, Object> grantAuthorizationLogin(SecurityOauth2Client client, GrantType grantType) {
        // The password grant checks the username and password in the request. Any other grant
        // type, not only client credentials, logs in under the client id itself, so the token's
        // login id is the client id.
        if (GrantType.PASSWORD.equals(grantType)) {
            login();
        } else {
            SecurityUtil.doLogin(client.getClientId());
        }
        return buildTokenResult(client.getScope());
    }

    /**
     * 隐式模式：登录后回调地址以#携带访问令牌
     */
    public String buildImplicitGrantUri() {
        // Validated like the code flow, so a non-blank redirect_uri matching the application
        // prefix is required before any login is attempted.
        SecurityOauth2Client client = buildLoginModel(GrantType.AUTHORIZATION_CODE);
        login();
        // The token goes in the fragment after "#", as in "/cb#access_token=t&state=s". No refresh
        // token is created in this flow.
        return client.getRedirectUri() + "#access_token=" + SecurityUtil.getCurrentTokenValue()
                + "&state=" + StringUtils.defaultString(client.getState());
    }

    /**
     * 访问令牌对应的用户，无效时为null
     */
    public SecurityOauth2Details getUserInfo(String accessToken) {
        // Any token the core repository still returns is accepted, whichever flow or login created
        // it.
        SecurityToken token = SecurityFactory.getSecurityRepository.get().getSecurityTokenByTokenValue(accessToken);
        if (null == token) {
            return null;
        }
        SecurityOauth2Details details = new SecurityOauth2Details();
        details.setLoginId(token.getLoginId());
        return details;
    }

    /**
     * 刷新令牌换取新的令牌
     */
    public Map<String, Object> refreshToken() {
        SecurityRequest request = SecurityFactory.getSecurityRequest.get();
        // The refresh token must map to an access token the core still knows. If that access token
        // expired first, the refresh fails even while the refresh token itself is still stored.
        String accessToken = SecurityOauth2Manager.getSecurityOauth2Repository()
                .accessTokenByRefreshToken(request.getParameterNonNull("refresh_token"));
        SecurityOauth2Details details = null == accessToken ? null : getUserInfo(accessToken);
        if (null == details) {
            throw new SecurityOauth2Exception("2005", "无效的刷新令牌");
        }
        // Logs the user in again and so produces a new access token; the old access token and the
        // used refresh token are left in place.
        SecurityUtil.doLogin(details.getLoginId());
        // Scope is echoed from the current request's scope parameter, null when absent, and is not
        // checked against anything.
        return buildTokenResult(request.getParameter("scope"));
    }

    private SecurityOauth2Client getClientByCode(String code) {
        // Reading does not consume the code; an unknown or expired code comes back null and is
        // reported as 2006.
        SecurityOauth2Client client = SecurityOauth2Manager.getSecurityOauth2Repository().getClientModelByAuthorizationCode(code);
        if (null == client) {
            throw new SecurityOauth2Exception("2006", "无效的授权码");
        }
        return client;
    }

    /**
     * 当前登录token作为访问令牌，生成刷新令牌
     */
    private Map<String, Object> buildTokenResult(String scope) {
        // Must follow a login in the same request, because the access token is whatever token the
        // core currently reports as current.
        String accessToken = SecurityUtil.getCurrentTokenValue();
        // Unlike authorization codes, the refresh token keeps the UUID's dashes.
        String refreshToken = UUID.randomUUID().toString();
        // Refresh lifetime defaults to 2592000 seconds; the boolean result is ignored.
        SecurityOauth2Manager.getSecurityOauth2Repository().saveAccessAndRefreshToken(accessToken, refreshToken,
                SecurityOauth2Manager.getConfig().getRefreshTokenTimeout());
        // LinkedHashMap keeps the four keys in insertion order.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("access_token", accessToken);
        result.put("refresh_token", refreshToken);
        // expires_in reports the core's configured token timeout, not the remaining time of this
        // particular token.
        result.put("expires_in", SecurityFactory.getConfig.get().getTimeout());
        result.put("scope", scope);
        return result;
    }

    /**
     * 校验用户名与密码并登录
     */
    private void login() {
        SecurityContext securityContext = SecurityFactory.getSecurityContext.get();
        String username = securityContext.securityRequest().getParameterNonNull("username");
        String password = securityContext.securityRequest().getParameterNonNull("password");
        SecurityUserDetailsService userDetailsService = SecurityFactory.getSecurityUserDetailsService.get();
        SecurityLoginParams loginParams = new SecurityLoginParams();
        // preHandle may fill loginParams before the login. Only an explicit FALSE blocks, so a
        // null result lets the login continue.
        if (Boolean.FALSE.equals(userDetailsService.preHandle(username, loginParams, securityContext))) {
            throw new SecurityBusinessException("1022", "登录操作被限制");
        }
        SecurityUserDetails userDetails = userDetailsService.findSecurityUserDetailsByUsername(username);
        // A user found without a login id is treated as missing.
        if (Objects.isNull(userDetails) || StringUtils.isBlank(userDetails.getLoginId())) {
            throw new SecurityBusinessException("1019", "登录用户不存在");
        }
        // The submitted password is passed through passwordPolicy, and the result must equal the
        // stored password exactly. A blank stored password always fails.
        if (StringUtils.isBlank(userDetails.getPassword())
                || !userDetails.getPassword().equals(userDetailsService.passwordPolicy(password, userDetails, securityContext))) {
            throw new SecurityBusinessException("1020", "登录密码错误");
        }
        // Passing loginParams carries into the login whatever preHandle set on it.
        SecurityUtil.doLogin(userDetails.getLoginId(), loginParams);
        // afterCompletion runs only after a successful login; any earlier throw skips it.
        userDetailsService.afterCompletion();
    }

    /**
     * 应用定义了该字段而请求值不同
     */
    private static boolean mismatch(String defined, String value) {
        // Example: defined "read" with value null gives true; a defined value that is empty or
        // null gives false whatever the request value is.
        return StringUtils.isNotBlank(defined) && !defined.equals(value);
    }

    /**
     * 请求属性优先，其次请求参数
     */
    private static String getValue(SecurityRequest request, String name) {
        Object value = request.getAttribute(name);
        // Example: a scope attribute "a" with a scope parameter "b" gives "a". A non-String
        // attribute becomes text through toString.
        return null != value ? value.toString() : request.getParameter(name);
    }
}
